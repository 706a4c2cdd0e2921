// Stands in for Firebase's FirebaseInstanceId (Firebase 17 is not served): one instance per
// process whose token is made on first request and kept for the process. getToken() and the
// obfuscated d() that MainActivity calls both return it.
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            StringBuilder builder = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 64; i++) {
                builder.append(Character.forDigit(random.nextInt(16), 16));
            }
            token = builder.toString();
        }
        return token;
    }

    public String d() {
        return getToken();
    }
}
