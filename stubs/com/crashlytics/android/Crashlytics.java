// Stand-in for Crashlytics (crash reporting kit, not served): a Kit that sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
