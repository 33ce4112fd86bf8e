/*
 * Keeps the running Application object in a static field set in onCreate. It also starts
 * Crashlytics reporting through Fabric when a constant flag allows it.
 */
package com.renvanex.nrtm;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.renvanex.nrtm.constants.ConstantsDefination;

import io.fabric.sdk.android.Fabric;

public class MySmsApplication extends Application {

    private static MySmsApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Activities read this through getInstance, for example to open SharedPreferences, so it
        // must be set here.
        mInstance = this;
    }

    public static synchronized MySmsApplication getInstance() {
        return mInstance;
    }


    public static void crashLytics(Context context) {
        Log.e("sss","Is camera executed"+ ConstantsDefination.isCrashLyticsEnabled);
        if (ConstantsDefination.isCrashLyticsEnabled)// enable crashlytics .
            Fabric.with(context, new Crashlytics());
    }


}
