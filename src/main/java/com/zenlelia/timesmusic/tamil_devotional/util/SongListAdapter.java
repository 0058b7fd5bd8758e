/*
 * Binds an array of song records to list rows and handles taps on each row's buttons. getView
 * inflates or reuses a row and caches its child views in the shared static holder. It styles the
 * row from global flags in Constants and from the current-song state, tags every button container
 * with the row's record, and sends all their clicks to onClick. onClick branches on the tapped
 * container's id to stream a video in the shared YouTube player, offer a caller-tune dialog, add
 * or remove a favourite, play the song, or queue a download. Caller-tune setup runs through
 * makeAlertDialog, makecallCRBT, OfflineCRBT and CallToSetCRBT, and ends in a phone-call intent.
 */
package com.zenlelia.timesmusic.tamil_devotional.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.zenlelia.timesmusic.tamil_devotional.CommonMethods;
import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.GenericOnTouchListner;
import com.zenlelia.timesmusic.tamil_devotional.HomeFragment;
import com.zenlelia.timesmusic.tamil_devotional.MainActivity;
import com.zenlelia.timesmusic.tamil_devotional.R;
import com.zenlelia.timesmusic.tamil_devotional.YTOnInitializedListener;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.services.DownloadServices8;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * One instance is the click listener for every row's button containers, so onClick must work out
 * which row was tapped from the view's tag alone.
 */
public class SongListAdapter extends BaseAdapter implements View.OnClickListener {

	public String strOeratorCode;
TextView dialog_Alarm_message;
	
	TextView dialog_Noti_message;
	TextView dialog_Ring_message;

	public String operatorName;

	Button setAs;
	public AlertDialog alertDialog;

	public TextView dialog_message;
	public TextView dialog_title;

	/**
	 * Operator labels for the caller-tune dialog, rebuilt by makeAlertDialog on each caller-button
	 * tap; the dialog is shown only when this array is non-null and non-empty.
	 */
	public String[] arrOperators1 = new String[10];

	public String Idea_CRBT_No;
	public String Airtel_CRBT_No;
	public String Vodafone_CRBT_No;
	public String Aircel_CRBT_No;

	public ListView list_operator;
	String[] arrOperators = { "AIRTEL", "VODAFONE", "IDEA", "AIRCEL" };

	public String CRBt;
	public String callNo;
	public ArrayList<String[][]> arrGetCRBT;
	public ArrayList<String[][]> arrProgramList;
	public ArrayList<String[][]> arrWallList;
	private LayoutInflater inflater;
	/**
	 * Static, so it is shared by every adapter instance; getView reassigns it on each call, and
	 * the thumbnail thread copies what it needs at creation rather than reading it later.
	 */
	public static ViewHolder holder = null;
	public static boolean bFromRemoveSongfromQ = false;
	private int iPosition = 0;
	/**
	 * Each row is one song record, read by the column indices in Constants such as SONG_URI,
	 * SONG_TITILE, TRACK_ID and IMAGE_URI.
	 */
	private String[][] mtitle;

	private String strListTitle;
	Context context;
	public String strURL;
	public boolean bchkSongExist;

	/**
	 * Replaced from the tapped record in PlaySongFromMenu, which falls back to "4.00" when the
	 * value does not parse.
	 */
	String duration = "4.0";

	public long avlbl_memory;
	InputStream localInputStream;
	public String strCRBTUrl;
	public ReemParser parser;

	public boolean bExitAdShown = false;
	/**
	 * Time of the last accepted download tap, used by onClick to drop taps that come within 3000
	 * ms of it.
	 */
	private long lPreveTimeInMilis = 0;

	/**
	 * Only keeps references; the record array is not copied, so later changes to it show up on the
	 * next bind.
	 */
	public SongListAdapter(Context context, String[][] title, String strListTitle, int iPosition) {
		this.context = context;
		this.mtitle = title;
		this.strListTitle = strListTitle;
		this.iPosition = iPosition;
	}

	public int getCount() {
		// A null record array would throw here, so callers must pass an array, which may be empty.
		return mtitle.length;
	}

	public Object getItem(int position) {
		return mtitle[position];
	}

	/**
	 * Each position is its own view type, and getViewTypeCount matches the row count. The ListView
	 * therefore only hands getView a recycled view that was last used for the same position.
	 */
	public int getItemViewType(int pos) {
		return pos;
	}

	public int getViewTypeCount() {

		return getCount();
	}

	public long getItemId(int position) {
		return position;
	}

	public static ProgressBar asyncLoading;
	public static TextView tv_SongTitle;
	public static TextView tv_SongArtist;
	public static ImageView imv_SongThumb;
	public static ImageView btn_fav;
	public static ImageView btn_Play;
	public static ImageView btn_video;
	public static ImageView btn_options;
	public static ImageView btn_favSong;
	public static ImageView btn_favClose;
	public static LinearLayout ll_btn_textConatai;
	public static LinearLayout ll_btn_favList_cancle_container;
	public static LinearLayout ll_btn_option_container,ll_btn_download_container;
	
	public static LinearLayout ll_btn_video_container;
	public static LinearLayout ll_btn_play_container;
	public static LinearLayout ll_btn_fav_container;
	public static LinearLayout ll_btn_caller_container;

	public RelativeLayout showThumbnail;

	public static String strUrl;
	public static String imgName;
	public static String destinationDirName;
	public static String strVideoId;

	String filename = "";
	public int ERROR_MESSEGE = 1;

	private Handler handler = null;
	/**
	 * File names this adapter has already sent to the download service, checked case-insensitively
	 * in UpdateCount so that a repeated request is skipped.
	 */
	private ArrayList<String> downloadArraylist = new ArrayList<String>();

