// Stand-in for com.mojang.serialization.Codec (com.mojang.serialization); just enough for the mod to compile and run here.
package com.mojang.serialization;

public interface Codec<A> {
    /** encodeStart: encode to JSON */
    default <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> arg0, A arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** parse: decode from JSON */
    default <T> com.mojang.serialization.DataResult<A> parse(com.mojang.serialization.DynamicOps<T> arg0, T arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
