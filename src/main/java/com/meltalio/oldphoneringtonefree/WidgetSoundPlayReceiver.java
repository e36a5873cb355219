/*
 * Plays the sound chosen by a widget broadcast, and stops it when the same sound is tapped again
 * while it is still playing. The intent's index is mapped to raw resources sound1 to soundN, where
 * N comes from a string resource. The last index played is kept in a private file, so it carries
 * over between broadcasts. On every broadcast, the shared static player in MediaPlayerClass is
 * released and replaced.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WidgetSoundPlayReceiver extends BroadcastReceiver {

	Context context;
	int prethodnoPusteni =0;

	@Override
	public void onReceive(Context thecontext, Intent intent) {

		context=thecontext;
		
		int brZvuka=intent.getIntExtra("BR_ZVUKA", 0);
			
		// A missing file reads as "", so it is seeded with -1 (nothing played yet), which lets
		// Integer.valueOf below parse it.
		if(read("prethodniZvuk").equals(""))
			write("-1", "prethodniZvuk");
		
		
		int brojZvukova=Integer.valueOf(context.getResources().getString(R.string.br_zvukova).toString());
		int[] zvuci= new int[brojZvukova];

		
		for(int i=0; i<brojZvukova; i++){
			// The index is zero-based, e.g. brZvuka 0 plays sound1.
			String nazivZvuka="sound"+(i+1);
			zvuci[i]=context.getResources().getIdentifier(nazivZvuka, "raw", context.getPackageName());
		}
		
		prethodnoPusteni=Integer.valueOf(read("prethodniZvuk").toString());
	
		
		Log.i("widgetplayer", "brZvuka= "+ Integer.toString(brZvuka));
		Log.i("widgetplayer", "prethodnoPusten= "+ Integer.toString(prethodnoPusteni));
		
		if(prethodnoPusteni!=-1){
			// The same sound is still playing, so the new player is created but never started,
			// which stops the sound.
			if (MediaPlayerClass.globalniPlayer.isPlaying() && brZvuka==prethodnoPusteni) {
				MediaPlayerClass.globalniPlayer.release();
				MediaPlayerClass.globalniPlayer=MediaPlayer.create(context, zvuci[brZvuka]);
				write(Integer.toString(brZvuka), "prethodniZvuk");
				Log.i("widgetplayer", "prekini trenutni");
			}
			else{
				MediaPlayerClass.globalniPlayer.release();
				MediaPlayerClass.globalniPlayer=MediaPlayer.create(context, zvuci[brZvuka]);
				write(Integer.toString(brZvuka), "prethodniZvuk");
				MediaPlayerClass.globalniPlayer.start();
				Log.i("widgetplayer", "prekini trenutni pusti sledeci");
			}
		}
		else{
				MediaPlayerClass.globalniPlayer.release();
				MediaPlayerClass.globalniPlayer=MediaPlayer.create(context, zvuci[brZvuka]);
				MediaPlayerClass.globalniPlayer.start();
				write(Integer.toString(brZvuka), "prethodniZvuk");
				Log.i("widgetplayer", "pusti trenutni");

		}
				
		
	}
	
	


	/**
	 * Reads the whole file into a buffer sized by available(), and returns "" if the file is
	 * missing or the read fails.
	 */
	public String read(String fileName) { //reading from file
		String tekst = "";
		try {
			FileInputStream fis = context.openFileInput(fileName);
			int velicina = fis.available();
			byte[] baferAktivne = new byte[velicina];
			while (fis.read(baferAktivne) != -1) {
			}
			fis.close();
			String txt = new String(baferAktivne);
			tekst += txt;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tekst;
	}

	public void write(String aktivan, String fileName) {
		try {
			// MODE_PRIVATE replaces the previous contents, so the file only ever holds the latest
			// index.
			FileOutputStream fos = context.openFileOutput(fileName,
					context.MODE_PRIVATE);
			fos.write(aktivan.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
