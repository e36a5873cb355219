/*
 * Shared helpers for the Robolectric tests. install() gives every media source a fixed length so
 * the shadow player can play it, and offline() disconnects every network. closeCatalogue() drops
 * the cached catalogue database. waitFor() and await() alternate real sleeps with main-looper runs
 * until a condition holds. withText() and field() reach views by their text and private fields by
 * name. Media is a content provider that only records the rows inserted into it.
 */
package com.meltalio.oldphoneringtonefree;

import android.arch.lifecycle.LiveData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

import com.meltalio.oldphoneringtonefree.data.RingtonesDB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: media the host can play, no network, views found by their text, private state. */
public final class TestSupport {
    /** How long every sound lasts in the host's player, in milliseconds. */
    public static final int DURATION = 600;

    /** Robolectric's player plays only what it is told of, as a device would decode. */
    public static void install() {
        // Every source reports DURATION ms of audio; the 0 is the prepare delay, so preparation
        // completes without an added wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /** Every network the host reports is disconnected. */
    public static void offline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // Each network the manager lists is replaced by a disconnected info of the same type.
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A null active network is what code that checks connectivity sees as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Forgets the catalogue database that an earlier test opened, as a new process would. */
    public static void closeCatalogue() throws Exception {
        // Reads the static INSTANCE field by reflection, so renaming it in RingtonesDB breaks
        // this.
        Field instance = RingtonesDB.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        RingtonesDB db = (RingtonesDB) instance.get(null);
        if (db != null) {
            db.close();
            // Clearing the field after closing makes the next access open a new database instead
            // of reusing a closed one.
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 passes of 10 ms sleep, about 10 s. Sleeping lets background threads
        // progress, and idle runs the callbacks they posted to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last check means a condition that became true on the final pass still succeeds.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper until the live data holds a list of the given size. */
    public static <T> List<T> await(LiveData<List<T>> data, int size) throws InterruptedException {
        List<List<T>> seen = new ArrayList<>();
        // The observer is never removed and records every emission; the result is the last list
        // emitted with the wanted size.
        data.observeForever(seen::add);
        waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1).size() == size);
        return seen.get(seen.size() - 1);
    }

    /**
     * Depth-first search that returns the first view whose text has exactly these characters, or
     * null when none does.
     */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so an inherited field throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked: a wrong type fails with a ClassCastException where the caller
        // assigns the result.
        return (T) field.get(owner);
    }

    /**
     * The media store. Robolectric's own one files the host's external storage under the internal volume,
     * which it keeps read-only, so a plain one stands in: it keeps the rows it is given.
     */
    public static class Media extends ContentProvider {
        /**
         * Static so tests can read what the screen inserted; onCreate empties it whenever the
         * provider is set up.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { rows.clear(); return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids count from 1, so the n-th insert returns n, which SingleSoundTest relies on.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public String getType(Uri uri) { return "audio/mp3"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        /**
         * Query returns null, so any lookup through this provider finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
