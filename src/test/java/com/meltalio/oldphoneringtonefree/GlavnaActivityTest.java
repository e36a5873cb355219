/*
 * Robolectric tests for GlavnaActivity, a ListView screen of 25 sounds, and for the AboutApp
 * screen it opens; TestSupport.install runs before each test. Rows are tapped through
 * performItemClick. Their state is read back by building a fresh row with getView and checking
 * which drawable its image came from: widget_pressed while playing and widget_normal otherwise.
 * The activity's private player field is read through TestSupport.field, and read again after
 * switching rows. Other tests cover the volume bar, the share chooser, store links, the about
 * screen and the ad banner online and offline.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Jobs 2 to 7: the sound list, volume, share, AboutApp, store links and the banner. */
@RunWith(RobolectricTestRunner.class)
public class GlavnaActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void media() {
        TestSupport.install();
    }

    private static int rowImage(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the image reflects the
        // adapter's current state.
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(ListView list, int position) {
        // The row view is passed as null, and the position is also passed as the id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void rowsPlayPauseSwitchAndClearTheirHighlight() throws Exception {
        GlavnaActivity activity = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Antique Echo", list.getAdapter().getItem(0));
        assertEquals("Digital Beltone", list.getAdapter().getItem(24));

        tap(list, 2);
        MediaPlayer player = TestSupport.field(activity, "player");
        assertTrue(player.isPlaying());
        // Tapping a row starts playback and marks that row pressed.
        assertEquals(R.drawable.widget_pressed, rowImage(list, 2));

        // A second tap on the same row pauses the player and clears the highlight.
        tap(list, 2);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.widget_normal, rowImage(list, 2));

        // Tapping another row clears the old highlight and plays the new one, so the player field
        // is read again.
        tap(list, 5);
        player = TestSupport.field(activity, "player");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.widget_normal, rowImage(list, 2));
        assertEquals(R.drawable.widget_pressed, rowImage(list, 5));

        // Advancing the main looper past the sound's length lets playback complete, which clears
        // the row's highlight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestSupport.DURATION + 100));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.widget_normal, rowImage(list, 5));
    }

    @Test
    public void leavingTheListReleasesItsPlayer() throws Exception {
        ActivityController<GlavnaActivity> screen = Robolectric.buildActivity(GlavnaActivity.class).setup();
        tap(screen.get().findViewById(R.id.lv), 3);
        MediaPlayer player = TestSupport.field(screen.get(), "player");
        // Destroying the activity releases the player, which leaves it in the END state.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void volumeBarSetsTheMusicVolumeAndFollowsTheKeys() {
        GlavnaActivity activity = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.volumebar);
        // The bar's maximum equals the music stream's maximum, so progress is the volume index
        // itself, not a percentage.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());

        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A volume key press refreshes the bar from the stream's current volume, and regaining
        // window focus does the same.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, bar.getProgress());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        activity.onWindowFocusChanged(true);
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void shareOffersAChooserWithTheStoreLink() {
        GlavnaActivity activity = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        // Share opens a chooser that wraps a send intent; its subject names the app and its text
        // is the app's Play Store page.
        activity.findViewById(R.id.sharebtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Old Phone Ringtones Free android app", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.meltalio.oldphoneringtonefree",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeButtonsOpenTheMakersAppsAndThisAppsPage() {
        GlavnaActivity activity = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Buttons are found by their text, and the store links are started from the application
        // context.
        TestSupport.withText(root, "More apps").performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("market://search?q=pub:meltalio"), more.getData());

        TestSupport.withText(root, "Remove ads").performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.meltalio.oldphoneringtonefree"), page.getData());
    }

    @Test
    public void aboutAppOpensStopsTheSoundAndGoesBack() {
        GlavnaActivity activity = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        // Row 0 plays before About is opened, to check that opening About stops the sound and
        // clears the highlight.
        tap(list, 0);
        TestSupport.withText(activity.getWindow().getDecorView(), "About").performClick();
        assertEquals(R.drawable.widget_normal, rowImage(list, 0));
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutApp.class.getName(), about.getComponent().getClassName());

        AboutApp screen = Robolectric.buildActivity(AboutApp.class, about).setup().get();
        screen.findViewById(R.id.sharebtn).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.meltalio.oldphoneringtonefree"));
        TestSupport.withText(screen.getWindow().getDecorView(), "Remove ads").performClick();
        assertEquals(Uri.parse("market://details?id=com.meltalio.oldphoneringtonefree"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerShowsOnlineAndHidesOffline() {
        GlavnaActivity online = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        LinearLayout holder = online.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertTrue(holder.getChildAt(0) instanceof AdView);

        // Offline, the banner holder is hidden and no AdView is added to it.
        TestSupport.offline(context);
        GlavnaActivity offline = Robolectric.buildActivity(GlavnaActivity.class).setup().get();
        LinearLayout hidden = offline.findViewById(R.id.adView);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(0, hidden.getChildCount());
    }
}
