/*
 * Copies files and adds downloaded ringtones to the MediaStore. insertIntoMediaStore reports
 * through Callback rather than returning. It calls onResult with the new content Uri, or onError
 * when the resolver returns null or throws.
 */
package com.meltalio.oldphoneringtonefree.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.meltalio.oldphoneringtonefree.data.Ringtone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies downloaded ringtones and adds them to the media store.
 */
public final class MediaImporter {

    public static final Companion companion = new Companion();

    /** Hears the new media row's Uri, or that it could not be added. */
    public interface Callback {
        void onResult(Object data);

        void onError();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Overwrites the destination if it exists. A missing source or an unwritable destination
         * throws IOException to the caller.
         */
        public final void copyFile(File source, File destination) throws IOException {
            // try-with-resources closes both streams even when the copy fails.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int read;
                // With a non-empty buffer, read never returns 0; it returns -1 at end of file, so
                // the loop stops only there.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }

        /**
         * Adds the file at uri (a file: Uri or a path) as an audio row titled with the ringtone's
         * name, and hands the new row's Uri to the callback.
         */
        public final void insertIntoMediaStore(String uri, Ringtone ringtone, Context context, Callback callback) {
            try {
                String path = Uri.parse(uri).getPath();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.TITLE, ringtone.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                // Marks the row's audio as a ringtone.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Uri row = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (row == null) {
                    callback.onError();
                } else {
                    callback.onResult(row);
                }
            } catch (RuntimeException e) {
                callback.onError();
            }
        }
    }
}
