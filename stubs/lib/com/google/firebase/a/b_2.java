// Stands in for Firebase's events.EventHandler, under the obfuscated name b_2: a() handles an event.
package com.google.firebase.a;

public interface b_2<T> {

    void a(a_2<T> event);
}
