/*
 * Plays one ringtone at a time from a url, a content Uri or a bundled asset, and reports progress
 * as Resource values keyed by track index on one LiveData. initPlayer must run before any play
 * call, because the play methods skip setDataSource and prepareAsync when there is no player. stop
 * and onCleared release the player again. A play call resets the player, emits loading and
 * prepares asynchronously. onPrepared then starts playback and emits playing, onCompletion emits
 * stopped, and onError emits an error. trackIndex and currentUrl together name the current track,
 * and -1 with null means none.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public final class PlayerViewModel extends AndroidViewModel implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public static final Companion companion = new Companion();
    private final String TAG = "MediaPlayer";
    /**
     * Null until initPlayer runs, and null again after stop or onCleared.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The url, the Uri string or the asset name of the current track, compared with the next
     * request to detect a toggle.
     */
    private String currentUrl;
    /**
     * -1 means no track, and every stopped emission is guarded by it so no stopped(-1) is sent.
     */
    private int trackIndex = -1;
    /**
     * Updated only through setValue, which LiveData allows only on the main thread.
     */
    private MutableLiveData<Resource<Integer>> state;

    /**
     * Any existing player is released first, so two players never coexist. Exceptions are only
     * printed.
     */
    public final void initPlayer() {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            this.mediaPlayer = new MediaPlayer();
            // setAudioAttributes exists only from API 21. Older releases get the legacy music
            // stream type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
                this.mediaPlayer.setAudioAttributes(attributes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, mediaPlayer is null, so initPlayer must run again before anything can play.
     */
    public final void stop() {
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }

            if (this.trackIndex > -1) {
                this.state.setValue(Resource.companion.stopped(this.trackIndex));
            }

            this.resetTrack();
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }

            // Clearing the field keeps later calls away from the released player.
            this.mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final MutableLiveData<Resource<Integer>> getState() {
        return this.state;
    }

    /**
     * The same index with the same url acts as a toggle: the current track is stopped and nothing
     * new starts. Any exception, including one for a bad url, is logged and the track reported as
     * an error, then stopped, as onError and onCompletion do.
     */
    public final void playUrl(String url, int index) {
        try {
            Log.d(this.TAG, "playTrack()");
            if (this.trackIndex == index && TextUtils.equals(this.currentUrl, url)) {
                this.resetPlayer();
            } else {
                // resetPlayer emits stopped for the old track before loading for the new one.
                // Example: with index 2 playing, playUrl(b, 5) gives stopped(2) and then
                // loading(5).
                this.resetPlayer();
                this.trackIndex = index;
                this.currentUrl = url;
                // Loading is emitted before setDataSource, so if the source fails, failTrack
                // reports the error against the new index.
                this.state.setValue(Resource.companion.loading(this.trackIndex));
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setDataSource(url);
                    this.mediaPlayer.setOnPreparedListener(this);
                    this.mediaPlayer.setOnErrorListener(this);
                    this.mediaPlayer.setOnCompletionListener(this);
                    // prepareAsync returns at once; playback begins in onPrepared.
                    this.mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failTrack(e);
        }

    }

    public final void playUri(Uri uri, int index) {
        try {
            Log.d(this.TAG, "playTrack()");
            // The Uri's string form is the key kept in currentUrl, so playing the same Uri twice
            // toggles it off.
            if (this.trackIndex == index && TextUtils.equals(this.currentUrl, uri.toString())) {
                this.resetPlayer();
            } else {
                this.resetPlayer();
                this.trackIndex = index;
                this.currentUrl = uri.toString();
                this.state.setValue(Resource.companion.loading(this.trackIndex));
                if (this.mediaPlayer != null) {
                    // The application context is used to resolve the Uri, so the source does not
                    // hold on to an activity.
                    this.mediaPlayer.setDataSource(this.getApplication().getApplicationContext(), uri);
                    this.mediaPlayer.setOnPreparedListener(this);
                    this.mediaPlayer.setOnErrorListener(this);
                    this.mediaPlayer.setOnCompletionListener(this);
                    this.mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failTrack(e);
        }

    }

    public final void playAsset(String filename, int index) {
        try {
            Log.d(this.TAG, "playTrack()");
            // The same toggle as in the other play methods, ended here with an early return.
            if (this.trackIndex == index && TextUtils.equals(this.currentUrl, filename)) {
                this.resetPlayer();
                return;
            }

            this.resetPlayer();
            this.trackIndex = index;
            this.currentUrl = filename;
            this.state.setValue(Resource.companion.loading(this.trackIndex));
            AssetManager assets = this.getApplication().getAssets();
            // If the asset cannot be opened, the exception skips the rest, and the catch reports
            // the loading track as failed.
            AssetFileDescriptor descriptor = assets != null ? assets.openFd(filename) : null;
            if (descriptor != null) {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
                // The player holds its own copy of the descriptor.
                descriptor.close();

                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setOnPreparedListener(this);
                    this.mediaPlayer.setOnErrorListener(this);
                    this.mediaPlayer.setOnCompletionListener(this);
                    this.mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failTrack(e);
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(this.TAG, "onPrepared()");

        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
            }

            this.state.setValue(Resource.companion.playing(this.trackIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(this.TAG, "onError()");
        // Error codes other than UNKNOWN and SERVER_DIED leave the text empty, so the message is
        // only a suffix such as ": timed out".
        String message = "";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                message = "Unknown error in media player";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                message = "Media server died";
        }

        // The extra codes are added only from API 17. Example: SERVER_DIED with extra MEDIA_ERROR_IO gives
        // "Media server died: i/o error".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (extra != MediaPlayer.MEDIA_ERROR_SYSTEM) {
                if (extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    if (extra != MediaPlayer.MEDIA_ERROR_MALFORMED) {
                        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                            message = message + ": i/o error";
                        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                            message = message + ": timed out";
                        }
                    } else {
                        message = message + ": malformed stream";
                    }
                } else {
                    message = message + ": unsupported playback";
                }
            } else {
                message = message + ": low-level system error";
            }
        }

        this.state.setValue(Resource.companion.error(message, this.trackIndex));
        // Returning false makes MediaPlayer call onCompletion next, so observers see error and
        // then stopped for the same index.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.handleCompletion();
    }

    @Override
    protected void onCleared() {
        try {
            super.onCleared();
            this.resetPlayer();
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }

            this.mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the track fields are cleared here, not the player. Its next reset happens in
     * resetPlayer on the following play call.
     */
    private final void handleCompletion() {
        Log.d(this.TAG, "onCompletion()");
        if (this.trackIndex > -1) {
            this.state.setValue(Resource.companion.stopped(this.trackIndex));
        }

        this.resetTrack();
    }

    /** A source that could not be set reports the track as an error, then as stopped. */
    private final void failTrack(Exception e) {
        this.state.setValue(Resource.companion.error(e.getMessage(), this.trackIndex));
        this.handleCompletion();
    }

    /**
     * Marks that no track is current, so the next play call never counts as a toggle.
     */
    private final void resetTrack() {
        this.currentUrl = null;
        this.trackIndex = -1;
    }

    /**
     * reset returns the player to the idle state, the only state in which setDataSource may be
     * called, so every play call goes through here first.
     */
    private final void resetPlayer() {
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }

            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
            }

            if (this.trackIndex > -1) {
                this.state.setValue(Resource.companion.stopped(this.trackIndex));
            }

            this.resetTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * state exists from construction, so observers may subscribe before initPlayer runs.
     */
    public PlayerViewModel(Application application) {
        super(application);
        this.state = new MutableLiveData<>();
    }

    /**
     * Holds nothing; its only instance is the companion field.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
