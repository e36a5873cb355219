/*
 * Room database for the ringtones table, reached through a lazily built singleton. The companion
 * builds it once with the prefill callback, both migrations and main-thread queries allowed. It
 * also exposes the table name and log tag that the migrations and the callback use.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class RingtonesDB extends RoomDatabase {

    private static final String TAG = "RingtonesDB";

    /**
     * Set by the first getInstance call and returned by every later one, so the context from that
     * first call is the one the builder and the prefill callback keep.
     */
    private static RingtonesDB INSTANCE;

    private static final String DATABASE_NAME = "ringtones.db";
    private static final String TABLE_NAME = "ringtones";

    public static final Companion Companion = new Companion();

    private static final Migration1To2 MIGRATION_1_2 = new Migration1To2();
    private static final Migration2To3 MIGRATION_2_3 = new Migration2To3();

    public abstract RingtoneDao getRingtoneDao();


    public static final class Companion {

        private Companion() {
        }

        private RingtonesDB buildDatabase(Context context) {

            RoomDatabase.Builder<RingtonesDB> builder = Room.databaseBuilder(context, RingtonesDB.class, getDatabaseName());
            builder.addCallback(new PrefillCallback(context));
            // Room chains these for a version 1 file, applying 1-to-2 and then 2-to-3 to reach
            // version 3.
            builder.addMigrations(getMigration1To2(), getMigration2To3());
            // Without this, Room throws when a query runs on the main thread. The prefill still
            // inserts on its own thread.
            builder.allowMainThreadQueries();
            return builder.build();
        }

        public final String getDatabaseName() {
            return DATABASE_NAME;
        }

        public final RingtonesDB getInstance(Context context) {
            if (INSTANCE == null) {
                INSTANCE = buildDatabase(context);
            }
            return INSTANCE;
        }

        public final Migration1To2 getMigration1To2() {
            return MIGRATION_1_2;
        }

        public final Migration2To3 getMigration2To3() {
            return MIGRATION_2_3;
        }

        public final String getTableName() {
            return TABLE_NAME;
        }

        public final String getTag() {
            return TAG;
        }
    }
}
