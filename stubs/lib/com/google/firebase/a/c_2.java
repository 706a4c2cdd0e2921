// Stands in for Firebase's events.Publisher, under the obfuscated name c_2: a() publishes an event.
package com.google.firebase.a;

public interface c_2 {

    void a(a_2<?> event);
}
