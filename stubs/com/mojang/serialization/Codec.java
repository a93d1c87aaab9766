// Stand-in for DataFixerUpper's Codec: encodes values to and decodes them from a DynamicOps format.
package com.mojang.serialization;

/**
 * Every ops here (JsonOps, and RegistryOps around it) works on Gson JsonElement, so an implementation
 * encodes to a JsonElement returned as T and parses input that is a JsonElement.
 */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
