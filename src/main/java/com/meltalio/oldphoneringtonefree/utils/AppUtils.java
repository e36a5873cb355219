/*
 * Static helpers for screens: storage permission requests, a connectivity check that also decides
 * whether ads show, toasts, plain-text sharing through a chooser, status bar colouring and the
 * store's list of apps. The Companion forwards some of these.
 */
package com.meltalio.oldphoneringtonefree.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.meltalio.oldphoneringtonefree.Utils;

/**
 * Helpers of the toolbar screens: network, ads, permission, messages, sharing and the store.
 */
public final class AppUtils {

    public static final Companion companion = new Companion();

    private AppUtils() {
    }

    /** Asks for storage access unless it is granted already. */
    public static void requestPermission(int requestCode, Activity activity) {
        // When the permission is already granted, nothing happens and no callback follows.
        // Otherwise the answer arrives in the activity's onRequestPermissionsResult with
        // requestCode.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /** True if any network reports CONNECTED. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a null array both end in false.
        NetworkInfo[] networks = cm != null ? cm.getAllNetworkInfo() : null;
        if (networks != null) {
            for (NetworkInfo info : networks) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The store's list of the maker's apps. */
    public static void openMore(Context context) {
        Utils.GoogleAllApp(context);
    }

    public static void share(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser, titled "Share", lists the apps that accept plain text.
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static final class Companion {

        private Companion() {
        }

        /** Ads need the network. */
        public final boolean shouldShowAds(Context context) {
            // True exactly when isOnline finds a connected network.
            return isOnline(context);
        }

        /** Colours the activity's status bar with the given colour; 0 leaves it transparent. */
        public final void setupActivity(int color, Activity activity) {
            // Setting the status bar colour needs API 21; on older devices this does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(color);
            }
        }

        public final void share(String text, Context context) {
            // Behaves like the static share; the companion only forwards the call.
            AppUtils.share(text, context);
        }
    }
}
