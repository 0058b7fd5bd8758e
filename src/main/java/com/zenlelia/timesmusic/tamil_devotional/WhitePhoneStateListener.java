/*
 * When the phone starts ringing, sets the static flag iCallStateRinging to 1 and, if the shared
 * media player is playing, pauses it through MainActivity.firePuaseButtonTouch.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class WhitePhoneStateListener extends PhoneStateListener {

	public static int iCallStateRinging;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			iCallStateRinging = 1;
			if (GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying())
				MainActivity.firePuaseButtonTouch();
		}
	}
}
