// Stand-in for com.crashlytics.android.Crashlytics (Fabric's crash reporting kit, not served here).
// It collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty body: the real Crashlytics also has static calls such as log and logException.
 */
public class Crashlytics extends Kit<Void> {
}
