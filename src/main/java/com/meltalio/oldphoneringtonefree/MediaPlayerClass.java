/*
 * Holds one process-wide MediaPlayer, created when this class first loads.
 */
package com.meltalio.oldphoneringtonefree;

import android.media.MediaPlayer;

public class MediaPlayerClass {
	public static MediaPlayer globalniPlayer = new MediaPlayer();
}
