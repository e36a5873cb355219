/*
 * Application subclass that registers a CallStateListener for call-state changes when the app is
 * created and unregisters it with LISTEN_NONE in onTerminate.
 */
package com.meltalio.oldphoneringtonefree;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class KlasaAplikacije extends BaseApplication {
	public TelephonyManager tm;
	public CallStateListener callStateListener;
	@Override
	public void onCreate() {
		super.onCreate();
		callStateListener = new CallStateListener();
		tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);		
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	}

}
