// Stands in for Play services' measurement options (internal, obfuscated name l): what the
// measurement service starts with, read from the bundle that the analytics connector passes.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public class l {
    final boolean dataCollectionDefaultEnabled;

    private l(boolean dataCollectionDefaultEnabled) {
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public static l a(Bundle bundle) {
        return new l(bundle == null || bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
