/*
 * Stops the shared media player when an incoming call starts ringing; every other call state is
 * ignored.
 */
package com.meltalio.oldphoneringtonefree;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				MediaPlayerClass.globalniPlayer.stop();
				// Incoming call is ringing.
				break;
			default:
				break;
		}
	}
}
