/*
 * Generic callback shapes: a success-or-failure result for requests, and a consumer of one Pair.
 */
package com.dalvevo.android.internal;

import android.util.Pair;

public interface CallBack {
    interface RequestWith <T, E>{
        void successful(T data);
        void failure(E error);
    }

    interface WithPair<T, V> {
        void run(Pair<T, V> pair);
    }
}
