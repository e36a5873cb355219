/*
 * Drives the ringtone widget's play/pause button end to end on a Robolectric home screen. Each
 * test saves a URI under "ringtoneUri" in "RingtonePrefs" and clicks the button. It then builds
 * and starts MediaPlayerService from the intent that the click started, and checks two things: the
 * service's private player, and the drawable the service pushed back to the button. The Home
 * shadow routes those provider-wide updates to the placed widget, so icon() can see them.
 * TestSupport.install must run before any press so that every source reports a length of DURATION
 * ms.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.meltalio.oldphoneringtonefree.utils.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Job 24: the player widget and MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerWidgetTest.Home.class)
public class PlayerWidgetTest {

    /** The home screen: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Home extends ShadowAppWidgetManager {
        /**
         * Robolectric's manager shadow keeps views per widget id. This override sends an update
         * addressed to a whole provider to each id that provider owns, so getViewFor returns the
         * views the service last pushed.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // An update to a provider with no placed widgets passes an empty id array, so nothing
            // changes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Home through the class-level Config, so every call the app makes on this manager
     * goes through the override above.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    /**
     * Set fresh by place() before each test and read by press() and icon().
     */
    private int widget;

    @Before
    public void place() {
        TestSupport.install();
        // Inflates layout_widget under RingtoneWidgetProvider and returns the id that press() and
        // icon() look the views up by.
        widget = shadowOf(widgets).createWidget(RingtoneWidgetProvider.class, R.layout.layout_widget);
    }

    private void save(String uri) {
        // commit writes synchronously, so the URI is stored before the button is pressed and the
        // service reads it.
        context.getSharedPreferences("RingtonePrefs", Context.MODE_PRIVATE).edit().putString("ringtoneUri", uri).commit();
    }

    /** Presses the widget's button and runs the service it starts, as the system would. */
    private ServiceController<MediaPlayerService> press() {
        ((ImageButton) shadowOf(widgets).getViewFor(widget).findViewById(R.id.btn_play_pause)).performClick();
        // The click only records the start request; the test takes that intent and runs the
        // service itself, since Robolectric does not start services on its own.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Every press must ask for "actionPlay"; the service alone decides whether that means
        // start or stop.
        assertEquals("actionPlay", started.getAction());
        // Each press builds a new service instance from the recorded intent, with flags 0 and
        // start id 1.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);
        // Runs the work the service posted, such as its widget update, before the caller reads the
        // icon.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private int icon() {
        ImageButton button = shadowOf(widgets).getViewFor(widget).findViewById(R.id.btn_play_pause);
        // getCreatedFromResId returns the resource id the button's drawable was loaded from, which
        // is compared against ic_play and ic_pause.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static MediaPlayer player(MediaPlayerService service) throws Exception {
        // Reads the private field "player" by reflection, so renaming that field in
        // MediaPlayerService breaks these tests.
        return TestSupport.field(service, "player");
    }

    @Test
    public void buttonPlaysAndStopsTheSavedRingtone() throws Exception {
        save("content://media/external/audio/media/3");
        MediaPlayerService service = press().get();
        assertTrue(player(service).isPlaying());
        assertEquals(R.drawable.ic_pause, icon());

        // The second press goes to a new instance; it must stop playback, reset the icon and stop
        // itself, leaving its own player null.
        MediaPlayerService again = press().get();
        assertNull(player(again));
        assertEquals(R.drawable.ic_play, icon());
        assertTrue(shadowOf(again).isStoppedBySelf());
    }

    @Test
    public void withNothingSavedNothingPlays() throws Exception {
        // With no URI saved, the service builds no player, and the icon stays on play.
        assertNull(player(press().get()));
        assertEquals(R.drawable.ic_play, icon());
    }

    @Test
    public void timerPlaysItsUriFromTheStartAndTheEndStopsTheService() throws Exception {
        save("content://media/external/audio/media/3");
        MediaPlayerService service = press().get();
        // Plays 300 ms into the 600 ms sound, so a restart can be told apart from continued
        // playback by position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent timer = new Intent(context, MediaPlayerService.class).setAction("actionPlayTimer")
                .putExtra("extraRingtoneUri", "content://media/external/audio/media/9");
        // The timer intent starts a second instance with start id 2, yet the checks read the first
        // instance's player: the timer must reuse it, rewind to 0 and switch its source to
        // media/9.
        MediaPlayerService timed = Robolectric.buildService(MediaPlayerService.class, timer).create().startCommand(0, 2).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player(service).isPlaying());
        assertEquals(0, player(service).getCurrentPosition());
        assertEquals(DataSource.toDataSource(context, Uri.parse("content://media/external/audio/media/9")),
                shadowOf(player(service)).getDataSource());

        // DURATION + 100 = 700 ms passes the end of the 600 ms sound; completion must clear the
        // player, reset the icon and make the timed instance stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestSupport.DURATION + 100));
        assertNull(player(service));
        assertEquals(R.drawable.ic_play, icon());
        assertTrue(shadowOf(timed).isStoppedBySelf());
    }
}
