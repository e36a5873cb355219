/*
 * Room migration from schema version 1 to 2 that swaps the whole contents of the ringtones table
 * for the current list from the ringtone source. It writes through the raw database handle given
 * to migrate, using each ringtone's legacy value set.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.database.sqlite.SQLiteDatabase;

import com.meltalio.oldphoneringtonefree.BaseApplication;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;

/**Deletes all rows of the ringtones table and re-inserts the current dataset.
 */
public final class Migration1To2 extends Migration {

    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {

        // A null where clause removes every row, so nothing from version 1 survives before the
        // list is re-inserted.
        db.delete(RingtonesDB.Companion.getTableName(), null, null);

        ArrayList<Ringtone> ringtones = RingtoneSource.Companion.getInstance().getRingtones(BaseApplication.Companion.getAppContext());

            for (Ringtone ringtone : ringtones) {

                db.insert(
                        RingtonesDB.Companion.getTableName(),
                        SQLiteDatabase.CONFLICT_REPLACE,
                        ringtone.getLegacyValues()); // inserting ringtone
            }
    }
}
