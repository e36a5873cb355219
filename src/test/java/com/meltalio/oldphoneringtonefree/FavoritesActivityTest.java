/*
 * Robolectric tests for FavoritesActivity's ringtone list, the DetailsActivity it opens and
 * PlayerViewModel's state rules. TestSupport.install runs before each test, and the catalogue is
 * closed before and after it, so each screen loads a fresh database. The helpers chain together:
 * start waits for the list's 81 items, and search types a query and waits for 11. row lays the
 * RecyclerView out at a fixed 480 by 2000 size so the wanted view holder exists, and play clicks
 * that row's play button.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltalio.oldphoneringtonefree.adapters.RingtoneAdapter;
import com.meltalio.oldphoneringtonefree.data.PlayerViewModel;
import com.meltalio.oldphoneringtonefree.data.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 and 20: FavoritesActivity and DetailsActivity, with PlayerViewModel's rules. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FavoritesActivity screen;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        TestSupport.closeCatalogue();
        TestSupport.install();
    }

    @After
    public void close() throws Exception {
        TestSupport.closeCatalogue();
    }

    private void start() throws Exception {
        screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list = screen.findViewById(R.id.main_list_ringtones);
        // There are 81 items for 80 catalogue rows, and a search gives 11 items for its 10
        // matches, so the adapter adds one item past the ringtones; that item is the store row
        // that row(10) clicks.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 81);
    }

    private void search(String text) throws Exception {
        ((SearchView) screen.findViewById(R.id.main_et_search)).setQuery(text, false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    /** The row as the list shows it now, laid out tall enough for every row. */
    private View row(int position) {
        // Measuring and laying out the list by hand creates the holders for its positions; 2000
        // pixels is tall enough for all 11 search rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void play(int position) {
        row(position).findViewById(R.id.ringtone_play).performClick();
    }

    /**
     * The progress bar shows right after the click while the sound loads. Once it plays, the row
     * is activated, its button reads Stop, and the progress bar is gone.
     */
    private void assertPlaying(int position) throws Exception {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_progress).getVisibility());
        TestSupport.waitFor(() -> row(position).isActivated());
        assertEquals("Stop", ((Button) row(position).findViewById(R.id.ringtone_play)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.main_progress).getVisibility());
    }

    @Test
    public void searchPlaysBundledAndOnlineRingtonesAndStops() throws Exception {
        start();
        // Opening the screen asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Spaces around the query are ignored and matching ignores case: " bell " still gives 11
        // items, and names such as Tech Bell match.
        search(" bell ");
        RingtoneAdapter adapter = (RingtoneAdapter) list.getAdapter();
        for (int i = 0; i < 10; i++) {
            assertTrue(adapter.getRingtone(i).getName().toLowerCase().contains("bell"));
        }
        assertEquals("Tech Bell", adapter.getRingtone(0).getName());

        play(1);
        assertPlaying(1);
        // Clicking the playing row again stops it and clears its highlight.
        play(1);
        TestSupport.waitFor(() -> !row(1).isActivated());

        play(0);
        assertPlaying(0);
        // Playing another row switches playback: the new row is activated and the previous one is
        // not.
        play(1);
        assertPlaying(1);
        assertFalse(row(0).isActivated());
    }

    @Test
    public void offlinePlayShowsTheMessage() throws Exception {
        start();
        TestSupport.offline(context);
        search("bell");
        // Offline, play shows the check-internet toast and leaves the row inactive.
        play(1);
        assertEquals(context.getString(R.string.checkinternet), ShadowToast.getTextOfLatestToast());
        assertFalse(row(1).isActivated());
    }

    @Test
    public void volumeBarWorksInPercent() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        start();
        SeekBar bar = screen.findViewById(R.id.main_volume_seekbar);
        // The bar shows volume in percent, truncated; for example, a maximum of 15 gives a volume
        // of 7, and 7 * 100 / 15 = 46.67 becomes 46.
        assertEquals((int) (max / 2 * 100f / max), bar.getProgress());
        // Progress 100 maps back to the stream's full maximum.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rowOpensDetailsShareAndMoreOpenTheirScreens() throws Exception {
        start();
        search("bell");
        // Row 1 of the bell search is Mechanical Bell, which the details screen shows with length
        // 8 s.
        row(1).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Mechanical Bell", ((TextView) shown.findViewById(R.id.details_name)).getText().toString());
        assertEquals("Old Phone Ringtones Free", ((TextView) shown.findViewById(R.id.details_category)).getText().toString());
        assertEquals("8 s", ((TextView) shown.findViewById(R.id.details_length)).getText().toString());
        shown.findViewById(R.id.btn_back).performClick();
        assertTrue(shown.isFinishing());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_share));
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.meltalio.oldphoneringtonefree"));

        // Index 10 is the extra item past the ten matches; it opens the publisher's store search
        // from the application context.
        row(10).performClick();
        assertEquals(Uri.parse("market://search?q=pub:meltalio"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void playerReportsErrorsThenStopsAndTogglesTheSameTrack() {
        // The view model is driven directly. playUri sets LOADING, and onError sets ERROR with a
        // message made from the error codes while keeping the track number as data. onCompletion
        // then sets COMPLETED.
        PlayerViewModel player = new PlayerViewModel(RuntimeEnvironment.getApplication());
        player.initPlayer();
        player.playUri(Uri.parse("https://media.example/s/ringtone_101.mp3"), 4);
        assertEquals(Resource.Status.LOADING, player.getState().getValue().getStatus());
        // onError returns false, and the server-died code with extra -1004 is reported in the
        // message as an i/o error.
        assertFalse(player.onError(null, android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1004));
        assertEquals(Resource.Status.ERROR, player.getState().getValue().getStatus());
        assertEquals("Media server died: i/o error", player.getState().getValue().getMessage());
        assertEquals(Integer.valueOf(4), player.getState().getValue().getData());
        player.onCompletion(null);
        assertEquals(Resource.Status.COMPLETED, player.getState().getValue().getStatus());

        // Asking twice for the same asset toggles it: the second call stops it, so the state is
        // COMPLETED with data 7.
        player.playAsset("TopMobile_151.mp3", 7);
        player.playAsset("TopMobile_151.mp3", 7);
        assertEquals(Resource.Status.COMPLETED, player.getState().getValue().getStatus());
        assertEquals(Integer.valueOf(7), player.getState().getValue().getData());
    }
}