	/**
	 * Holds a row's child views so a recycled row does not look them up again; it is stored as the
	 * row view's tag.
	 */
	public static class ViewHolder {
		 public ImageView btn_fav;
		 public ImageView btn_options;
		 public ProgressBar asyncLoading;
		 public TextView tv_SongTitle;
		 public TextView tv_SongArtist;
		 public ImageView imv_SongThumb;
		
		 public RelativeLayout showThumbnail;
		 public ImageView btn_Play;
		 public ImageView btn_video;
		 public ImageView btn_favSong;
		 public ImageView btn_favClose;
		 public LinearLayout ll_btn_favList_cancle_container;
		 public LinearLayout ll_btn_textConatai;
		 public LinearLayout ll_btn_option_container,ll_btn_download_container;		 
		 public LinearLayout ll_btn_video_container;
		 public LinearLayout ll_btn_caller_container;
		 public LinearLayout ll_btn_play_container;
		 public LinearLayout ll_btn_fav_container;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {

			// A new row gets a fresh holder filled from the inflated layout; a recycled row takes
			// its holder from the tag instead.
			holder = new ViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.new_list_item, parent, false);
			
			//Find song Title
			holder.tv_SongTitle = (TextView) view.findViewById(R.id.txtPrimary_SongTitle);
			
			//Find Song artist name
			holder.tv_SongArtist = (TextView) view.findViewById(R.id.txtSecondary_SongArtist);
			
			//Find song thumnail
			holder.imv_SongThumb = (ImageView) view.findViewById(R.id.item_thunbnail);
			
			//Find Progress bar
			holder.asyncLoading = (ProgressBar) view.findViewById(R.id.asyncLoadingPB);
			
			//Find download button
			holder.btn_fav = (ImageView) view.findViewById(R.id.btn_fav);
		
			//Find options 
			holder.btn_options = (ImageView) view.findViewById(R.id.btn_options);
			
			//Find PLAY button 
			holder.btn_Play = (ImageView) view.findViewById(R.id.btn_play);
			
			//Find Video button
			holder.btn_video = (ImageView) view.findViewById(R.id.btn_video);

			//Find Favorite Song
			holder.btn_favSong = (ImageView) view.findViewById(R.id.btn_favSong);
		
			//From Favorite Cross button
			holder.btn_favClose = (ImageView) view.findViewById(R.id.btn_cross);

			//Find text layout
			holder.ll_btn_textConatai = (LinearLayout) view.findViewById(R.id.mainLayout);
		
			holder.ll_btn_option_container = (LinearLayout) view.findViewById(R.id.btn_options_container);
			
			holder.ll_btn_download_container = (LinearLayout) view.findViewById(R.id.btn_download_container);
			
			//Video layouts
			holder.ll_btn_video_container = (LinearLayout) view.findViewById(R.id.btn_video_container);
			
			//Song layout
			holder.ll_btn_caller_container = (LinearLayout) view.findViewById(R.id.btn_caller_container);
			holder.ll_btn_play_container = (LinearLayout) view.findViewById(R.id.playButton);
			holder.ll_btn_fav_container = (LinearLayout) view.findViewById(R.id.favButton);
			holder.ll_btn_favList_cancle_container = (LinearLayout) view.findViewById(R.id.favButtonHover);
			
			//hide favorite remove button
			holder.ll_btn_favList_cancle_container.setVisibility(View.GONE);
			
