/*
 * Generic mutable container whose public value field a callee may replace.
 */
package com.dallevex.biuu.common;

/**
 * A mutable box for a result handed back through a parameter.
 */
public class Holder<T> {
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
