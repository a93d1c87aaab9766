// Stand-in for DataFixerUpper's DataResult: a codec's value, or none when it failed.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public interface DataResult<R> {
    Optional<R> result();

    static <R> DataResult<R> success(R result) {
        return () -> Optional.of(result);
    }

    // The mod only asks for result(), so the message is not kept.
    static <R> DataResult<R> error(Supplier<String> message) {
        return Optional::empty;
    }
}
