// Stand-in for com.mojang.serialization.DataResult (com.mojang.serialization); just enough for the mod to compile and run here.
package com.mojang.serialization;

public interface DataResult<R> {
    /** result: success value */
    default java.util.Optional<R> result() {
        throw new UnsupportedOperationException("stand-in");
    }
}
