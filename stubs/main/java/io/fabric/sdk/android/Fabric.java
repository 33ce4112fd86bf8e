// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash reporting SDK, not served here).
// with() starts nothing and reports nothing; it only remembers that it ran, for tests.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Fabric singleton;

    private Fabric() {
    }

    /**
     * The context and kits are ignored here, while the real with() sets up each kit it is given.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
