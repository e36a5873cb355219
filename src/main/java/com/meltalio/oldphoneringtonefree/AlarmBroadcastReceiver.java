/*
 * Plays one numbered raw sound when the broadcast arrives, replacing whatever the shared player
 * held. The number of sounds comes from a string resource, and the intent's position extra picks
 * the sound, defaulting to the first.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		int k;
    	int br__zvukovaINT;
    	int pozicija=intent.getIntExtra("position", 0);
    	
    	String br__zvukova=context.getResources().getString(R.string.br_zvukova);
    	br__zvukovaINT=Integer.valueOf(br__zvukova.toString());

    	int[] ZvukovnePromenljive = new int[br__zvukovaINT];
    	for(k=0;k<br__zvukovaINT;k++){
			// Resource names are one-based: index 0 maps to sound1, so position 2 plays sound3.
			int stringID=k+1;
			String promenPlay="sound"+stringID;

			ZvukovnePromenljive[k]=context.getResources().getIdentifier(promenPlay, "raw",
					context.getPackageName());
		}
		// The old player is released before the field is reassigned, so its native resources are
		// freed.
		MediaPlayerClass.globalniPlayer.release();
		MediaPlayerClass.globalniPlayer= MediaPlayer.create(context, ZvukovnePromenljive[pozicija]);
        MediaPlayerClass.globalniPlayer.start();

    }

}
