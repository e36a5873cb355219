/*
 * Keeps the application context in a static field when the process's Application starts, so static
 * code with no Context of its own can reach it through Companion.getAppContext.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.Application;
import android.content.Context;

/**
 * Application base that keeps the application context for code that is handed none, such as the
 * catalogue's migrations.
 */
public class BaseApplication extends Application {

    public static final Companion Companion = new Companion();

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null.
        appContext = getApplicationContext();
    }

    public static final class Companion {

        private Companion() {
        }

        public final Context getAppContext() {
            return appContext;
        }
    }
}
