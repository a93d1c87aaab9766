// Stand-in for com.mojang.brigadier.arguments.ArgumentType (com.mojang.brigadier.arguments); just enough for the mod to compile and run here.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
