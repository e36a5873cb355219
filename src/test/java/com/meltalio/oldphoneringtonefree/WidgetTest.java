/*
 * Tests the home-screen sound widget. Widgets are placed and configured through
 * AppWidgetConfigure, stored by id in DatabaseHandler, and pressed to toggle or switch the shared
 * MediaPlayerClass.globalniPlayer. The tests also check that deleting one widget removes only its
 * stored pair. A direct receiver call starts playback, and a ringing call stops it. place() must
 * be used for every widget, since only the configure screen writes a widget's label and its
 * database row.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;

/** Jobs 15 to 17: the home-screen sound widget, its removal, and a ringing call. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);

    @Before
    public void media() {
        TestSupport.install();
    }

    /** Places a widget and picks a sound for it on its configure screen, as the home screen does. */
    private int place(int sound) {
        ShadowAppWidgetManager shadow = shadowOf(widgets);
        // Creates the widget under ExampleAppWidgetProvider with layout widget1 and returns the id
        // the configure screen must handle.
        int id = shadow.createWidget(ExampleAppWidgetProvider.class, R.layout.widget1);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppWidgetConfigure screen = Robolectric.buildActivity(AppWidgetConfigure.class, configure).setup().get();
        ListView list = screen.getListView();
        // The configure list offers 25 sounds.
        assertEquals(25, list.getAdapter().getCount());
        // Clicks the row at this position; position and row id are both the sound's index.
        list.performItemClick(list.getAdapter().getView(sound, null, list), sound, sound);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The configure screen must return OK with the same widget id, or the widget would not
        // count as configured.
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    private void press(int id) {
        shadowOf(widgets).getViewFor(id).findViewById(R.id.button).performClick();
        // Runs the playback work the click posted before the caller checks the player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(int id) {
        return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widget1label)).getText().toString();
    }

    @Test
    public void widgetsPlayStopAndSwitchTheirSounds() throws Exception {
        int bell = place(2);
        int echo = place(20);
        // Positions 2 and 20 are labelled "Old Bell" and "Digital Echo".
        assertEquals("Old Bell", label(bell));
        assertEquals("Digital Echo", label(echo));
        DatabaseHandler db = new DatabaseHandler(context);
        // Each widget id maps to a row holding its sound position as a string.
        assertEquals("2", db.getContact(bell).getPozicija());
        assertEquals("20", db.getContact(echo).getPozicija());

        press(bell);
        assertTrue(MediaPlayerClass.globalniPlayer.isPlaying());
        // Pressing the same widget again stops the shared player.
        press(bell);
        assertFalse(MediaPlayerClass.globalniPlayer.isPlaying());
        press(bell);
        // Pressing another widget while one plays must leave the shared player playing the new
        // sound.
        press(echo);
        assertTrue(MediaPlayerClass.globalniPlayer.isPlaying());
        // The file "prethodniZvuk" in the app's files directory holds the last played position as
        // text, here "20".
        assertEquals("20", new String(Files.readAllBytes(new File(context.getFilesDir(), "prethodniZvuk").toPath())));
    }

    @Test
    public void removingAWidgetDeletesOnlyItsPair() {
        int kept = place(1);
        int removed = place(5);
        // A deletion broadcast sent explicitly to the provider, naming a single widget id.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, ExampleAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseHandler db = new DatabaseHandler(context);
        // Only the removed widget's row disappears; the other widget's row stays.
        assertNull(db.getContact(removed));
        assertNotNull(db.getContact(kept));
    }

    @Test
    public void aRingingCallStopsTheSharedPlayer() {
        // The receiver is called directly with position 3 and must start the shared player.
        new AlarmBroadcastReceiver().onReceive(context, new Intent().putExtra("position", 3));
        assertTrue(MediaPlayerClass.globalniPlayer.isPlaying());
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Setting the ringing state and idling delivers it to the app's call listener, which stops
        // the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MediaPlayerClass.globalniPlayer.isPlaying());
    }
}
