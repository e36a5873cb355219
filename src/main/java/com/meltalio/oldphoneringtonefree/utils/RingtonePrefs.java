/*
 * Reads a ringtone Uri that is stored as a string in the private shared-preferences file named by
 * PREFS_NAME, under KEY_RINGTONE_URI. The lookup goes through a single Companion instance, reached
 * as RingtonePrefs.Companion.
 */
package com.meltalio.oldphoneringtonefree.utils;

import android.content.Context;
import android.net.Uri;

/**
 * The ringtone saved for the player widget.
 */
public final class RingtonePrefs {

    public static final Companion Companion = new Companion();

    static final String PREFS_NAME = "RingtonePrefs";
    static final String KEY_RINGTONE_URI = "ringtoneUri";

    public static final class Companion {

        private Companion() {
        }

        /** The saved ringtone's Uri, or null when none is saved. */
        public final Uri getRingtoneUri(Context context) {
            String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_RINGTONE_URI, null);
            // A missing key yields the null default, which is returned as null instead of being
            // parsed.
            return saved == null ? null : Uri.parse(saved);
        }
    }
}