			holder.showThumbnail 			 = (RelativeLayout) view.findViewById(R.id.asyncLoadingProgress1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Arrays.copyOf copies only the outer array, so HomeFragment.data shares the row arrays
		// with this adapter; the favourite branch of onClick rebuilds the list from it.
		HomeFragment.data = Arrays.copyOf(mtitle, mtitle.length);	
		// A field, not a local: it holds the URI of whichever row was bound last.
		strURL = mtitle[position][Constants.SONG_URI];
			
			// Song mode hides the video button and thumbnail. The caller-tune button is shown only
			// when CommonMethods has caller-tune data for this track id. An exception here is
			// printed and the rest of the row is still bound.
			if(Constants.bSongButton)
			{
				try
				{
				holder.ll_btn_video_container.setVisibility(View.GONE);
				holder.showThumbnail.setVisibility(View.GONE);
				
				
				if(CommonMethods.isCRBTcontaints(mtitle[position][Constants.TRACK_ID], context))
					holder.ll_btn_caller_container.setVisibility(View.VISIBLE);
				else
					holder.ll_btn_caller_container.setVisibility(View.GONE);	
				
				if (CommonMethods.CheckSongFileExistInDownloadFolder(mtitle[position][Constants.SONG_URI],
						mtitle[position][Constants.SONG_TITILE], context))
					holder.btn_fav.setImageResource(R.drawable.download_hover3);
				else
					holder.btn_fav.setImageResource(R.drawable.download_hover);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			
		

			
			// These checks are separate ifs, not an if-else chain, so when both mode flags are set
			// this block runs last and its visibility settings win.
			if(Constants.bVideoButton)
			{			
				
				System.out.println("In Video btn");
				
				holder.btn_video.setImageResource(R.drawable.video);
								
				holder.ll_btn_fav_container.setVisibility(View.GONE);
				holder.ll_btn_favList_cancle_container.setVisibility(View.GONE);				
				holder.showThumbnail.setVisibility(View.VISIBLE);				
				holder.ll_btn_video_container.setVisibility(View.VISIBLE);				
				holder.ll_btn_download_container.setVisibility(View.GONE);
				holder.ll_btn_caller_container.setVisibility(View.GONE);
				holder.ll_btn_option_container.setVisibility(View.GONE);
				holder.ll_btn_play_container.setVisibility(View.GONE);
			}
			
			
			// In the favourites list the add button is swapped for the remove button; elsewhere
			// the heart icon is set only when the song is already a favourite.
			if(Constants.bInFavourite)
			{
				holder.ll_btn_fav_container.setVisibility(View.GONE);
				holder.ll_btn_favList_cancle_container.setVisibility(View.VISIBLE);
				
			}
			else 
			{
				
				if (CommonMethods.CheckFavSongExistInFavFolder(strURL, context))
					holder.btn_favSong.setImageResource(R.drawable.fav);
			}
			
			
			// Rows whose URI contains ".mp3" get bold title text in #cd0a12, and may then be
			// re-coloured below as the current song.
			if ((strURL != null) && (strURL.contains(".mp3")))
							
			{
				
				holder.tv_SongTitle.setTextColor(Color.parseColor("#cd0a12"));
				holder.tv_SongTitle.setTypeface(holder.tv_SongTitle.getTypeface(), Typeface.BOLD);				
				holder.tv_SongArtist.setTextColor(Color.parseColor("#cd0a12"));
				 
				// strCurrentSongYoutube_URL holds a song title, set by the video branch of
				// onClick, so the current video's row is matched on SONG_TITILE. That row gets a
				// yellow background and #000080 text.
				if ((Constants.bVideoButton) && (Constants.strCurrentSongYoutube_URL != null)) {

					 if (Constants.strCurrentSongYoutube_URL.equalsIgnoreCase(mtitle[position][Constants.SONG_TITILE])) {
						 holder.ll_btn_textConatai.setBackgroundColor(context.getResources().getColor(R.color.yellow));
						 holder.tv_SongTitle.setTextColor(Color.parseColor("#000080"));
						 holder.tv_SongTitle.setTypeface(holder.tv_SongTitle.getTypeface(),Typeface.BOLD);
						 holder.tv_SongArtist.setTextColor(Color.parseColor("#000080"));

					 }
				}

				// The current-audio highlight applies only to the list whose title equals
				// HomeFragment.strTitle, and only outside video mode.
				if ((strListTitle != null) && strListTitle.equalsIgnoreCase(HomeFragment.strTitle)) {
					

					// Constants.strCurrentSong_URL is dereferenced without a null check, so it
					// must be set before a matching list is bound.
					if( (!Constants.bVideoButton ) && (Constants.strCurrentSong_URL.equalsIgnoreCase(strURL))) {
						 
						holder.tv_SongArtist.setTextColor(Color.parseColor("#000080"));
						holder.tv_SongTitle.setTextColor(Color.parseColor("#000080"));
						holder.tv_SongTitle.setTypeface(holder.tv_SongTitle.getTypeface(),Typeface.BOLD);
					 }
				}

								
				if (CommonMethods.CheckSongFileExistInDownloadFolder(mtitle[position][Constants.SONG_URI],
						mtitle[position][Constants.SONG_TITILE], context))
					holder.btn_fav.setImageResource(R.drawable.download_hover3);
				else
					holder.btn_fav.setImageResource(R.drawable.download_hover);
												
				
				// The video button is shown only for a usable id: not null, not the text "null",
				// with no space, longer than one character, and only in video mode. For example
				// "ab cd" and "null" both keep it hidden.
				if ((mtitle[position][Constants.YOUTTUBE_URI] != null)
						&& (!mtitle[position][Constants.YOUTTUBE_URI].equalsIgnoreCase("null"))
						&& (!mtitle[position][Constants.YOUTTUBE_URI].contains(" "))
						&& (mtitle[position][Constants.YOUTTUBE_URI].length() > 1) && (Constants.bVideoButton)) {

								holder.ll_btn_video_container.setVisibility(View.VISIBLE);
				}

			}
			else if ((strURL != null) && (strURL.contains(".mp4"))) {
				holder.tv_SongTitle.setTextColor(Color.parseColor("#cd0a12"));
				holder.tv_SongTitle.setTypeface(holder.tv_SongTitle.getTypeface(), Typeface.BOLD);
				holder.tv_SongArtist.setTextColor(Color.parseColor("#cd0a12"));

			}
			
			// Each container carries the whole row record. onClick casts it back to String[], so
			// on a recycled row, clicks always act on the record bound last.
			holder.ll_btn_download_container.setTag(mtitle[position]);
			holder.ll_btn_caller_container.setTag(mtitle[position]);
			holder.ll_btn_option_container.setTag(mtitle[position]);
			holder.ll_btn_video_container.setTag(mtitle[position]);
			holder.ll_btn_play_container.setTag(mtitle[position]);
			holder.ll_btn_fav_container.setTag(mtitle[position]);
			
			holder.ll_btn_favList_cancle_container.setTag(mtitle[position]);
			
			holder.ll_btn_download_container.setOnClickListener(this);
			holder.ll_btn_caller_container.setOnClickListener(this);
			holder.ll_btn_option_container.setOnClickListener(this);
			holder.ll_btn_video_container.setOnClickListener(this);
			holder.ll_btn_play_container.setOnClickListener(this); 
			holder.ll_btn_fav_container.setOnClickListener(this);
			
			holder.ll_btn_favList_cancle_container.setOnClickListener(this);

			
			holder.tv_SongTitle.setText(mtitle[position][Constants.SONG_TITILE]);
			holder.tv_SongArtist.setText(mtitle[position][Constants.ARTIST_NAME]);

			 // ThubnailExists counts only a cached file larger than 1000 bytes, so a small or
			 // partial file falls through to the loader thread below.
			 if(ThubnailExists(mtitle[position][Constants.IMAGE_URI], context))
			{
				if(mtitle[position][Constants.IMAGE_URI].equalsIgnoreCase("")){}
				else
				{			

					 int idx = mtitle[position][Constants.IMAGE_URI].lastIndexOf("/");
					 int last_idx = mtitle[position][Constants.IMAGE_URI].length();

					 // The substring starts at the last slash and keeps it, so "a/b/c.jpg" gives
					 // "/c.jpg". That is why no separator is added after "/albumThumbnails".
					 String strUrl = mtitle[position][Constants.IMAGE_URI].substring(idx,last_idx);// Get file name from the Thubnail URL/string)
					 filename = Constants.ApplicationCachePath + "/albumThumbnails" + strUrl;
					
					 try {									
					    Bitmap mIcon_val = null;
					
					    BitmapFactory.Options options = new BitmapFactory.Options();
					    // A sample size of 2 decodes at half width and half height, a quarter of
					    // the pixels, to save memory for list thumbnails.
					    options.inSampleSize = 2;
					    mIcon_val = BitmapFactory.decodeFile(filename, options);
					
					    holder.imv_SongThumb.setImageBitmap(mIcon_val);
					    holder.asyncLoading.setVisibility(View.GONE);
					    holder.imv_SongThumb.setVisibility(View.VISIBLE);
					 } catch (Exception e) {
					    e.printStackTrace();
					 }
				}
			}
			else if ((mtitle[position][Constants.IMAGE_URI] != null)
					&& (mtitle[position][Constants.IMAGE_URI].contains("/"))
					&& (!mtitle[position][Constants.IMAGE_URI].equalsIgnoreCase("null"))) {

				 int idx = mtitle[position][Constants.IMAGE_URI].lastIndexOf("/");
				 int last_idx = mtitle[position][Constants.IMAGE_URI].length();

				 String strUrl = mtitle[position][Constants.IMAGE_URI].substring(idx, last_idx); // Get file name from the Thubnail URL/string)
				 filename = Constants.ApplicationCachePath + "/albumThumbnails" + strUrl;
				 
				  // The runnable copies the file name, progress bar and image view into its own
				  // fields now, because filename and holder are shared fields that later getView
				  // calls overwrite.
				  Thread thread  = new Thread( new Runnable()
					{
						String 			strFilename 	  = filename;
						ProgressBar 	pb 				  = holder.asyncLoading;
						ImageView    	imv_SongThumb1    = holder.imv_SongThumb;
						int attempt						  = 0;
						Bitmap mIcon_val 				  = null;
								

							@Override
							public void run() {
								
								// Looper.prepare gives this worker thread a message loop of its
								// own; the image itself is still set on the UI thread.
								Looper.prepare(); //For Preparing Message Pool for the child Thread
								attempt = 0;
								
								final File file = new File(strFilename);
								
								// At most four attempts. Each one decodes the file if it exists,
								// posts the result to the UI thread, and blocks until that post
								// has run. Nothing else sets the pace between attempts.
								while (attempt < 4) {
									
									if (file.exists()) {
										
										
										BitmapFactory.Options options = new BitmapFactory.Options();			
										options.inSampleSize = 2;
										mIcon_val = BitmapFactory.decodeFile(strFilename, options);

									}
									
									// posted under the lock, so the UI thread's notify comes only once this thread waits
									synchronized (pb) {
									((Activity) context).runOnUiThread(new Runnable() {
										
										public void run() {
											
											if (file.exists()) {
												
												if(mIcon_val != null)
												{
													imv_SongThumb1.setImageBitmap(mIcon_val);
													// Set on the UI thread to end the loop. After the
													// waiting thread wakes, attempt++ makes it 6, so a
													// success on the first attempt goes 0 to 5 to 6 and
													// the loop exits.
													attempt = 5;												
												}
											} 											

											
											synchronized (pb) {
												
												
												//Wake the loader thread after this attempt is handled.
												pb.notify();
											}
										}
									});
									
									
										try {
											pb.wait();//Wait until the UI thread has handled this attempt.
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									attempt++;
									
								} //EO while 
							} // EO run
					}); // EO runnable
				 
				 thread.start();
									 
			}
			
			// These tags are strings, URI plus a suffix, unlike the container tags, which hold the
			// whole record array.
			holder.btn_fav.setTag(mtitle[position][Constants.SONG_URI] + "::btn_fav");
			holder.btn_options.setTag(mtitle[position][Constants.SONG_URI] + "::btn_options");

		return view;
	}
	
	
	/**
	 * Runs on a new thread. It scans downloadArraylist for the requested file name, and only when
	 * it is absent does it record the name, add the record to the download queue as "audio" with
	 * the current time, and start DownloadServices8 with the name pair as the "fileName" extra.
	 */
	private void UpdateCount(String[] strTag,final String[] strPassedFileName)
	{

		Thread thread = new Thread( new Runnable()
		{
					
			public void run()
			{
				
				// The loop leaves i equal to the list size only when no entry matched, which is
				// the condition tested next.
				int i; for(i=0; i<downloadArraylist.size(); i++)
				{
							if(strPassedFileName[0].equalsIgnoreCase(downloadArraylist.get(i)))
									break;
				}
	
				if(i == downloadArraylist.size())
				{
						downloadArraylist.add(strPassedFileName[0]);
						
						//Add Song in Download Queue
						CommonMethods.AddToDownloadQueue(MainActivity.cContext, strTag,Utilities.getCurrentDateTimeinMillis(),"audio", 0);							
									 
						Intent intent1 = new Intent(context, DownloadServices8.class);
						intent1.putExtra("fileName", strPassedFileName);
						context.startService(intent1);
				}
			}
		});
		
		thread.start();
	}
	

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped container, whose tag is the row record set in
		// getView.
		switch(v.getId())
		{

		case R.id.btn_video_container:
			
			if (!Utilities.isNetworkAvailable(context)) {
				CommonMethods.openNetworkAlert(context);
			} else {

				// The player call is used as a check: if the shared YouTube player is not ready it
				// throws, and the tap ends with a toast before any view changes.
				try {
					YTOnInitializedListener.youTubePlayer.setManageAudioFocus(true);					

				} catch (Exception e) {
					Toast.makeText(context, "Can not start video due to internal error", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Audio playback is paused first so it does not play alongside the video.
				GenericOnTouchListner.pauseButtonClick(MainActivity.pauseButton);
				
				String[] strData = (String[]) v.getTag();
				Constants.REQ_CODE = 0;
				LinearLayout ll_btn_textConatai;
				TextView Primary_SongTitle;
				TextView Secondary_SongArtist;
				// The row is found two levels up from the container, so the container's parent's
				// parent must be the row's LinearLayout or this cast fails.
				LinearLayout parentRow = (LinearLayout) v.getParent().getParent();
				ll_btn_textConatai =  (LinearLayout) parentRow.findViewById(R.id.mainLayout);
				Primary_SongTitle  =  (TextView) parentRow.findViewById(R.id.txtPrimary_SongTitle);
				Secondary_SongArtist = (TextView) parentRow.findViewById(R.id.txtSecondary_SongArtist);
				
				strVideoId = strData[Constants.YOUTTUBE_URI];
				String VsongName = strData[Constants.SONG_TITILE];
				// Stores the title, not the id; getView compares it with SONG_TITILE to highlight
				// the playing video's row.
				Constants.strCurrentSongYoutube_URL = strData[Constants.SONG_TITILE];

				HomeFragment.setViewTransparent(HomeFragment.lv_SongList);

				YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;				
				YTOnInitializedListener.youTubePlayer.setPlayerStyle(style);
				
				try {
					// A load failure is only printed; the player views are still shown and play()
					// is still called.
					YTOnInitializedListener.youTubePlayer.loadVideo(strVideoId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				MainActivity.youTubeView.setVisibility(View.VISIBLE);
				((Activity) MainActivity.cContext).findViewById(R.id.slidingPlayerContainer).setVisibility(View.GONE);

				Fragment frag = ((Activity) MainActivity.cContext).getFragmentManager().findFragmentById(R.id.content_frame);
				
				MainActivity.youTubeView.setVisibility(View.VISIBLE);
				
				// Only when the home fragment is the one shown are the cover flow and song-list
				// layouts switched for the video view.
				if (frag instanceof HomeFragment) 
				{
					HomeFragment.coverFlow.setVisibility(View.VISIBLE);
					((Activity) MainActivity.cContext).findViewById(R.id.main_holder_Coverflow).setVisibility(View.GONE);
					((Activity) MainActivity.cContext).findViewById(R.id.LinearLayout1).setVisibility(View.VISIBLE);
					if( HomeFragment.lv_SongList!= null)
					{
						HomeFragment.lv_SongList.setPadding(0, 0, 0, 0);		      		      
					}				
					
				}

				YTOnInitializedListener.youTubePlayer.setFullscreen(false);
				YTOnInitializedListener.youTubePlayer.play();
				
				ll_btn_textConatai.setBackgroundColor(context.getResources().getColor(R.color.white));
				Primary_SongTitle.setTextColor(Color.parseColor("#000080"));
				Secondary_SongArtist.setTextColor(Color.parseColor("#000080"));
				
				((Activity) MainActivity.cContext).runOnUiThread(new Runnable() {
					public void run() {
							CommonMethods.callFlurryAgentForUserPath(context, "video", VsongName, "Video song streaming");
							CommonMethods.UpdateDownloadORStreamOnServer(3, VsongName, 1, context);
						}
					});
			}
			
			break;
			
			
		// Reads the caller-tune data for the row's track and turns it into operator labels; the
		// dialog opens only if at least one label was produced.
		case R.id.btn_caller_container:
			
			String[]strTAG = (String[]) v.getTag();
			try {
				String[][] title = CommonMethods.getCRBTListFromDb(context,strTAG[Constants.TRACK_ID]);
				arrOperators1 = makeAlertDialog(title, strTAG);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (arrOperators1 != null && arrOperators1.length > 0) {
				alertDialog = new AlertDialog.Builder(MainActivity.cContext).create();
				
				// show() comes before setContentView because the dialog installs its own content
				// when shown; the custom layout set afterwards replaces it, and findViewById then
				// finds the layout's views.
				alertDialog.show();
				alertDialog.setContentView(R.layout.dialog_caller_tone);
				dialog_title = (TextView) alertDialog.findViewById(R.id.dialogTitle);
				dialog_message = (TextView) alertDialog.findViewById(R.id.dialog_message);
				list_operator = (ListView) alertDialog.findViewById(R.id.list_operator);
				

				
				// The title is cut to at most 25 characters, and "..." is always appended. A
				// 40-character title shows its first 25; a 10-character title shows in full
				// followed by "...".
				int iLength = strTAG[Constants.SONG_TITILE].length();
				if(iLength > 25)
				{
					iLength = 25;					
				}
				
				dialog_title.setText("Set \""+strTAG[Constants.SONG_TITILE].substring(0,iLength)+"...\"" + " Song as your caller tune");
				dialog_message.setText(" Select your operator: Click below now");

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_caller_adapter,
						R.id.txtOperator_Title, arrOperators1);
				list_operator.setAdapter(adapter);
				list_operator.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long itemId) {

						// to fetch the CRBT string values
						operatorName = (String) parent.getItemAtPosition(position);

						// A seven-column record carries its track id in the YOUTTUBE_URI column;
						// any other record uses TRACK_ID. The position passed is the index in the
						// filtered operator list.
						if (strTAG.length == 7) {
							makecallCRBT(strTAG[Constants.YOUTTUBE_URI], position, strTAG[Constants.SONG_TITILE],operatorName);
						} else {
							makecallCRBT(strTAG[Constants.TRACK_ID], position, strTAG[Constants.SONG_TITILE],operatorName);
						}

					}

				});

			}

			
			break;
			
			
		// Adds the row to favourites unless it is already in the in-memory favourite queue. On
		// success it rebuilds the list from HomeFragment.data so the new state shows.
		case R.id.favButton:
			
		    
		    	try 
				{
					
					String[] 	strData   		= (String[]) v.getTag();
					
					// Check if Song is available in Favorite queue 
					
					if (CommonMethods.CheckSongExistsinFavorite(strData)) 
					{
						Toast.makeText(context, "Song is alredy added in favorite",Toast.LENGTH_SHORT).show();
						 
					} 
					else
					{
						Boolean bSetSongAsFav;
						// Same seven-column rule as the caller-tune dialog: a seven-column record
						// uses the YOUTTUBE_URI column as its id.
						if(strData.length == 7)
						{
							bSetSongAsFav 	= CommonMethods.setSongAsFav(context,strData[Constants.YOUTTUBE_URI]);
							
						}
						else
						{
							bSetSongAsFav 	= CommonMethods.setSongAsFav(context,strData[Constants.TRACK_ID]);
						}
						
							
							if (bSetSongAsFav) 
							{
								Constants.favorite_queue.add(strData);
														
								Toast.makeText(context, "Added song in favorite",Toast.LENGTH_SHORT).show();
							
								CommonMethods.CallSongListAdapter(context, HomeFragment.data);
								 
								
							} 
							else
							 
									Toast.makeText(context, "Can't added song in favorite",Toast.LENGTH_SHORT).show();
						
	
					
						}
					}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		// Removes the song from the database and then from the in-memory queue, and reloads the
		// favourites. When none are left, the queue is cleared and the empty-favourites notice
		// replaces the details layout.
		case R.id.favButtonHover:
			
			try 
			{
				
				String[] 	strData   = (String[]) v.getTag();
				
				if(CommonMethods.RemoveFavouritSongsFromDB(strData,context))
				{
					if(CommonMethods.CheckSongExistsinFavorite(strData))
							CommonMethods.CheckSongExistsinFavoriteAndRemoveFromList(strData);
					
					
					Toast.makeText(context, "Removed Song",Toast.LENGTH_SHORT).show();

				}
				
				String[][] title = CommonMethods.getFavouritSongsFromDB(context);
				if(title != null)
				{
						CommonMethods.CallSongListAdapter(context,title);
						HomeFragment.album_details_layout.setVisibility(View.VISIBLE);
						
						HomeFragment.ll_AlertOf_fav_Songs.setVisibility(View.GONE);
					
				}
				else
				{
					Constants.favorite_queue.clear();
					HomeFragment.album_details_layout.setVisibility(View.GONE);
					HomeFragment.ll_AlertOf_fav_Songs.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		
			
			
			break;
			
		// Highlights the tapped row. Tapping the song that is already current toggles pause and
		// play; any other song is added to the player queue (in memory and via addtoPlayerQue) if
		// absent, then played.
		case R.id.playButton:
			
			
			String[] strTag = (String[]) v.getTag();
			
			HomeFragment.setViewTransparent(HomeFragment.lv_SongList);
			
			LinearLayout parentRow = (LinearLayout) v.getParent().getParent();
			TextView Primary_SongTitle =  (TextView) parentRow.findViewById(R.id.txtPrimary_SongTitle);
			TextView Secondary_SongArtist = (TextView) parentRow.findViewById(R.id.txtSecondary_SongArtist);
			
			Primary_SongTitle.setTextColor(Color.parseColor("#000080"));
			Secondary_SongArtist.setTextColor(Color.parseColor("#000080"));
			
			// Constants.strCurrentSong_URL must be non-null here, since it is compared without a
			// check.
			if(Constants.strCurrentSong_URL.equalsIgnoreCase(strTag[Constants.SONG_URI].toString()))
			{
				
				Toast.makeText(context, "Song is playing currently", Toast.LENGTH_SHORT).show();
				
				// With no media player yet, the current song is started through the normal play
				// path.
				if(GenericOnTouchListner.mediaPlayer != null)
				{
					if(GenericOnTouchListner.mediaPlayer.isPlaying())
						GenericOnTouchListner.pauseButtonClick(MainActivity.pauseButton);
					else
						GenericOnTouchListner.playButtonClick(MainActivity.playButton);
									
				}
				else
						PlaySongFromMenu(v);			
			}
			else
			{
				
				if(!CommonMethods.CheckSongExistsinPlayerQueue(strTag))
				{
					Constants.player_queue.add(strTag);
					CommonMethods.addtoPlayerQue(context,(String[]) v.getTag());
				}
				
				PlaySongFromMenu(v);
			}
			
			break;
			
		// Taps closer than 3000 ms to the last accepted one are dropped. For example, a tap at
		// 10000 ms is taken, one at 12500 ms is ignored, and one at 13000 ms is taken. The time is
		// recorded before the network check, so a tap with no network also starts a new window.
		case R.id.btn_download_container:
			
			// Ignore taps that come within 3 seconds of the previous one
			if ((Calendar.getInstance().getTimeInMillis()	- lPreveTimeInMilis) < 3000) {
				
				return ;
			}
			
			lPreveTimeInMilis = Calendar.getInstance().getTimeInMillis();

			if (!Utilities.isNetworkAvailable(context)) {				
				CommonMethods.openNetworkAlert(context);
				return;
			} 
	
						String[] strData = (String[]) v.getTag();
	
						String strSongUrl = strData[Constants.SONG_URI];
						// In video mode the tap only records the row's video id and stops; nothing
						// is downloaded.
						if (Constants.bVideoButton) 
						{
							strVideoId = strData[Constants.YOUTTUBE_URI];
							return;
						}
	
						Constants.PaymentSuccess = 0;
	
						// Three outcomes: already downloaded and on storage gives a toast; a
						// "temp" file on storage means the song is still queued; otherwise the
						// icons switch to the downloading image and UpdateCount queues the file.
						if (CommonMethods.isSongDownloaded(strSongUrl, context)
								&& CommonMethods.isSongExitsOnSD(strSongUrl, "")) 
						{
							
							Toast.makeText(context, "Song is already downloaded.", Toast.LENGTH_SHORT).show();
							return;
						} 
						else if (CommonMethods.isSongExitsOnSD(strSongUrl, "temp")) 
						{
							Toast.makeText(context, "Please wait..song is in download queue", Toast.LENGTH_SHORT).show();
							return;
						} 
						else if (!CommonMethods.isSongExitsOnSD(strSongUrl, "temp")) 
						{
							LinearLayout linear = (LinearLayout)v;
							ImageView imgv;
						
							// Every ImageView directly inside the tapped container gets the
							// downloaded icon at once, before the download itself starts.
							for(int i=0;i<linear.getChildCount();i++){
								
								if(linear.getChildAt(i) instanceof ImageView){
									 imgv = (ImageView)linear.getChildAt(i);
									 imgv.setImageResource(R.drawable.download_hover3);
								}
								
							}
							String[] strPassedFileName = {strSongUrl, "song"};
							UpdateCount(strData, strPassedFileName);
						}
					
			
					break;
	}
		
		
	}
	
	
	/**
	 * Looks up a locally stored caller-tune number for the track and operator first and uses it
	 * without the network. Otherwise it asks the gateway and dials the number in the answer.
	 * callNo is cleared first so a number from an earlier tap is never reused.
	 */
	public void makecallCRBT(String trackid, int position_oerator,String strTAG,String operatorName) 
	{
		callNo = null;
		String singleData = CommonMethods.getCRBTSingleDb(context,trackid, operatorName);
		if (singleData != null) {
			OfflineCRBT(singleData, position_oerator, strOeratorCode,strTAG,operatorName);
			alertDialog.dismiss();
		}
		else {
				if (Utilities.isNetworkAvailable(context)) 
				{				
				
					// The "CRBT_" prefix is applied once and used both as the query parameter and
					// as the record key read from the answer.
					operatorName = "CRBT_" + operatorName;
					final String strCRBTOperator = operatorName;
	
					strCRBTUrl = "http://203.0.113.10:8080/Gateway/GatewayServlet?RS=BRTimes&RId=CRBT1&m::p3=" + operatorName + "&" + "m::p4="+ trackid + "&" + "m::p5=" + Constants.appid;
					parser = new ReemParser();
	
					// the gateway is asked on a thread of its own, and its answer is handled on the UI thread
					new Thread(new Runnable() { public void run() {
					final ArrayList<String[][]> arrResultData = parser.getPlainRecord(strCRBTUrl, context);
					((Activity) context).runOnUiThread(new Runnable() { public void run() {
					if (arrResultData != null) {
						// Each record overwrites callNo when it holds a usable value, so the last
						// usable record wins. A null, one-character or "null" value shows a toast
						// and closes the dialog.
						for (int i = 0; i < arrResultData.size(); i++) {
	
							String[][] strRecords1 = arrResultData.get(i);
							try {
	
								CRBt = parser.getValueofRecord(strRecords1, strCRBTOperator);
	
								if ((CRBt == null) || (CRBt.trim().length() == 1) || (CRBt.equalsIgnoreCase("null"))) {
	
									Toast.makeText(context, "Sorry...This song is not for CallBack Tune.",Toast.LENGTH_SHORT).show();
									alertDialog.dismiss();
	
								} else
									callNo = CRBt;
	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
	
					} else {
						Toast.makeText(context,"Internet speed is slow. Please try after some time to set Caller Tune for this song.",Toast.LENGTH_LONG).show();
						alertDialog.dismiss();
						return;
					}
	
					// Called even after the toast; CallToSetCRBT does nothing when callNo is still
					// null.
					CallToSetCRBT(callNo,strCRBTOperator,strTAG);
					}});
					}}).start();
					
				}
				else
				{
					// Without network, callNo is still null from the start of this method, so this
					// call returns without dialing and the dialog stays open.
					CallToSetCRBT(callNo,operatorName,strTAG);
				}
	
			}
	}
	
	/**
	 * Dials the stored number with ACTION_CALL, which needs the phone-call permission. It closes
	 * the dialog and reports the attempt to the server, passing 1 when the network is up and 0
	 * otherwise. It tests the callNo field rather than callNo2, which is equal to it at every call
	 * shown here.
	 */
	private void CallToSetCRBT(String callNo2, final String operator_name, final String strTAG) 
	{
		if (callNo != null) {

			CommonMethods.callFlurryAgentForUserPath(context, "CRBT",operator_name+"::"+strTAG,"CRBT_CALL_INITIATED");
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + callNo));
			context.startActivity(callIntent);
			alertDialog.dismiss();
			
			((Activity) context).runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (Utilities.isNetworkAvailable(context)) 
							CommonMethods.UpdateCRBTOnServer(2, operator_name+"::"+strTAG, 1, context);
					else
							CommonMethods.UpdateCRBTOnServer(2, operator_name+"::"+strTAG, 0, context);
					
				}
			});
		}
	}

	/**
	 * Uses a locally stored number, read from the first argument. The operator position and code
	 * parameters are not read.
	 */
	private void OfflineCRBT(String strRecords1, int position_oerator, String strOeratorCode2, String strTAG,String operatorName) 
	{
		
		
		
			if(strRecords1 != null)
			{
				try {

					// A value that trims to one character, or is the text "null", counts as no
					// caller tune, so callNo stays null and the following call does not dial.
					if ((strRecords1 == null) || (strRecords1.trim().length() == 1) || (strRecords1.equalsIgnoreCase("null"))) {
						Toast.makeText(context, "Sorry...This song is not for CallBack Tune.", Toast.LENGTH_SHORT).show();
					} else
						callNo = strRecords1;
					
					
					CallToSetCRBT(callNo,operatorName,strTAG);
	
					alertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				CommonMethods.openNetworkAlert(context);
				alertDialog.dismiss();
			}

	}
	
	/**
	 * Starts the tapped record. It sets the total-duration label, makes the record the current
	 * song in the player list, sets the background image, and fires play for its URI.
	 */
	private void PlaySongFromMenu(View v)
	{
		String[] strTagdata = (String[])v.getTag();
		duration = strTagdata[Constants.SONG_DURATION];
		
		// The label is looked up from the root view because it is part of the player layout, not
		// the row.
		TextView totalDurationLabel  
    	= (TextView)v.getRootView().findViewById(R.id.songTotalDurationLabel);
    	try 
    	{
    	// The parse only checks that the duration is numeric once ':' becomes '.'. For example
    	// "3:45" passes and is shown as "3:45", while "abc" fails and is shown as "4:00".
    	Double.parseDouble(duration.replace(":", "."));
    	
    	} catch (Exception e) {

    	duration = "4.00";

    	}
    	totalDurationLabel.setText(duration.replace(".", ":"));
			
		int iCurrentSongPostion = GenericOnTouchListner.GetCurrentSongPostion(strTagdata[Constants.SONG_URI]);
		
		GenericOnTouchListner.SetCurrentSong(iCurrentSongPostion);

		CommonMethods.setBackgroundImage(v,strTagdata[Constants.IMAGE_URI2], context);
		MainActivity.firePlayButtonTouch(strTagdata[Constants.SONG_URI]);
		
	}
	
	/**
	 * Reports whether the cache already holds a usable copy of a thumbnail. It uses the last path
	 * segment of the URI as the file name and creates the cache folder if it is missing.
	 */
	public static boolean ThubnailExists(String strUrl, Context context)
	{
		File f;
		String filename;
		String[] temp_Url;		
		boolean bReturnValue = false;
		
		if(strUrl == null)
			return false;
		
		String destinationDirName = Constants.ApplicationCachePath+"/albumThumbnails";
		File flAlbumThumbnailFolder = new File(destinationDirName);
		if (!flAlbumThumbnailFolder.exists())
			 flAlbumThumbnailFolder.mkdirs();
		
		
		temp_Url 			=strUrl.split("/");       					// Split the Thubnail URL/string
		// String.split drops trailing empty strings, so "a/b/c.jpg" gives "c.jpg" and "a/b/" gives
		// "b".
		filename 			= destinationDirName+"/"+ strUrl.split("/")[temp_Url.length-1]; 			// Get file name from the Thubnail URL/string)
		
		f = new File(filename);
		
		// Files of 1000 bytes or less count as missing, so a truncated download is fetched again
		// rather than shown.
		if(f.exists() && (f.length() > 1000))
			bReturnValue = true;
		
		return bReturnValue;
	}
	
	/**
	 * Builds the operator labels from row 0 of the caller-tune data. Columns 0 to 9 each map to a
	 * fixed label, and each column holding a value other than null or "null" adds its label in
	 * column order. It also replaces the arrOperators1 field and returns null when the data is
	 * null.
	 */
	public String[] makeAlertDialog(String[][] title, String[] strTag) {

		if (title == null) {
			return null;
		}

		int k = 0;
		arrOperators1 = new String[10];

		try {
			for (int i = 0; i < 1; i++) {

				// Row 0 is read at columns 0 to 9. For example, values only in columns 0 and 3
				// give a two-label array with the labels for those two columns.
				for (int j = 0; j < arrOperators1.length; j++) {

					if ((title[i][j] != null) && !(title[i][j].equalsIgnoreCase("null"))) {

						if (j == 0)
							arrOperators1[k] = "Airtel";
						if (j == 1)
							arrOperators1[k] = "Vodafone";
						if (j == 2)
							arrOperators1[k] = "IDEA";
						if (j == 3)
							arrOperators1[k] = "Aircel";
						if (j == 4)
							arrOperators1[k] = "Docomo";
						if (j == 5)
							arrOperators1[k] = "Reliance";
						if (j == 6)
							arrOperators1[k] = "BSNL";
						if (j == 7)
							arrOperators1[k] = "MTS";
						if (j == 8)
							arrOperators1[k] = "MTNL";
						if (j == 9)
							arrOperators1[k] = "Uninor";

						k++;
					}

				}
			}

			// Compacts the labels, so the array length equals the number of operators found and
			// the dialog list has no empty entries.
			arrOperators1 = removeNull(arrOperators1);
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return arrOperators1;

	}

	/**
	 * Keeps the non-null elements in their original order; an array that is all null gives an
	 * empty array, which makes onClick skip the dialog.
	 */
	public String[] removeNull(String[] arrOperators1) {
		ArrayList<String> aux = new ArrayList<String>();
		for (String elem : arrOperators1) {

			if (elem != null) {
				aux.add(elem);
			}
		}
		return aux.toArray(new String[aux.size()]);
	}

}
