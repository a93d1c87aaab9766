// Stand-in for com.mojang.serialization.DynamicOps (com.mojang.serialization); just enough for the mod to compile and run here.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
