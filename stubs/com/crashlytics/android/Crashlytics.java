// Stand-in for the crash reporter: no crash service is reachable here, so exceptions are logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Exception", throwable);
    }
}
