// Stands in for Play services' measurement service (internal, obfuscated name av): one per
// process, made by the first a(context, options) call, holding the AppMeasurement that i() returns.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.common.internal.z;
import com.google.android.gms.measurement.AppMeasurement;

public class av {
    private static volatile av instance;
    private final AppMeasurement appMeasurement;

    private av(l options) {
        appMeasurement = new AppMeasurement(options.dataCollectionDefaultEnabled);
    }

    public static av a(Context context, l options) {
        z.a(context);
        if (instance == null) {
            synchronized (av.class) {
                if (instance == null) {
                    instance = new av(z.a(options));
                }
            }
        }
        return instance;
    }

    public AppMeasurement i() {
        return appMeasurement;
    }
}
