// Stand-in for com.mojang.serialization.JsonOps (com.mojang.serialization); just enough for the mod to compile and run here.
package com.mojang.serialization;

public class JsonOps implements com.mojang.serialization.DynamicOps<com.google.gson.JsonElement> {
    /** INSTANCE: singleton */
    public static final com.mojang.serialization.JsonOps INSTANCE = null; // TODO
}
