/*
 * Shows a list of bundled sounds, plays or pauses one when its row is tapped, and offers a volume
 * bar, share, about, more-apps and buy actions, plus a banner ad that is only loaded when a
 * network is connected. onCreate builds parallel arrays indexed by row position: names, icons,
 * normal and pressed backgrounds, and raw sound ids. The inner adapter reads these arrays.
 * ringtone swaps entries in the background array and calls notifyDataSetChanged, so the playing
 * row is drawn highlighted. A single MediaPlayer field is replaced on each fresh start and
 * released in onDestroy, and the navigation actions first call ringtone(current) while playing,
 * which pauses it. The seek bar writes the music stream volume and is resynced from the system on
 * key presses and focus changes.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;

public class GlavnaActivity extends Activity  {
	/**
	 * Feeds the list from the activity's parallel arrays; the row count comes from number_of_song,
	 * so the name and image arrays must hold at least that many entries.
	 */
	private class AccessoriesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return number_of_song;
		}

		@Override
		public String getItem(int position) {
			return soundarray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a holder with the three views is built only when a row is
			// inflated, and later fetched from the tag, so findViewById runs once per row view.
			AccessoriesViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.accessories_item, parent, false);
				holder = new AccessoriesViewHolder();

				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.slika = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.pozadinskaSlika = (ImageView) convertView.findViewById(R.id.imageView2);

				// The buy button gets the shared listener only at inflation; that listener finds
				// its row at click time, so recycled rows need no rebinding.
				final Button btnBuy = (Button) convertView.findViewById(R.id.btn_buy);
				btnBuy.setOnClickListener(mBuyButtonClickListener);

				convertView.setTag(holder);
			} else {
				holder = (AccessoriesViewHolder) convertView.getTag();
			}

			holder.content.setText(soundarray[position]);
			holder.slika.setImageResource(slike[position]);
			// The background comes from pozadinskeSlikeNormal, which ringtone rewrites to mark the
			// playing row.
			holder.pozadinskaSlika.setImageResource(pozadinskeSlikeNormal[position]);

			return convertView;
		}
	}

	private static class AccessoriesViewHolder {

		public TextView content;

		public ImageView pozadinskaSlika;

		public ImageView slika;

	}

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at the instance being
	 * destroyed, so a newer instance's reference survives an older one's teardown.
	 */
	public static GlavnaActivity mGlavnaActivity;

	/**
	 * Returns the instance most recently created in onCreate, until onDestroy clears it.
	 */
	public static GlavnaActivity getGlavnaActivity() {
		return mGlavnaActivity;
	}

	private boolean disclamer = true;

	Button exit;
	Activity instances = null;
	Button more;

	String packageId;

	Button rate;

	public void aboutApp(View v){
		// ringtone(current) while playing takes the pause branch, so the sound stops before the
		// about screen opens.
		if (player!= null && player.isPlaying()) {
			ringtone(current);
		}
		
		startActivity(new Intent(getApplicationContext(), AboutApp.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/** Provides access to the system volume */
	private AudioManager leftAm;
	private boolean allowedPreview =true;
	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; returns false when
	 * the service or the array is null or when none is connected.
	 */
	private boolean checkOnline() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {
			NetworkInfo[] netInfo = connec.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void moreApps(View v){
		if (player!= null && player.isPlaying()) {
			ringtone(current);
		}
		
		Utils.GoogleAllApp(con);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sound);
		mGlavnaActivity = this;
		con=this ;
		adviewload = (LinearLayout) findViewById(R.id.adView);
		// When offline at creation, the ad container is hidden and no AdView is made, which leaves
		// adView null; onDestroy checks for that.
		if (checkOnline() == false) {
			adviewload.setVisibility(View.GONE);
		} else {
			adView = new AdView(this);
			adView.setAdSize(AD_SIZE);
			adView.setAdUnitId(MY_AD_UNIT_ID);
			localAdRequest = new AdRequest.Builder().build();
			adView.loadAd(localAdRequest);
			adviewload.addView(adView);
			if (checkOnline() == true) {
				adviewload.setVisibility(View.VISIBLE);
			} else {
				adviewload.setVisibility(View.GONE);
			}
		}
		lv = (ListView) findViewById(R.id.lv);			
		soundarray = getResources().getStringArray(R.array.sound_names);
		leftAm = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = leftAm.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		int currentVolume = leftAm.getStreamVolume( AudioManager.STREAM_MUSIC );
		volControl = (SeekBar)findViewById(R.id.volumebar);
		// The bar's range is 0 to the stream maximum, so each position is one volume step; for
		// example, a maximum of 15 gives 16 positions.
		volControl.setMax(maxVolume);
		volControl.setProgress(currentVolume);

		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Flag 0 changes the volume without showing the system volume panel. This also
				// runs when code calls setProgress to resync, which writes back the value just
				// read from the system.
				leftAm.setStreamVolume( AudioManager.STREAM_MUSIC,progress, 0); 
			}

		});
		
		// The row count is a string resource parsed as an integer; a non-numeric value throws
		// NumberFormatException here.
		number_of_song = Integer.valueOf(getResources().getString(R.string.br_zvukova).toString());

		tf = Typeface.createFromAsset(getAssets(),
				"fonts/kingthings.ttf");
		TextView mt = (TextView) findViewById(R.id.title);
		mt.setSelected(true);
		share = (Button) findViewById(R.id.sharebtn);
		imeAplikacije = getResources().getString(R.string.app_name);
		idAplikacije = getApplicationContext().getPackageName();
		disclamer = true;
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(imeAplikacije+" android app", Utils.getGoolePlayLink(con.getPackageName()));

			}
		});
		// All four arrays are sized by number_of_song but filled by index over soundarray, so the
		// names array must not be longer than that count.
		slike = new int[ number_of_song];
		pozadinskeSlikeNormal = new int[number_of_song];
		pozadinskeSlikeActive = new int[number_of_song];
		sounds =  new int[number_of_song];
		for(int i=0; i< soundarray.length;i++){
			// Every row starts with the same normal icon and background, and all rows share one
			// pressed background.
			slike[i]=getResources().getIdentifier("widget_normal", "drawable",
					getPackageName());
			pozadinskeSlikeNormal[i] = slike[i];
			pozadinskeSlikeActive[i] = getResources().getIdentifier("widget_pressed", "drawable",
					getPackageName());
			// Raw sounds are looked up by name with a one-based suffix: row 0 plays sound1 and row
			// 4 plays sound5.
			sounds[i] = getResources().getIdentifier("sound"+(i+1),
					"raw", getPackageName());
		}

		mAdapter = new AccessoriesAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ringtone(position);	
			}


		});
	}

	private View.OnClickListener mBuyButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view is the row's button, so getPositionForView maps it back to its list
			// position.
			int position = lv.getPositionForView(v);

			if ((player != null) ) {
				if(player.isPlaying()){
					ringtone(current);
				}
			}

			Intent showDetail = new Intent(getApplicationContext(),SingleSound.class);
			// The position travels as a string extra under the key "position", not as an int.
			showDetail.putExtra("position", Integer.toString(position) );
			startActivity(showDetail);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};

	@Override
	protected void onDestroy() {

		allowedPreview =false;
		instances = null;

		// Pausing through ringtone first resets the row background; the player is then released
		// and nulled so no later call touches the freed instance.
		if ((player != null) ) {
			if(player.isPlaying()){
				ringtone(current);
			}
			player.release();
			player = null;
		}
		if (adView != null) {
			adView.destroy();
		}
		if (mGlavnaActivity == this) {
			mGlavnaActivity = null;
		}
		super.onDestroy();
	}


	/**
	 * Any key press resyncs the seek bar with the current music volume, so volume changes made by
	 * hardware keys show on the bar.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int mgetVolume = leftAm.getStreamVolume( AudioManager.STREAM_MUSIC );
		volControl.setProgress(mgetVolume);
		return super.onKeyDown(keyCode, event);
	}




	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Resyncing on focus changes covers volume changed while another window had focus.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		int mgetVolume = leftAm.getStreamVolume( AudioManager.STREAM_MUSIC );
		volControl.setProgress(mgetVolume);
		super.onWindowFocusChanged(hasFocus);
	}

	public void removeAds(View v){
		Utils.openOnGoogleMarket(con, con.getPackageName());
	}

	/**
	 * Sends plain text through the system chooser, with message as the subject and url as the
	 * body.
	 */
	public void share(String message, String url) 
	{ 
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain"); 
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, message); 
		intent.putExtra(android.content.Intent.EXTRA_TEXT, url); 
		startActivity(Intent.createChooser(intent, "Share")); 
	} 

	private  AdView adView;

	private AccessoriesAdapter mAdapter;


	private  final AdSize AD_SIZE = AdSize.SMART_BANNER;

	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private boolean prviKlikNaBack=true;

	private boolean pozvanOglazNaIzlazu = false;

	private int prethodna=0;

	private int current=0 ;
	private ListView lv;

	private int[] pozadinskeSlikeActive;
	private int[] pozadinskeSlikeNormal;
	private int[] slike;
	private int[] sounds;
	private int number_of_song;

	private String[] soundarray;

	public Typeface tf;

	public Button share;

	String imeAplikacije;

	private int helpfulPozicija;

	private Uri newUri;

	private int helpful;

	private boolean[] mStarStates;

	private OutputStream output;

	private MediaPlayer player;

	String idAplikacije;

	/**
	 * Toggles playback for a row and keeps pozadinskeSlikeNormal in step. With no player, the row
	 * is highlighted and a player is started. Tapping the current row while it plays pauses it and
	 * unhighlights it. Tapping it while paused releases and recreates the player, so it restarts
	 * from the beginning instead of resuming. Tapping another row unhighlights current, highlights
	 * the new row and replaces the player. Example: with row 2 playing, tapping row 5 makes row 2
	 * normal and row 5 pressed, and sets current to 5.
	 */
	private void ringtone(int position) {
		if ((player != null) ) {

			if (current == position) {
				if (player.isPlaying()) {
					player.pause();
					pozadinskeSlikeNormal[position] = getResources().getIdentifier("widget_normal", "drawable",
							getPackageName());
					mAdapter.notifyDataSetChanged();
				} else {
					pozadinskeSlikeNormal[position] = pozadinskeSlikeActive[position];
					mAdapter.notifyDataSetChanged();
					player.release();
					player = MediaPlayer.create(getBaseContext(),
							sounds[position]);
					player.start();
					current = position;
				}
			} else {
				pozadinskeSlikeNormal[current] = getResources().getIdentifier("widget_normal", "drawable",
						getPackageName());
				pozadinskeSlikeNormal[position] = pozadinskeSlikeActive[position];
				mAdapter.notifyDataSetChanged();

				player.release();
				player = MediaPlayer.create(getBaseContext(),
						sounds[position]);
				player.start();
				current = position;
			}
			// The listener is set on whichever player is now held, because a newly created player
			// has none.
			player.setOnCompletionListener(completeListener);
		} else {
			pozadinskeSlikeNormal[position] = pozadinskeSlikeActive[position];
			mAdapter.notifyDataSetChanged();

			player = MediaPlayer.create(getBaseContext(), sounds[position]);
			player.start();
			current = position;
			player.setOnCompletionListener(completeListener);
		}
	}
	/**
	 * When a sound ends, only the row at current is unhighlighted. The player stays held, so the
	 * next tap on that row takes the not-playing branch and restarts it.
	 */
	MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			pozadinskeSlikeNormal[current] = getResources().getIdentifier("widget_normal", "drawable", getPackageName());
			mAdapter.notifyDataSetChanged();
		}
	};
	String authorId;
	private SeekBar volControl;
	int adloadvalue;
	LinearLayout adviewload;
	@SuppressWarnings("deprecation")
	AdRequest localAdRequest;
	/**
	 * Assigned this activity in onCreate and passed to the Utils helpers and the share link.
	 */
	Context con;

}
