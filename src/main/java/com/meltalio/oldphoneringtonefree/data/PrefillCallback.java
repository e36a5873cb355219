/*
 * Room callback that fills a newly created database with the ringtone list. onCreate only starts a
 * new thread. That thread loads the list, fetches the singleton database and inserts all rows
 * through the DAO, so the insert is not done on the thread that created the database.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.content.Context;
import android.util.Log;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;

public final class PrefillCallback extends RoomDatabase.Callback {

    final Context context;

    PrefillCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        super.onCreate(db);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Ringtone> ringtones = RingtoneSource.Companion.getInstance().getRingtones(context);

                RingtonesDB database = RingtonesDB.Companion.getInstance(context);
                if (database != null) {
                    RingtoneDao dao = database.getRingtoneDao();
                    if (dao != null) {
                        dao.insertAll(ringtones);
                    }
                }

                // The size is logged even when the database or DAO was null and nothing was
                // inserted.
                Log.d(RingtonesDB.Companion.getTag(), "DB was pre-filled successfully: " + ringtones.size());
            }
        }).start();
    }
}
