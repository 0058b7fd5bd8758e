package com.zenlelia.timesmusic.tamil_devotional.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.GenericOnTouchListner;
import com.zenlelia.timesmusic.tamil_devotional.MainActivity;
import com.zenlelia.timesmusic.tamil_devotional.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener
{

	public void onAudioFocusChange(int focusChange){
		
		System.out.println("Focus "+focusChange);
		TelephonyManager	telephonyManager	=	(TelephonyManager)MainActivity.cContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		
		if(WhitePhoneStateListener.iCallStateRinging ==0){
		
		switch (focusChange){

						case AudioManager.AUDIOFOCUS_GAIN:
							Log.e("InAudio", "InAudio loss gain");
							// AudioManager.AUDIOFOCUS_GAIN occurs when the app loses Audio Focus and then regains it.

							// If Audio Gain Happens, Then Music Is Resumed
							// Based on User Preference.
							
							/// First need to check weather the user has actually clicked on pause button or not
							if(!Constants.bpausebtnClicked && MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
							MainActivity.playButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis() , SystemClock.uptimeMillis()+100, MotionEvent.ACTION_DOWN, 0, 0, 0));

							break;

						case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
							Log.e("InAudio", "InAudio loss transient");
							// AudioManager.AUDIOFOCUS_LOSS_TRANSIENT occurs when the audio focus 
							// is lost for a short time.
							// Audio Should Be Paused Regardless of User Preference.
							if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying())
									MainActivity.firePuaseButtonTouch();

							break;

						case (AudioManager.AUDIOFOCUS_LOSS):
							if(GenericOnTouchListner.mediaPlayer!=null && GenericOnTouchListner.mediaPlayer.isPlaying()){
							Log.e("InAudio", "InAudio loss");
							
							 AudioManager mAudioManager = ((AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE));

								mAudioManager.abandonAudioFocus(this);
								
								if(MainActivity.isOnResume)
									MainActivity.isOnResume	=	false;
								else
									MainActivity.firePuaseButtonTouch();
							}
									
									break;
		}
		}else{
			WhitePhoneStateListener.iCallStateRinging = 0 ;
		}

	} 

}
