// Stand-in for the what3words on-device SDK's Optional (not served: proprietary engine and word data)
package com.what3words.javasdk;

/** A value that may be absent. */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
