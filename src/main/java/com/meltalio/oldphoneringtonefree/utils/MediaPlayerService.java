/*
 * Plays one ringtone at a time through a single static MediaPlayer and keeps the home-screen
 * widget's play/pause icon in step. Intents drive it: "actionPlay" toggles playback of the
 * ringtone URI saved in RingtonePrefs, and "actionPlayTimer" replaces any playing track with the
 * URI in the "extraRingtoneUri" extra. Each path must call createPlayer before playLocalTrack,
 * which does nothing while the player is null. Preparation is asynchronous, so onPrepared starts
 * the sound, and onCompletion restores the play icon, frees the player and stops the service.
 */
package com.meltalio.oldphoneringtonefree.utils;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.meltalio.oldphoneringtonefree.R;
import com.meltalio.oldphoneringtonefree.RingtoneWidgetProvider;

import kotlin.NotImplementedError;

public final class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    public static final Companion Companion = new Companion();
    /**
     * Shared by every instance of the service, and null whenever no track is loaded; all methods
     * read this field rather than the MediaPlayer passed to the callbacks.
     */
    private static MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        throw new NotImplementedError("An operation is not implemented: Not implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player when the system tears the service down, even mid-track.
        releasePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MediaPlayerService", "onStartCommand");
        // A null intent matches neither action, so the service only returns.
        if ("actionPlay".equals(intent != null ? intent.getAction() : null)) {
            this.togglePlayback();
        } else if ("actionPlayTimer".equals(intent != null ? intent.getAction() : null)) {
            // A track that is still playing is stopped before the timer's track takes its place.
            if (player != null && player.isPlaying()) {
                this.resetPlayer();
                this.releasePlayer();
            }

            this.createPlayer();
            // The intent is non-null here because its action matched; a missing or null extra
            // leaves a fresh player that plays nothing.
            String uriString = intent.getStringExtra("extraRingtoneUri");
            if (uriString != null) {
                Uri uri = Uri.parse(uriString);
                if (uri != null) {
                    this.playLocalTrack(uri);
                }
            }
        }

        // If the process is killed, the system does not restart the service to resume the sound.
        return START_NOT_STICKY;
    }

    /**
     * The first tap shows pause and starts the saved ringtone; a second tap while it plays shows
     * play, frees the player and stops the service. With no saved URI, nothing happens and the
     * service stays started.
     */
    private void togglePlayback() {
        if (player != null && player.isPlaying()) {
            this.showPlayButton();
            this.resetPlayer();
            this.releasePlayer();
            this.stopSelf();
            return;
        }
        Uri ringtoneUri = RingtonePrefs.Companion.getRingtoneUri(this);
        if (ringtoneUri != null) {
            this.showPauseButton();
            this.createPlayer();
            this.playLocalTrack(ringtoneUri);
        }
    }

    private void showPlayButton() {
        // Passing a ComponentName to updateAppWidget applies these views to every widget instance
        // of the provider.
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.layout_widget);
        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName widgetName = new ComponentName(this, RingtoneWidgetProvider.class);
        widgetManager.updateAppWidget(widgetName, views);
    }

    private void showPauseButton() {
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.layout_widget);
        views.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_pause);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName widgetName = new ComponentName(this, RingtoneWidgetProvider.class);
        widgetManager.updateAppWidget(widgetName, views);
    }

    /**
     * Any older player is released first, so only one native player exists; before Lollipop the
     * stream type is set directly, and from then on media attributes carry the same stream.
     */
    private void createPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

        player = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            AudioAttributes musicAudioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
            player.setAudioAttributes(musicAudioAttributes);
        }
    }

    /**
     * With the player already null, this only sets it to null again, so the chained reset and
     * release calls in the callers do no harm.
     */
    private void releasePlayer() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }

        if(player!=null) {
            player.release();
        }
        player = null;
    }

    private void playLocalTrack(Uri uri) {
        Log.d("MediaPlayerService", "playLocalTrack()");
        try {
            // setDataSource needs the idle state, which reset gives; a newly created player is
            // already idle.
            resetPlayer();

            if (player != null) {
                player.setDataSource(this, uri);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
                // Returns at once; playback begins only when onPrepared fires.
                player.prepareAsync();
            }
        }
        catch (Exception e){
            // A failed setDataSource ends here: nothing is prepared and no listener fires, so the
            // track is ended as on completion, with the play icon back and the service stopped.
            e.printStackTrace();
            this.onCompletion(player);
        }

    }


    private void resetPlayer(){
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("MediaPlayerService", "onPrepared()");
        // The player may have been released or replaced between prepareAsync and this callback, so
        // the current field is checked.
        if(player!=null) {
            player.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("MediaPlayerService", "onError()");
        // For example, what = MEDIA_ERROR_UNKNOWN with extra = MEDIA_ERROR_IO gives "Unknown error
        // in media player: i/o error"; codes not listed add nothing.
        String message = "";
        switch(what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                message = message + "Unknown error in media player";
                break;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                message = message + "Media server died";
                break;
            }
        }

        // These extra codes exist only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            switch(extra) {
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                    message = message + ": timed out";
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                    message = message + ": unsupported playback";
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                    message = message + ": malformed stream";
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_IO: {
                    message = message + ": i/o error";
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_SYSTEM: {
                    message = message + ": low-level system error";
                    break;
                }
            }
        }

        Log.e("MediaPlayerService", message);
        this.showPlayButton();
        // Returning false marks the error unhandled, so MediaPlayer then calls onCompletion, which
        // frees the player and stops the service.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.showPlayButton();
        this.resetPlayer();
        this.releasePlayer();
        this.stopSelf();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
