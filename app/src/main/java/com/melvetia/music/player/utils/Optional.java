/*
 * Holds one value that may be null: isEmpty tests for null, and get returns the value unchanged,
 * even when it is null.
 */
package com.melvetia.music.player.utils;

public class Optional<T> {

    private final T optional;

    public final boolean isEmpty() {
        return optional == null;
    }

    public final T get() {
        return optional;
    }

    public Optional(T obj) {
        optional = obj;
    }
}
