// Stands in for Firebase's events.Subscriber, under the obfuscated name d: a() subscribes a handler
// to the events of a type, run on the given executor.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {

    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);
}
