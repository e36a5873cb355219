/*
 * An abstract source of the catalogue, with one lazily created instance per process.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.content.Context;

import java.util.ArrayList;

/**
 * Where the catalogue's ringtones come from. Companion.getInstance gives the built-in
 * RingtoneProvider.
 */
public abstract class RingtoneSource {

    public static final Companion Companion = new Companion();

    private static RingtoneSource INSTANCE;

    public abstract ArrayList<Ringtone> getRingtones(Context context);

    public static final class Companion {

        private Companion() {
        }

        /**
         * Synchronized on the single Companion instance, so concurrent first calls still create
         * only one RingtoneProvider. Later calls return that same object.
         */
        public final synchronized RingtoneSource getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new RingtoneProvider();
            }
            return INSTANCE;
        }
    }
}
