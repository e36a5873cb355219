/*
 * Shows a splash screen, asks for cookie consent on the first EU run, then loads an interstitial
 * and moves to GlavnaActivity. Offline, it waits 3 s and moves on. Online, the ad listener drives
 * navigation: a loaded ad is shown after 3 s, and a failure or the ad closing moves on. Leaving
 * sets the AD preference to 1 and ratecount to 0, which SingleSound reads to allow one
 * interstitial and to restart its rating counter.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash extends Activity {

	Context mContext;
	
	private InterstitialAd interstitial;
    AdRequest interstitialadRequest; 
    /**
     * Delay in milliseconds, used both before showing a loaded ad and before leaving when offline.
     */
    private final int SPLASH_DISPLAY_LENGHT = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.prvi);
		mContext = this;
		// Ads load only after consent is given or when none is needed; cancelling the dialog
		// closes the screen without loading them.
		if(isConsentNeeded(mContext)) {
			showCookieDialog();
		}else{
			callAds();
		}
	}
	/**
	 * Waits the splash length after the ad loads, then shows it if it is still loaded; closing it
	 * reaches gotoNextActivity through the listener.
	 */
	public void displayInterstitial() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitial.isLoaded()) {

					interstitial.show();
				}
			}                                
		}, SPLASH_DISPLAY_LENGHT);
	
	}
	
	/**
	 * isOnline is checked again here; when online, the listener is detached and the ad dropped, so
	 * its callbacks no longer reach this screen.
	 */
	private void gotoNextActivity(){
		if(isOnline()){ 
			interstitial.setAdListener(null);
	        interstitial = null;
		}
		// AD=1 lets SingleSound show one interstitial, and ratecount=0 makes its next exit
		// eligible for the rating prompt.
		PreferenceDataCollector.writeInteger(mContext, "AD", 1, "SETTING");
		PreferenceDataCollector.writeInteger(mContext, "ratecount", 0, "userRate");
    	Intent mainIntent = new Intent(Splash.this,GlavnaActivity.class);
    	Splash.this.startActivity(mainIntent);
    	Splash.this.finish();
		
	}   
    /**
     * Consent is needed only while isFirstRun is still true (its default) and EuropeanUserChecker
     * reports an EU user.
     */
    protected static  boolean isConsentNeeded(Context context){
        SharedPreferences preferences = context.getSharedPreferences("CookiesConsent", Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirstRun", true) && EuropeanUserChecker.isEU(context);
    }

    /**
     * Stores consent so later launches skip the dialog, then starts the ads.
     */
    protected void policyAccepted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CookiesConsent", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isFirstRun", false).apply();
        callAds();
    }
    
    protected void showCookieDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The later setCancelable(true) overrides the earlier false. Back or a tap outside declines
        // without consent and closes the app; the next launch asks again.
        AlertDialog welcomeAlert = builder.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setMessage(R.string.dialogContent)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        policyAccepted(mContext);
                      
                    }
                })
                .create();
        welcomeAlert.show();
        //Make the textview clickable. Must be called after show()
        ((TextView) welcomeAlert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Starts loading before choosing a path. Offline, it leaves after the splash delay; online,
     * the listener set here decides when to leave.
     */
    protected void callAds(){
    	TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE));
	    String device_id = telephonyManager.getDeviceId();
	    interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialadRequest = new AdRequest.Builder().addTestDevice(device_id).build();
		interstitial.loadAd(interstitialadRequest);
		if(!isOnline()){
			new Handler().postDelayed(new Runnable() {	 
	            @Override
	            public void run() {
	            	gotoNextActivity();
	            }	             
	        }, SPLASH_DISPLAY_LENGHT);
	        
		}else{
	    	  interstitial.setAdListener(new AdListener() {
		            public void onAdLoaded() {
		            	displayInterstitial();
		            } 
		            public void onAdFailedToLoad(int errorcode){
		            	gotoNextActivity();
		            }
		            
		            public void onAdClosed() {
		            	gotoNextActivity();
		              }
		     }); 
	      }
        
    }
    public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null) {
			NetworkInfo[] ninfo = cm.getAllNetworkInfo();
			
			if (ninfo != null) {
				for (int i = 0; i < ninfo.length; i++) {
					if (ninfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
