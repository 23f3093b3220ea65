package com.android.internal.util;

/**
 * Stand-in for Android's internal Predicate interface (not the platform's class): Fresco 0.14.1
 * was built against it and the platform of this host (API 35) no longer has it.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
