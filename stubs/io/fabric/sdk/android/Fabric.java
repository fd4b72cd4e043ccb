// Stand-in for Fabric, the crash-report service's starter, which is not served here: it starts
// the kits it is given so that they write to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Crashlytics kit : kits) {
            kit.start(context);
        }
        return instance;
    }
}
