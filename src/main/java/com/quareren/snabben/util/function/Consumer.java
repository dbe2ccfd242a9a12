/*
 * Callback that takes one value and returns nothing; MessageUtil hands its fetched apartment list
 * to it.
 */
package com.quareren.snabben.util.function;

public interface Consumer<T> {
    void accept(T t);
}
