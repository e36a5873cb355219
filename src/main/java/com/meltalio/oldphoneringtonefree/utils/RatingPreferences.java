/*
 * Reads the display width in pixels from a Context's resources, through a static method on a class
 * that cannot be instantiated.
 */
package com.meltalio.oldphoneringtonefree.utils;

import android.content.Context;

/** Screen measures for laying out lists. */
public final class RatingPreferences {

    private RatingPreferences() {
    }

    /** The screen's width in pixels. */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
