/*
 * Room migration from version 2 to 3 that adds a non-null length column. It then empties the
 * table, resets its autoincrement counter and re-inserts the ringtone list so every row gets its
 * length value.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.database.sqlite.SQLiteDatabase;

import com.meltalio.oldphoneringtonefree.BaseApplication;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;

/**Adds the "length" column:
 * - resets the db table and ID sequence in sqlite_sequence
 * - re-inserts the dataset
 */
public final class Migration2To3 extends Migration {

    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {

        // DEFAULT 0 is required because SQLite refuses to add a NOT NULL column without a default
        // to a table that may already hold rows.
        db.execSQL("ALTER TABLE " + RingtonesDB.Companion.getTableName() + " ADD COLUMN length INTEGER NOT NULL DEFAULT 0");
        db.delete(RingtonesDB.Companion.getTableName(), null, null);
        // Deleting the table's sqlite_sequence row restarts AUTOINCREMENT, so on the now empty
        // table the re-inserted rows get ids 1, 2, 3 and so on in list order.
        db.delete("sqlite_sequence", "name = '" + RingtonesDB.Companion.getTableName() + "'", null);
        ArrayList<Ringtone> ringtones = RingtoneSource.Companion.getInstance().getRingtones(BaseApplication.Companion.getAppContext());

            for (Ringtone ringtone : ringtones) {

                // Unlike the 1-to-2 step, this inserts getValues, the value set written against
                // the version 3 layout.
                db.insert(
                    RingtonesDB.Companion.getTableName(),
                    SQLiteDatabase.CONFLICT_REPLACE,
                    ringtone.getValues()); // inserting ringtone
            }

    }
}
