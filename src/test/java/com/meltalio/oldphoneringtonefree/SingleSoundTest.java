/*
 * Exercises the SingleSound screen, which is opened with a "position" extra passed as a string.
 * The tests cover several parts of the screen. The screen copies its raw sound to external storage
 * under its title. Its set-as buttons insert rows into TestSupport.Media and set the default
 * tones. The contact ringtone is set through a picker result fed back by hand. The timer dialog
 * schedules an alarm from a wheel. There is a widget dialog, and a rating prompt paced by a
 * counter in the "userRate" preferences. Views are found by their visible text through
 * TestSupport.withText, so changing a label string breaks the matching test.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** Jobs 8 to 14: the sound screen. */
@RunWith(RobolectricTestRunner.class)
public class SingleSoundTest {

    /**
     * The shared application context; preference and file writes through it persist between
     * screens opened in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void media() {
        TestSupport.install();
    }

    private static SingleSound open(int position) {
        // The position travels as a string, not an int, matching what SingleSound reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSound.class)
                .putExtra("position", Integer.toString(position));
        // setup() runs create, start and resume, so the sound is already copied and the title
        // shown when this returns.
        return Robolectric.buildActivity(SingleSound.class, intent).setup().get();
    }

    private File copy(String name) {
        // The path the screen copies its sound to, named after the sound's title.
        return new File(Environment.getExternalStorageDirectory(), "Old Phone Ringtones Free/" + name + ".mp3");
    }

    private byte[] raw(int id) throws Exception {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // InputStream.transferTo needs Java 9 or later.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private void click(SingleSound screen, String text) {
        // withText returns null when no view has exactly this text, so a renamed button surfaces
        // here as a NullPointerException.
        TestSupport.withText(screen.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void screenShowsItsRowAndCopiesItsSound() throws Exception {
        SingleSound first = open(0);
        assertEquals("Antique Echo", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Position 0 maps to sound1 and position 9 to sound10: the raw resource is the position
        // plus one.
        assertArrayEquals(raw(R.raw.sound1), Files.readAllBytes(copy("Antique Echo").toPath()));

        SingleSound other = open(9);
        assertEquals("Vintage Ringer", ((TextView) other.findViewById(R.id.title)).getText().toString());
        assertArrayEquals(raw(R.raw.sound10), Files.readAllBytes(copy("Vintage Ringer").toPath()));
    }

    @Test
    public void setsRingtoneNotificationAndAlarmTone() {
        // Registers Media under the MediaStore authority so the screen's inserts land in its list;
        // its onCreate clears that list, so rows.get(i) is the row from the i-th click.
        Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
        SingleSound screen = open(3);
        String path = copy("Digital Buzzer").getAbsolutePath();
        String[] buttons = {"Set as ringtone", "Set as notification", "Set as alarm"};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            ContentValues values = TestSupport.Media.rows.get(i);
            assertEquals(path, values.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("Digital Buzzer", values.getAsString(MediaStore.MediaColumns.TITLE));
            for (int j = 0; j < flags.length; j++) {
                // Each row flags only its own tone type as true and leaves the other two false.
                assertEquals(i == j, values.getAsBoolean(flags[j]));
            }
            // Media.insert returns an id equal to the row count, so the i-th click (0-based)
            // yields id i + 1, and that must become the system default for the matching type.
            assertEquals(i + 1, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(context, types[i])));
        }
    }

    /** The contacts a picker hands back: one contact, whose updates are kept. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test reads what the screen wrote through the provider instance
         * Robolectric created.
         */
        static ContentValues updated;
        static Uri updatedUri;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow throws unless the row has as many values as the projection has
            // columns, so the screen's query must ask for exactly three.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Id "7", name "Ana" and a third column of "1", in whatever order the caller's
            // projection names them.
            cursor.addRow(new Object[]{"7", "Ana", "1"});
            return cursor;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updatedUri = uri;
            updated = values;
            // Reports one row changed whatever the selection.
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactGetsTheSoundAsItsRingtone() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SingleSound screen = open(4);
        click(screen, "Set as contact ringtone");
        // The button must start a pick for a contact and wait for its result instead of changing
        // anything at once.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());

        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
        // Hands back contact 7 as if the user had picked it; the screen must update that same
        // contact's URI.
        shadowOf(screen).receiveResult(pick, SingleSound.RESULT_OK, picked);
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), Contacts.updatedUri);
        // Position 4's copy is "Rapid Bell", and its file URI becomes the contact's custom
        // ringtone.
        assertEquals(Uri.fromFile(copy("Rapid Bell")).toString(),
                Contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }

    @Test
    public void timerSchedulesTheSoundAtTheWheelsDelay() {
        SingleSound screen = open(6);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        click(screen, "Set timer");
        Dialog timer = ShadowDialog.getLatestDialog();
        // Taken just before the click, so the trigger time minus this is the delay, checked within
        // 1000 ms.
        long before = System.currentTimeMillis();
        timer.findViewById(R.id.dialog_time_button).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // With the wheel untouched, the timer fires 5000 ms later and the toast says "5 sec".
        assertEquals(5000, alarm.getTriggerAtMs() - before, 1000);
        assertEquals("Retro Bellsound will play in 5 sec", ShadowToast.getTextOfLatestToast());

        click(screen, "Set timer");
        // Lets the reshown dialog finish its posted work. The wheel is read through the earlier
        // dialog reference, so the screen must reuse the same dialog object.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = timer.findViewById(R.id.timer_wheel);
        // The wheel's step control is found by the framework id "increment", looked up by name at
        // run time.
        View next = wheel.findViewById(Resources.getSystem().getIdentifier("increment", "id", "android"));
        for (int i = 0; i < 7; i++) {
            next.performClick();
        }
        // Seven steps from item 0 reach item 7, which the screen turns into 60000 ms and "1 min".
        assertEquals(7, wheel.getCurrentItem());
        before = System.currentTimeMillis();
        timer.findViewById(R.id.dialog_time_button).performClick();
        alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(60000, alarm.getTriggerAtMs() - before, 1000);
        assertEquals("Retro Bellsound will play in 1 min", ShadowToast.getTextOfLatestToast());

        // The alarm's PendingIntent is delivered to the receiver by hand; the receiver must start
        // the shared globalniPlayer.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmBroadcastReceiver().onReceive(context, fired);
        assertTrue(MediaPlayerClass.globalniPlayer.isPlaying());
    }

    @Test
    public void widgetDialogOpensAndCancels() {
        SingleSound screen = open(0);
        click(screen, "Set as widget");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.widget_dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    private int rateCount() {
        // The count of leaves, kept as integer "ratecount" in the "userRate" preferences,
        // defaulting to 0.
        return PreferenceDataCollector.readInteger(context, "ratecount", 0, "userRate");
    }

    @Test
    public void leavingPromptsForARatingByTheCount() {
        SingleSound first = open(0);
        // From count 0, leaving prompts and raises the count to 1.
        first.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, rateCount());

        ShadowAlertDialog.reset();
        SingleSound second = open(0);
        // At count 1, the back button finishes without a prompt and raises the count to 2.
        second.findViewById(R.id.backButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(second.isFinishing());
        assertEquals(2, rateCount());

        PreferenceDataCollector.writeInteger(context, "ratecount", 3, "userRate");
        SingleSound fourth = open(0);
        fourth.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // At count 3, leaving prompts and sets the count back to 1.
        assertEquals(1, rateCount());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fourth.isFinishing());
        // The positive button only lets the screen finish; "rate" reads 0, the same as its default
        // when unset.
        assertEquals(0, PreferenceDataCollector.readInteger(context, "rate", 0, "userRate"));
    }

    @Test
    public void yesOpensTheStoreAndStopsLaterPrompts() {
        SingleSound screen = open(0);
        screen.onBackPressed();
        // The negative button opens the store page for this package and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.meltalio.oldphoneringtonefree"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        assertTrue(screen.isFinishing());

        ShadowAlertDialog.reset();
        PreferenceDataCollector.writeInteger(context, "ratecount", 3, "userRate");
        SingleSound later = open(0);
        later.onBackPressed();
        // After that choice, count 3 no longer prompts.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(later.isFinishing());
    }

    @Test
    public void noInterstitialWhileNoneLoaded() {
        // AD is stored as 1 first; opening the screen and idling must reset it to 0.
        PreferenceDataCollector.writeInteger(context, "AD", 1, "SETTING");
        SingleSound screen = open(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PreferenceDataCollector.readInteger(context, "AD", 1, "SETTING"));
        click(screen, "Set timer");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_button).performClick();
        // With no interstitial loaded, setting the timer starts no ad activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
