/*
 * Robolectric tests for the ringtone catalogue held by RingtonesDB. A new database is filled with
 * 80 rows, and hand-built version 1 and version 2 databases on the same file are migrated to end
 * with those same 80 rows. A last test round-trips a Ringtone through a Parcel.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.meltalio.oldphoneringtonefree.data.Ringtone;
import com.meltalio.oldphoneringtonefree.data.RingtoneDao;
import com.meltalio.oldphoneringtonefree.data.RingtonesDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 18: the ringtone catalogue, new and migrated. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so the shared instance from getInstance is closed and
     * every test opens its own database.
     */
    @Before
    @After
    public void close() throws Exception {
        TestSupport.closeCatalogue();
    }

    @Test
    public void newDatabaseIsFilledWithTheCatalogue() throws Exception {
        RingtoneDao dao = RingtonesDB.Companion.getInstance(context).getRingtoneDao();
        // Waits for 80 rows. Antique Echo, which assertMigrated shows has id 1, comes last at
        // index 79, so this list runs from the highest id down.
        List<Ringtone> rows = TestSupport.await(dao.getNewRingtones(), 80);

        Ringtone first = rows.get(79);
        assertEquals("Antique Echo", first.getName());
        assertEquals("Old Phone Ringtones Free", first.getCategoryName());
        assertEquals("TopMobile_151.mp3", first.getAssetName());
        // A row like this one names an asset file and has no url; the row at index 0 has a url
        // instead.
        assertNull(first.getUrl());
        Ringtone last = rows.get(0);
        assertEquals("Business Ringtones", last.getCategoryName());
        assertEquals(4, last.getCategoryIndex());
        assertEquals("https://media.example/s/ringtone_125.mp3", last.getUrl());
        assertEquals(3, last.getLength());

        // After its download id is set and the row is updated, the row can be found by that id,
        // while an id that no row holds gives null.
        last.setDownloadId(42L);
        dao.update(last);
        assertEquals(last, dao.getByDownloadId(42));
        assertNull(dao.getByDownloadId(43));
    }

    /**
     * Builds a database on the catalogue's file with an older table that has no length column,
     * three rows and the given user version, so the next getInstance must migrate it.
     */
    private void oldDatabase(int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ringtones.db"), null);
        db.execSQL("CREATE TABLE ringtones (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fileName TEXT NOT NULL, categoryName TEXT NOT NULL, categoryIndex INTEGER NOT NULL, locationOriginal TEXT, locationFilesystem TEXT, downloadId INTEGER, isRewarded INTEGER NOT NULL, isFavorite INTEGER NOT NULL, isDownloaded INTEGER NOT NULL)");
        for (int i = 0; i < 3; i++) {
            db.execSQL("INSERT INTO ringtones (fileName, categoryName, categoryIndex, isRewarded, isFavorite, isDownloaded) VALUES (?, 'Old', 1, 0, 1, 1)",
                    new Object[]{"old " + i});
        }
        // The user version decides which migration path runs; versions 1 and 2 are each tested.
        db.setVersion(version);
        db.close();
    }

    /**
     * After migration the three old rows are not kept as they were. Ids run from 1 to 80, and the
     * first row is Antique Echo with isFavorite 0 although every old row had isFavorite 1. The
     * last row has length 3.
     */
    private void assertMigrated() {
        Cursor rows = RingtonesDB.Companion.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT id, fileName, length, isFavorite FROM ringtones ORDER BY id");
        assertEquals(80, rows.getCount());
        rows.moveToFirst();
        assertEquals(1, rows.getInt(0));
        assertEquals("Antique Echo", rows.getString(1));
        assertEquals(0, rows.getInt(3));
        rows.moveToLast();
        assertEquals(80, rows.getInt(0));
        assertEquals(3, rows.getInt(2));
        rows.close();
    }

    @Test
    public void versionOneDatabaseIsMigratedToThree() {
        oldDatabase(1);
        assertMigrated();
    }

    @Test
    public void versionTwoDatabaseIsMigratedToThree() {
        oldDatabase(2);
        assertMigrated();
    }

    @Test
    public void ringtoneComesBackFromAParcel() {
        Ringtone ringtone = new Ringtone("Old Bell", "Old Phone Ringtones Free", 1, null, "TopMobile_153.mp3", 7L, false, true, false, 5);
        // Sets the downloading flag too, so the round trip is checked with that flag on.
        ringtone.setDownloading(true);
        Parcel parcel = Parcel.obtain();
        ringtone.writeToParcel(parcel, 0);
        // The read position must go back to the start before CREATOR reads what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        assertEquals(ringtone, Ringtone.CREATOR.createFromParcel(parcel));
    }
}
