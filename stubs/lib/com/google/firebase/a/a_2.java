// Stands in for Firebase's events.Event, under the obfuscated name a_2: an event of a type with
// its payload (a() = getType(), b() = getPayload()).
package com.google.firebase.a;

import com.google.android.gms.common.internal.z;

public class a_2<T> {
    private final Class<T> type;
    private final T payload;

    public a_2(Class<T> type, T payload) {
        this.type = z.a(type);
        this.payload = z.a(payload);
    }

    public Class<T> a() {
        return type;
    }

    public T b() {
        return payload;
    }
}
