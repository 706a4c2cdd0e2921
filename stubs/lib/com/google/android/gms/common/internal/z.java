// Stands in for Play services' Preconditions (com.google.android.gms.common.internal), under the
// obfuscated name z that the Firebase files call: a() is checkNotNull.
package com.google.android.gms.common.internal;

public final class z {

    private z() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
