/*
 * Shows an about screen whose buttons share a store link through a system chooser, open store
 * pages via Utils, or close the screen with a zoom-back animation. onCreate wires the two buttons
 * and records the instance in a static field that onDestroy clears.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutApp extends Activity {
	Context con;
	Button backBtn,share;
	String imeAplikacije,idAplikacije;
	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static AboutApp mAboutApp;
    /**
     * Returns null before any onCreate has run and after the recorded instance is destroyed.
     */
    public static AboutApp getAboutApp(){
        return mAboutApp;
    }

	public void moreApps(View view){
		Utils.GoogleAllApp(con);
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Called right after super so that the custom zoom animation replaces the default
		// transition of the closing activity.
		overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		con=this;
		mAboutApp=this;

		backBtn = (Button) findViewById(R.id.backButton);
		share= (Button) findViewById(R.id.sharebtn);

		imeAplikacije = getResources().getString(R.string.app_name);


		idAplikacije = getApplicationContext().getPackageName();
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subject becomes the app name plus " android app", and the text becomes the
				// store link for this package.
				share(imeAplikacije+" android app", Utils.getGoolePlayLink(con.getPackageName()));

			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
			}
		});


	}
	@Override
	protected void onDestroy() {
		// Clears the field only when this instance is still the recorded one, so a newer instance
		// set by a later onCreate is kept.
		if (mAboutApp == this) {
			mAboutApp = null;
		}
		super.onDestroy();
	}
	public void removeAds(View view){
		Utils.openOnGoogleMarket(con, con.getPackageName());
	}
	public void share(String share, String link){

		Intent sendIntent   = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);

		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, share);

		sendIntent.putExtra(Intent.EXTRA_TEXT, link);

		startActivity(Intent.createChooser(sendIntent, "Share"));
	}

	
}
