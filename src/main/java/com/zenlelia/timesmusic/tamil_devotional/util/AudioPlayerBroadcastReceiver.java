/*
 * Routes broadcast actions from notifications, alarms, the system and other parts of the app to
 * playback controls, activity launches and background services. When the main activity's static
 * context is unset or the app has exited, the notification actions relaunch the app through a
 * splash activity with extras and return; otherwise the action is compared against each handler in
 * turn. Handlers share state through static fields of MainActivity, Constants and
 * GenericOnTouchListner. Network work runs on new threads, and results that touch the UI or shared
 * lists are handed back through a Handler or a main-looper post.
 */
package com.zenlelia.timesmusic.tamil_devotional.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zenlelia.timesmusic.tamil_devotional.CommonMethods;
import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.GenericOnTouchListner;
import com.zenlelia.timesmusic.tamil_devotional.MainActivity;
import com.zenlelia.timesmusic.tamil_devotional.SplashActivity;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.services.DownloadServices8;
import com.zenlelia.timesmusic.tamil_devotional.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class receives Broadcast Intent.
 */
public class AudioPlayerBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Timestamps in epoch milliseconds that throttle the error alerts and the handlers at the end
	 * of onReceive; lLastTime stays 0 until the first alert check has run.
	 */
	private		long			lCurrentTime				= 0,
								lLastTime					= 0;
	/**
	 * Set on every onReceive so the anonymous threads and the RELOAD handler can still reach a
	 * context after onReceive returns.
	 */
	private		Context			cContext;
	private		String			strItem;
	private		String[][]		data;

    /**
     * Broadcast Receiver, As The Name Suggest Receives Intent and Gets Various Actions Using The Intent.
     * 
     * @param context Context of The Callee
     * @param intent Intent with Which This Method Has Been Called
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Get Action of The Intent
    	String 	action 			= intent.getAction();
    	this.cContext 	= context;
    	
    	Log.e("I m in Action", intent.getAction());
    	Log.e("I m in App Exited", MainActivity.appExited?"true":"false");
    	// A broadcast with no action is dropped here.
    	if(action!=null){
    		Log.e("In play song", "In play song"+action);
        	Log.e("In play song", "In play song"+intent.getExtras());
    	}
    	else
    		return;
    	// With no dirty program entries left, a RELOAD only cancels the alarm and nothing else in
    	// this method runs; a RELOAD that still has entries falls into the else branch and reaches
    	// the reload loop further down.
    	if(Constants.arrDirtyProgramList.size()==0 && action.equalsIgnoreCase(Constants.RELOAD))
    	{
    		MainActivity.cancelAlarm();
    	}
    	else
    	{
    		// cContext is the field just set from context, so it is null only when context was; in
    		// practice this branch depends on MainActivity's static context or its appExited flag.
    		if(MainActivity.cContext==null 
    				|| cContext==null
    				|| (MainActivity.cContext!=null && MainActivity.appExited ))
        	{
        		Log.e("I m in null context", "I m in null context ok");
        		// The song details array is passed on unchanged, and "fromNotification" marks
        		// where the launch came from.
        		if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY_NOTIFICATION"))
        		{
        			Log.e("I m in play noti", "I m in play noti ok");
        			Bundle		b		= intent.getExtras();
        			Intent		i		= new Intent();
        			
        			i.setClassName("com.zenlelia.timesmusic.tamil_devotional", "com.zenlelia.timesmusic.tamil_devotional.MainSplash");
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			i.putExtra("noti_songDetails", b.getStringArray("noti_songDetails"));
        			i.putExtra("fromNotification", "1");
        			
        			cContext.startActivity(i);
        			
        			return;
        		}
        		// Passes the album item id to the splash activity along with a marker extra.
        		if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_OPEN_ALBUM"))
        		{
        			Bundle		b		= intent.getExtras();
        			Log.e("com.zenlelia.timesmusic.tamil_devotional", "I m in display album noti ok");
        			Intent		i		= new Intent();
        			
        			i.setClassName("com.zenlelia.timesmusic.tamil_devotional", "com.zenlelia.timesmusic.tamil_devotional.SplashActivity");
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			i.putExtra("noti_item_id", b.getString("noti_item_id"));
        			i.putExtra("fromAlbumNotification", "1");
        			
        			cContext.startActivity(i);
        			
        			return;
        		}
        		if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_UPGRADE"))
        		{
        			Intent intent1 = new Intent(cContext, SplashActivity.class);
        			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent1.putExtra("upgrade", "upgrade");
        			cContext.startActivity(intent1);
        			return;
        		}
        		// Returns whether or not "from" matches, so in this state the action never reaches
        		// the later SONGINFONOTI handler. A null song_url is replaced by an empty string
        		// so the extra is always set.
        		if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY_SONGINFONOTI"))
        		{
        			Log.e("In play song", "In play song");
        			String strFrom = intent.getStringExtra("from");
        			String strSongUrl = intent.getStringExtra("song_url");
        			Log.e("In play song", "Song url "+strSongUrl+" From "+strFrom);
        			if(strSongUrl==null)
        				strSongUrl = "";
        			if(strFrom!=null && strFrom.equalsIgnoreCase("songInfoNotification"))
        			{
        				Intent intent1 = new Intent(cContext, SplashActivity.class);
	        			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			intent1.putExtra("from1", strFrom);
	        			intent1.putExtra("song_url", strSongUrl);
	        			cContext.startActivity(intent1);
        			}
        			return;
        		}
        	}
        	
        	//handling play/pause commands sent to the music service
        	if(!(context.getApplicationInfo().packageName.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional")))
        	{
				if (action.equalsIgnoreCase("com.android.music.musicservicecommand")) 
				{
					String 		strCommand 		= intent.getStringExtra("command");
					if (strCommand != null) 
					{
						if (strCommand.equalsIgnoreCase("pause"))
							MainActivity.firePuaseButtonTouch();
						
						if (strCommand.equalsIgnoreCase("play"))
							MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);
					}
				}
        	}
        	
        	if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) 
            {
                System.out.println("You are in boot completed");
                Log.e("In boot completed", "In boot completed");
                Intent 		serviceLauncher 	= new Intent(context, NotifyService.class);
                context.startService(serviceLauncher);
            }
        	
        	// Starts the download service with the "downloadNextSong" extra on a new thread.
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.START_DOWNLOAD_SERVICE"))
        	{
        		Log.e("Download Service", "Download Service");
        		new Thread(new Runnable(){
		    												public void run(){
		    													Intent			intent 	= new Intent(cContext, DownloadServices8.class);
		    													intent.putExtra("downloadNextSong", "downloadNext");
		    													cContext.startService(intent);
		    												}
        												}).start();
        		
        		// On one manufacturer's devices, sets a one-shot RTC alarm 100000 ms (100 s) ahead
        		// that sends this same action back to this receiver, so each delivery schedules
        		// the next and the service is restarted about every 100 s. FLAG_CANCEL_CURRENT
        		// with request code 0 replaces any earlier pending intent, so only one such alarm
        		// is outstanding.
        		if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
        		{
	        		AlarmManager		alarmMgr		= (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
	        		Intent				startIntent		= new Intent(cContext, AudioPlayerBroadcastReceiver.class);

	        		startIntent.setAction("com.zenlelia.timesmusic.tamil_devotional.START_DOWNLOAD_SERVICE");
	        		PendingIntent 		piLaunchSong 	= PendingIntent.getBroadcast(cContext, 
	 																				 0, 
	 																				 startIntent, 
	 																				PendingIntent.FLAG_CANCEL_CURRENT);
	        		alarmMgr.set(AlarmManager.RTC,
  							 System.currentTimeMillis()+100000, 
  							 piLaunchSong);
        		}
        	}
        	
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.START_NOTIFY_SERVICE"))
        	{
        		Log.e("Notify Service", "Notify Service");
        		new Thread(new Runnable(){
													public void run(){
														Intent			notifyIntent 	= new Intent(cContext, NotifyService.class);
														cContext.startService(notifyIntent);
													}
												}).start();
        		// Same self-rescheduling 100 s loop as the download branch, for the notify service
        		// action.
        		if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
        		{
	        		AlarmManager		alarmMgr		= (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
	        		
	        		Intent				startIntent		= new Intent(cContext, AudioPlayerBroadcastReceiver.class);
	        		startIntent.setAction("com.zenlelia.timesmusic.tamil_devotional.START_NOTIFY_SERVICE");
	        		PendingIntent 		pendingNotify 		= PendingIntent.getBroadcast(cContext, 
	 																				 0, 
	 																				 startIntent, 
	 																				PendingIntent.FLAG_CANCEL_CURRENT);
	        		alarmMgr.set(AlarmManager.RTC,
	  							 System.currentTimeMillis()+100000, 
	  							 pendingNotify);
        		}
        	}
        		
        	// Nothing happens without a notification helper; playback is paused before the
        	// notification is cleared and the flag reset.
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.CLOSENOTI"))
        		if(MainActivity.mNotificationHelper!=null)
        		{
        			MainActivity.firePuaseButtonTouch();
        			MainActivity.mNotificationHelper.clearNotification();
        			Constants.bIsSongNoti = false;
        		}
        	
        	if(action.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL))
        	{
        		if (GenericOnTouchListner.mediaPlayer != null){
                	if(GenericOnTouchListner.mediaPlayer.isPlaying()){
                		 MainActivity.firePuaseButtonTouch();
                	}
                }
                
        	}
        	
        	// Plays only when the broadcast came from the download notification; song details are
        	// looked up by URL, and playback is skipped when the main activity has no context.
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY"))
        	{
        		String	strFrom								=	intent.getStringExtra("from");
        		if(strFrom!=null && strFrom.equalsIgnoreCase("downloadNotification"))
        		{
        			String	strUrl								=	intent.getStringExtra("song_url");
        			String	[]	data							=	CommonMethods.getSongDetails(strUrl, context);
        			if(MainActivity.cContext!=null)
        				MainActivity.PlaySong(data);
        			
        		}
        	}
        	
        	// This if/else decides the rest of the method: a SONGINFONOTI action only brings the
        	// main activity forward and opens the player drawer (when a media player exists), and
        	// every later handler sits in the else branch, so it never runs for this action.
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY_SONGINFONOTI"))
        	{
        		String	strFrom								=	intent.getStringExtra("from");
        		if(strFrom!=null && strFrom.equalsIgnoreCase("songInfoNotification"))
        		{
        			String	strSongUrl							=	intent.getStringExtra("song_url");
        			if(GenericOnTouchListner.mediaPlayer!=null)
					{
						Intent intentMainOfNoti 					= 	new Intent(MainActivity.cContext,MainActivity.class);
						MainActivity.cContext.startActivity(intentMainOfNoti);
						MainActivity.mainPlayerDrawer.open();
					}
        		}
        	}
        	else
        	{
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_LOUNGE_PLAY_SONG"))
        	{
        		ReemParser						parser				= new ReemParser();
        		
        		// A broadcast without a "grid" extra ends the method here, skipping every later
        		// handler.
        		if(intent ==null || intent.getStringExtra("grid")==null)
        			return;

        		// the gateway is asked on a thread of its own, and the song plays on the main thread
        		new Thread(new Runnable(){ public void run(){
        		// The gateway request and saveSongs run off the main thread, with the grid value
        		// URL-encoded into the query. Only the first saved row is played, posted to the
        		// main looper because PlaySong touches the UI; a null result plays nothing.
        		ArrayList<String[][]> arrItemRecord						= parser.getPlainRecord("http://203.0.113.10:8080/Gateway/GatewayServlet?RS=BRTimes&RId=GETTRACKWITHGRID&m::p3="+Uri.encode(intent.getStringExtra("grid")), context);
        		final String 					strSongDetails[][]	= parser.saveSongs(arrItemRecord,"banner",context);
                if(strSongDetails!=null)
                	new Handler(Looper.getMainLooper()).post(new Runnable(){ public void run(){
                	MainActivity.PlaySong(strSongDetails[0]);
                	}});
        		}}).start();
        	}
           	// Plays the details carried in the extras and opens the player drawer; a missing
           	// bundle or array does nothing.
           	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY_NOTIFICATION"))
        	{
		    	Bundle			b					= 	intent.getExtras();
		    	
		    	if(b!=null)
		    	{
		    		String []		arrSongDetails  	= 	b.getStringArray("noti_songDetails");
		        	if(arrSongDetails!=null)
		        	{
					    MainActivity.PlaySong(arrSongDetails);
					    
					    MainActivity.mainPlayerDrawer.open();
		        	}
		    	}
		    	
            }
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_OPEN_ALBUM"))
        	{
        			String	 noti_item_id					=	intent.getStringExtra("noti_item_id");
	        		
        			if(noti_item_id!=null)
    					MainActivity.LaunchHomeFragAlbumSong(noti_item_id);
            }
        	
        	// Starts the app update from the base URL joined with the apk name.
        	if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.ACTION_UPGRADE"))
        	{
        		CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName,MainActivity.cContext);
        	}
        	
        	   if(action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
        	   {
        		   System.out.println("PHONE LOCK");
        	   }
        	   if(action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
        	   {
        		   System.out.println("PHONE UNLOCK");
        	   }

        	   //playback controls (previous, play/pause, next)
        	   if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.PREVIOUS"))
        	   {
        		   // Skips to the previous song only when the YouTube view exists and is hidden,
        		   // then rebuilds the song notification so it shows the new track.
        		   if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
     			   {
        			   GenericOnTouchListner.playPreviousSong(GenericOnTouchListner.view);
        			   CommonMethods.createSongInfoNotification();
	        		 }
        	   }
        	
        	   // Toggles playback: a playing player is paused directly, a stopped one goes through
        	   // the play button's handler. Both paths require the YouTube view to exist and be
        	   // hidden, and the notification is rebuilt so its controls match the new state.
        	   if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.PAUSE") && GenericOnTouchListner.mediaPlayer != null)
               {
        		  if(GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
        		{
        			  GenericOnTouchListner.mediaPlayer.pause();
        			  CommonMethods.createSongInfoNotification();
        		}
        		  else if (!GenericOnTouchListner.mediaPlayer.isPlaying() && MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
        		{

					GenericOnTouchListner.playButtonClick(MainActivity.playButton);
					CommonMethods.createSongInfoNotification();
        		}

               }
             // Advances with argument 1 under the same YouTube-view condition as PREVIOUS.
             if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.NEXT"))
             {
        		 
	        	if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
	 			{
	        		GenericOnTouchListner.playNextSong(1);
	        		CommonMethods.createSongInfoNotification();
	 			}
             }
             if(action.equalsIgnoreCase(Constants.RELOAD))
             {
            	// A Handler built without a looper binds to the looper of the thread running
            	// onReceive, so handleMessage runs there and the worker threads never change the
            	// Constants lists themselves.
            	final Handler	handler				= new Handler(){
            															public void handleMessage(Message msg) {
            																
            																// arg1 of 1 marks a loaded result; a null list or no
            																// network leaves the entry in the dirty list for a
            																// later RELOAD.
            																if(msg.arg1==1)
            																{
            																	if(msg.obj!=null && Utilities.isNetworkAvailable(cContext))
            																	{
            																		// The size check guards set(). Example: entry
            																		// "3,album,42" gives arg2 3, so its list replaces
            																		// index 3 when the program list has at least 4
            																		// entries, and then "3,album,42" is removed from the
            																		// dirty list.
            																		if(Constants.astrProgramListSong.size()>msg.arg2)
            																			Constants.astrProgramListSong.set(msg.arg2, (String[][])msg.obj);
            																		
            																		// remove the item this message was loaded for
            																		int	indexInDirtyList	=	Constants.arrDirtyProgramList.indexOf(msg.getData().getString("item"));
            																		
            																		// indexOf gives -1 when the entry is already gone,
            																		// in which case nothing is removed.
            																		if(indexInDirtyList!=-1 && indexInDirtyList<Constants.arrDirtyProgramList.size())
            																			Constants.arrDirtyProgramList.remove(indexInDirtyList);
            																	}
            																}           															
            															}
            														  };
		            // Each entry is a comma-separated "index,type,programId"; fields 1 and 2 are
		            // read here, so an entry with fewer than three fields throws on this thread.
		            for(final String	dfIter:Constants.arrDirtyProgramList)
		            {
		            	strItem								=	dfIter;
		            	
		            	final String []	arr					=	dfIter.split(",");
		            	
		            	final String	strListItemType		=	arr[1];
		            	final String	strProgramid		=	arr[2];
		            	new Thread(new Runnable(){
													public void run(){
														
														// The index is parsed inside the worker thread, so a
														// non-numeric first field throws there instead of in
														// onReceive.
														int							iCurrent				=	Integer.parseInt(arr[0]);
														String[][]					listItem				=	new ReemParser().getListItems(strListItemType, strProgramid,cContext);
														Message						message					=	new Message();
														message.obj															=	listItem;
														message.arg1														=	1;
														message.arg2														=	iCurrent;
														Bundle						itemData				=	new Bundle();
														itemData.putString("item", dfIter);
														message.setData(itemData);
														handler.sendMessage(message);
													}}).start();
		            }
             }
             lCurrentTime = new Date().getTime();
             // The first time through, lLastTime is 0, so the difference is the full epoch time
             // and this block runs; the alert check then sets lLastTime, and later broadcasts to
             // this instance enter only when more than 5000 ms have passed. Example: stamp 10000,
             // a broadcast at 13000 gives 3000 and skips the block, including CLEARNOTI; one at
             // 16000 gives 6000 and runs it.
             if(lCurrentTime-lLastTime>5000)
             {
            	 // Because lLastTime is set inside this branch, the error alerts are shown at most
            	 // once per receiver instance, each also gated by ERR_MSG_SHOWN.
            	 if(lLastTime==0)
            	 {
            			if(action.equalsIgnoreCase(Constants.ERR_TIMEOUT) && !Constants.ERR_MSG_SHOWN)
            				CommonMethods.openConnetionTimeoutAlert(context);
            			if(action.equalsIgnoreCase(Constants.ERR_SERVER) && !Constants.ERR_MSG_SHOWN)
            				if(context!=null)
            				CommonMethods.openInternalServerAlert(context);
            			if(action.equalsIgnoreCase(Constants.ERR_NETWORK) && !Constants.ERR_MSG_SHOWN)
            				CommonMethods.openNetworkAlert(context);
            		 lLastTime = new Date().getTime();
            	 }
            	 
            	 if (action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.REG_CONNECTIVITY")) 
        		 {
        			String strFrom = intent.getStringExtra("from");
        		 }
        	   	
        	   if(action.equalsIgnoreCase("com.zenlelia.timesmusic.tamil_devotional.CLEARNOTI"))
        	   {
        		   // Clearing happens only when the main activity has no context.
        		   if(MainActivity.cContext==null)
        		   {
        			   	AlarmManager 	am 				= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    					Intent 			sintent 		= new Intent(context, AudioPlayerBroadcastReceiver.class);
    					sintent.setAction("com.zenlelia.timesmusic.tamil_devotional.CLEARNOTI");
						// Builds a PendingIntent equal to the one the alarm was set with (same
						// receiver, action and request code 0), which is what AlarmManager.cancel
						// matches on.
						PendingIntent 	pi 			= PendingIntent.getBroadcast(context, 
															 0, 
															 sintent,
															PendingIntent.FLAG_CANCEL_CURRENT);
						am.cancel(pi);
						Log.e("Cancelled now", "Cancelled the alarm");
						NotificationManager 	notificationManager 	= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// Removes the notification posted under the helper's fixed ID.
						notificationManager.cancel(NotificationHelper.NOTIFICATION_ID);
        		   }
        	   }
             }
        	}
    	}
    }
}
