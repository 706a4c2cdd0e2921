// Stands in for Firebase's DataCollectionDefaultChange, under the obfuscated name a_2: the payload
// of the event published when the app's data-collection default changes.
package com.google.firebase;

public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
