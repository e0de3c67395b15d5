/*
 * Plain mutable holder for two public values of any types, with no equals or hashCode of its own.
 */
package com.dalvevo.android.internal.kit;

public class CorePair<T, V> {
    public T first;
    public V second;

    public CorePair(T first, V second) {
        this.first = first;
        this.second = second;
    }
}
