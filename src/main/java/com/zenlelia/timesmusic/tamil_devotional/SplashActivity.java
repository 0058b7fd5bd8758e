/*
 * Runs the launch screen with song, video, wallpaper and about entries, and routes the user to the
 * matching screen. onCreate loads preferences and copies each name listed at the asset root into a
 * wallpaper folder under external storage. Unless the intent carries an "upgrade" extra, it also
 * makes sure a database table exists, prepares an interstitial ad and registers a connectivity
 * receiver when offline. When online, a song or wallpaper click shows an ad and a blocking
 * progress dialog, and navigation waits until the ad closes or a 10-second timer fires; both paths
 * end in GoToHomePage. Static fields such as context, progressDialog and the Constants button
 * flags are shared with the other screens.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.j256.ormlite.table.TableUtils;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.DeletedRecordsTable;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.NotificationHelper;
import com.zenlelia.timesmusic.tamil_devotional.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons and layouts, so onClick dispatches on the view
 * id.
 */
public class SplashActivity extends Activity implements View.OnClickListener{
    String SPLASH_URL = "file:///android_asset/splash_animation.html";
    Button song_btn, video_btn, wall_btn, about_btn;
    TextView text_version,symphony,buildNo;
    LinearLayout llbtn1,llbtn2;

    ImageView imageView = null;
    /**
     * While false, a loaded interstitial is shown and a closed one triggers a reload. The exit
     * dialog's cancel button sets it back to false.
     */
    public boolean bExitAdShown=false;
    Handler handler = new Handler();
    public int iIterationCnt=0;
    public static int iThreadCount = 0;

    String flag;
    public  static Context context=null;
    public static NotificationHelper mNotificationHelper;
    public static boolean appExited = false;

    /**
     * The 10-second timer reads isPause and skips navigation while this activity is paused.
     */
    public static boolean isPause=false;
    public static  boolean isOnResume=false;
    public static  boolean isViewOn;

    String[] notiSongDetails = null;
    BroadcastReceiver mReceiver;

    public static Object syncToken= new Object();
    public static Object oBanner= new Object();

    /**
     * Shared by ShowProgresDialog, the timer and DismissProgresDialog. Each of them dismisses it
     * only when it is non-null.
     */
    public static ProgressDialog progressDialog;
    InterstitialAd interstitial;
    /**
     * Set after the first ad closes, so later loads are not shown automatically by onAdLoaded.
     * After that, only Displayinterstitial shows them.
     */
    public boolean bFirstAdClosed=false;
    public ProgressBar progressBar;
    private boolean backPressed;

    ArrayList<String[][]> arrProgramList;
    ArrayList<String[][]> arrWallList;
    ReemParser parser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash1);
        // These flags are reset on every launch, so an offline or paused state from an earlier
        // visit does not carry over.
        Constants.bOffline=false;
        Constants.bAppPause=false;
        DataBaseHelper.getSingleTonDatabase(SplashActivity.this);
        song_btn = (Button)findViewById(R.id.song);
        video_btn = (Button)findViewById(R.id.video);
        wall_btn = (Button)findViewById(R.id.wall);
        about_btn = (Button)findViewById(R.id.about);
        llbtn1 = (LinearLayout)findViewById(R.id.llbtn1);
        llbtn2 = (LinearLayout)findViewById(R.id.llbtn2);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // showButtons dereferences the views looked up above, so it must run after the
        // findViewById calls.
        showButtons();

        // Keeps at most one mode flag set, preferring song over video over wallpaper. For example,
        // if song and wall were both true from an earlier visit, only song stays true. If none is
        // true, nothing changes.
        if (Constants.bSongButton) {
            Constants.bVideoButton = false;
            Constants.bSongButton = true;
            Constants.bWallButton=false;
        }
        else if (Constants.bVideoButton) {
            Constants.bVideoButton = true;
            Constants.bSongButton = false;
            Constants.bWallButton=false;
        }
        else if (Constants.bWallButton) {
            Constants.bVideoButton = false;
            Constants.bSongButton = false;
            Constants.bWallButton=true;
        }

        // copyAssets builds its destination folder from this path, so the path has to be assigned
        // before the copyAssets call below.
        Constants.ApplicationCachePath = Environment.getExternalStorageDirectory() + "/Android/data/"  + getPackageName() ;
        // Permits all StrictMode thread checks, so the disk and network calls made on the main
        // thread here are not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The defaults mean a fresh install reads as signed out and as a first-time launch.
        Constants.sharedPreferences = getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        Constants.bisSignedIn = Constants.sharedPreferences.getBoolean("isSignedIn", false);
        Constants.bisFirstTime= Constants.sharedPreferences.getBoolean("isFirstTime", true);
        copyAssets();

        // This is static so copyFileFromAssetTo and the receiver calls in onResume and onPause
        // can reach it.
        context = this;
        // An upgrade launch only starts the app update. The database table, ad setup, version
        // label and receiver registration in the else branch are all skipped.
        if(getIntent() != null && getIntent().getStringExtra("upgrade")!=null)
            CommonMethods.UpdateApp(Constants.strBaseUrl+Constants.apkName,SplashActivity.this);

        else
        {
            // A SQL failure here is only logged, and the rest of the launch continues.
            try {
                DataBaseHelper dbh = DataBaseHelper.getSingleTonDatabase(context);
                TableUtils.createTableIfNotExists(dbh.getConnectionSource(), DeletedRecordsTable.class);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // Only builds the ad and its listener; no load starts here. The first load comes from
            // Displayinterstitial after a song or wallpaper click.
            ConfigureAd(SplashActivity.this);
            text_version = (TextView)findViewById(R.id.text_version);

            try {
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                text_version.setText(version);
                // When offline, the activity marks offline mode and registers the connectivity
                // receiver now. The null check in onResume then prevents a second registration.
                if(!Utilities.isNetworkAvailable(context))
                {
                    Constants.bOffline=true;
                    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    mReceiver = new AudioPlayerBroadcastReceiver();
                    context.registerReceiver(mReceiver, filter);
                }
            }catch(Exception e){e.printStackTrace();
            }
            // Both outcomes assign the flag, so MainActivity never sees a value left over from an
            // earlier launch.
            if(getIntent()!=null){
                if(getIntent().getStringExtra("fromDownloadNotification")!=null){
                    Constants.loadDownloadQueueScreen=1;
                }else Constants.loadDownloadQueueScreen=0;
            }

        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // A launch from a notification acts as a song click on every onStart while the intent
        // still carries the extra.
        if (getIntent() != null && getIntent().getStringExtra("fromNotification") !=null )
        {
            notiSongDetails = getIntent().getStringArrayExtra("noti_songDetails");
            onClick(song_btn);
        }
    }
    /**
     * The listener shows a loaded ad unless an exit ad is pending or the first ad has already
     * closed. A failure reissues the load at once, and a close reloads, marks the first close and
     * then navigates.
     */
    public  void ConfigureAd(SplashActivity con)
    {
        if (Constants.bisAdEnabled) {
            interstitial = new InterstitialAd(con);
            interstitial.setAdUnitId(Constants.AdSense_Id_INTERSTITIAL);
            Constants.adRequestInterstitial = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("72D212DB078E9149E8A673701D65D002")
                    .build();

            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if (bExitAdShown == false && bFirstAdClosed == false) {
                        interstitial.show();
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Each failure issues another load with the same shared request object.
                    interstitial.loadAd(Constants.adRequestInterstitial);
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    if (bExitAdShown == false) {
                        interstitial.loadAd(Constants.adRequestInterstitial);
                        bFirstAdClosed = true;
                    }
                    super.onAdClosed();
                    // Closing the ad is one of the two routes to navigation; the other is the
                    // 10-second timer started by ShowProgresDialog.
                    DismissProgresDialog();

                }

            });

        }
    }


    /**
     * Dismisses the shared dialog and then navigates according to the mode flags. Any exception
     * from either step is logged.
     */
    private void DismissProgresDialog() {

        try {
            if(progressDialog!=null) progressDialog.dismiss();
            GoToHomePage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the folder and the file name by plain concatenation, so the folder needs a trailing
     * separator; for example, "/x/" + "a.png" gives "/x/a.png". It reads the static context, which
     * must already be set. The copy stops when read returns 0 or -1.
     */
    public static void copyFileFromAssetTo(String assetFileName,
                                           String destinationFolderPath) {
        InputStream fSource = null;
        int length = 0;
        OutputStream myOutput = null;
        String outFileName = null;
        byte[] buffer = new byte[1024];

        try {
            fSource = context.getAssets().open(assetFileName);
            outFileName = destinationFolderPath + assetFileName;
            myOutput = new FileOutputStream(outFileName);
            while ((length = fSource.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            fSource.close();
            myOutput.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Registers the connectivity receiver while the activity is resumed, pairing with the
     * unregister in onPause.
     */
    public void onResume() {
        super.onResume();
        isOnResume=true;
        isPause=false;
        Constants.bAppPause=false;
        if(mReceiver==null){
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mReceiver = new AudioPlayerBroadcastReceiver();
            context.registerReceiver(mReceiver, filter);

        }
    }

    /**
     * Setting isPause makes a pending 10-second timer dismiss the dialog without navigating.
     */
    public void onPause() {
        super.onPause();
        Constants.bAppPause=true;
        isPause=true;
        isOnResume=false;

        if(mReceiver!=null){
            context.unregisterReceiver(mReceiver);
            mReceiver=null;
        }
    }

    public void showButtons() {

        song_btn.setOnClickListener(this);
        video_btn.setOnClickListener(this);
        wall_btn.setOnClickListener(this);
        about_btn.setOnClickListener(this);
        llbtn1.setOnClickListener(this);
        llbtn2.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * ERR_MSG_SHOWN is cleared both when the dialog opens and when OK is pressed. The OK button
     * only dismisses the dialog and does not finish any activity.
     */
    public static void openFirstTimeNetworkAlert(Context context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Constants.ERR_MSG_SHOWN=false;
        alertDialog.show();
        alertDialog.setContentView(R.layout.messagedialogexit);
        TextView tv = (TextView)alertDialog.findViewById(R.id.exitmsg);
        tv.setText("There is no sufficient data available to start the application in offline mode. Exiting the application");

        Button postiveBtn = (Button) alertDialog.findViewById(R.id.exitOK);
        postiveBtn.setText(R.string.button_ok_label);
        postiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.ERR_MSG_SHOWN=false;
                alertDialog.dismiss();

            }
        });
    }
    /**
     * For each notification or playback extra, a matching Constants flag is set to 1 or 0, so
     * MainActivity acts on this launch only. The activity finishes afterwards, so Back from
     * MainActivity does not return here.
     */
    public void launchHomeActivity(){
        if(!backPressed) {
            Intent launchIntent=new Intent(this,MainActivity.class);

            if ( getIntent() != null && getIntent().getStringExtra("fromNotification") !=null ) {
                launchIntent.putExtra("noti_songDetails", getIntent().getStringArrayExtra("noti_songDetails"));
                launchIntent.putExtra("noti_songTitle", getIntent().getStringExtra("noti_songTitle"));
                launchIntent.putExtra("fromNotification", "1");
                Constants.loadNotification=1;
            }
            else  Constants.loadNotification=0;

            if(getIntent()!=null && getIntent().getStringExtra("fromAlbumNotification")!=null ){
                launchIntent.putExtra("noti_item_id",getIntent().getStringExtra("noti_item_id"));
                launchIntent.putExtra("fromAlbumNotification","1");
                Constants.loadAlbumNotification=1;
            }
            else  Constants.loadAlbumNotification=0;
            Log.e("In play ", "before from1");
            Log.e("In play ", "after from1");
            if(getIntent()!=null && getIntent().getStringExtra("from1")!=null ){
                Log.e("In play ",getIntent().getStringExtra("from1"));
                launchIntent.putExtra("song_url", getIntent().getStringExtra("song_url"));
                launchIntent.putExtra("from1",getIntent().getStringExtra("from1"));
                Constants.playSong=1;
            }
            else Constants.playSong =0;

            // The "frommain" value is compared ignoring case, so "1" is the only value that adds
            // "fromsplash".
            if(getIntent()!=null && getIntent().getStringExtra("frommain")!=null &&getIntent().getStringExtra("frommain").equalsIgnoreCase("1") ){
                launchIntent.putExtra("fromsplash","1");
            }


            startActivity(launchIntent);
            finish();

        }
    }

    /**
     * Back opens the exit confirmation instead of closing the screen directly.
     */
    public void onBackPressed() {
        openAlert();
    }
    /**
     * The positive button tears the app down, and the negative button only closes the dialog and
     * resets bExitAdShown.
     */
    public  void openAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.dialog_with_title_text_twobtns);


        Button postiveBtn = (Button) alertDialog.findViewById(R.id.positiveButton);
        Button nigativeBtn = (Button) alertDialog.findViewById(R.id.negativeButton);
        nigativeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                bExitAdShown = false;

            }
        });
        postiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isViewOn = false;

                // Teardown order: clear the notification, stop and release the shared player, then
                // finish MainActivity, MainSplash and this activity, and clear their static
                // references.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (mNotificationHelper != null)
                                mNotificationHelper.clearNotification();
                            if (GenericOnTouchListner.mediaPlayer != null) {
                                GenericOnTouchListner.mediaPlayer.stop();
                                GenericOnTouchListner.mediaPlayer.release();
                                GenericOnTouchListner.mediaPlayer = null;
                            }
                            alertDialog.dismiss();
                            appExited = true;

                            if (MainActivity.cContext != null)
                                ((Activity) MainActivity.cContext).finish();
                            if (MainSplash.context != null) {
                                ((Activity) MainSplash.context).finish();
                            }
                            ((Activity) context).finish();
                            // Clearing these static references lets the null checks elsewhere
                            // treat the finished screens as gone.
                            MainActivity.cContext = null;
                            MainSplash.context = null;

                            // The exit ad screen is opened only when a network is available.
                            if (Utilities.isNetworkAvailable(SplashActivity.this)) {
                                Intent it = new Intent(SplashActivity.this, LoadExitInter_Ad.class);
                                startActivity(it);
                                finish();
                            }
                            SplashActivity.this.unregisterReceiver(mReceiver);
                            mReceiver = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });


    }


    /**
     * Does nothing while the app is paused or in video mode, or while a visible YouTube player is
     * playing. Otherwise it shows a loaded ad or starts a load, and onAdLoaded then shows it if
     * the first ad has not yet closed.
     */
    void Displayinterstitial() {

        if(!Constants.bAppPause && !Constants.bVideoButton) {
            try {
                if(YTOnInitializedListener.youTubePlayer!=null && YTOnInitializedListener.youTubePlayer.isPlaying() && MainActivity.youTubeView.getVisibility()==View.VISIBLE)return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (interstitial != null && Constants.bisAdEnabled) {

                if (interstitial.isLoaded()) {
                    interstitial.show();

                } else {
                    interstitial.loadAd(Constants.adRequestInterstitial);
                }
            }
        }
    }

    /**
     * Walks the tree depth-first and deletes each file. Directories, including the root, are left
     * in place but emptied.
     */
    public void removeDir(String Path) {
        File destFile = new File(Path);
        if (destFile.exists() && destFile.isDirectory()) {
            for (File child : destFile.listFiles()) {
                if (child.isDirectory())
                    removeDir(child.getAbsolutePath());
                else
                    child.delete();
            }
        }
    }
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.song:

                // The offline toast is only a notice; the song flow continues either way.
                if (!Utilities.isNetworkAvailable(context))
                    Toast.makeText(context, "You are offline...", Toast.LENGTH_LONG).show();


                try {
                    // The temp lists replace the live ones only when their first entry is a
                    // non-empty array. For example, a temp list holding one empty array keeps the
                    // current list.
                    if (Constants.astrProgramListSongTemp != null
                            && Constants.astrProgramListSongTemp.size() > 0
                            && Constants.astrProgramListSongTemp.get(0) != null
                            && Constants.astrProgramListSongTemp.get(0).length != 0)
                    {
                        Constants.astrProgramListSong = Constants.astrProgramListSongTemp;
                        Constants.astrListTitle = Constants.astrListTitleTemp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CommonMethods.getProgramAndBannerListFromDb(Constants.PROGRAM_LIST,context);
                Constants.iNumberOfAttempts = 0;
                // The flags are set before Displayinterstitial, because that method checks
                // bVideoButton and GoToHomePage later reads all three.
                Constants.bSongButton = true;
                Constants.bVideoButton = false;
                Constants.bWallButton = false;
                overridePendingTransition(0, 0);

                // When online, navigation waits for the ad close or the timer. When offline, the
                // app navigates at once.
                if(Utilities.isNetworkAvailable(context)) {
                    Displayinterstitial();

                    ShowProgresDialog();
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);
                    launchHomeActivity();
                }


                break;
            case R.id.video:

                if (!Utilities.isNetworkAvailable(context))
                    Toast.makeText(context, "You are offline...", Toast.LENGTH_LONG).show();

                // Video never shows an ad; Displayinterstitial would also return early because
                // bVideoButton is set.
                CommonMethods.getProgramAndBannerListFromDb(Constants.PROGRAM_LIST,context);
                Constants.iNumberOfAttempts = 0;
                progressBar.setVisibility(View.VISIBLE);
                Constants.bVideoButton = true;
                Constants.bSongButton = false;
                Constants.bWallButton=false;
                launchHomeActivity();
                break;

            case R.id.wall:

                // The flags must be set before the dialog starts, so that GoToHomePage later
                // chooses the wallpaper gallery.
                Constants.bSongButton = false;
                Constants.bVideoButton = false;
                Constants.bWallButton=true;
                if(Utilities.isNetworkAvailable(context)) {
                    Displayinterstitial();

                    ShowProgresDialog();
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    Intent it = new Intent(this, Wallpaper_Gallery.class);
                    startActivity(it);
                    finish();
                }
                break;

            // Only the song flag is cleared here; the video and wallpaper flags keep their earlier
            // values.
            case R.id.about:

                Constants.bSongButton = false;
                progressBar.setVisibility(View.VISIBLE);
                Intent it = new Intent(this,AboutUs.class);
                startActivity(it);
                finish();


                break;

        }

    }

    /**
     * The dialog cannot be cancelled, so the user cannot leave before the ad closes or the timer
     * fires. Each call starts its own timer.
     */
    private void ShowProgresDialog() {
        progressDialog = ProgressDialog.show(this, null, "Please wait...", true, false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        WaitToCloseProgDia();
    }

    // Moves on to the chosen screen after 10 seconds if no ad has closed the dialog yet
    private void WaitToCloseProgDia() {
        Handler waitHandler = new Handler();
        waitHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) progressDialog.dismiss();
                // While paused, the timer only dismisses the dialog and leaves the user on this
                // screen.
                if(isPause==false) GoToHomePage();
            }
        },10000);
    }

    /**
     * Navigates only when exactly song or exactly wallpaper is set; any other combination,
     * including video, does nothing.
     */
    private void GoToHomePage() {

        if (Constants.bSongButton && !Constants.bVideoButton && !Constants.bWallButton) {

            launchHomeActivity();

        } else if (Constants.bWallButton && !Constants.bVideoButton && !Constants.bSongButton) {

            Intent it = new Intent(this, Wallpaper_Gallery.class);
            startActivity(it);

            finish();
        }

    }

    /**
     * Copies each root asset name into the wallpaper folder and overwrites existing files. A
     * failure on one name is logged, and the loop moves on to the next name. Both streams are
     * closed in finally, whatever the outcome.
     */
    public void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                // The folder is checked on every pass, and mkdirs runs only when it is missing.
                String destinationDirName = Constants.ApplicationCachePath+"/wallpaper";
                File dir = new File(destinationDirName);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.d("DSAI", "failed to create banner directory" + destinationDirName);
                    }
                }
                File outFile = new File(destinationDirName, filename);

                out = new FileOutputStream(outFile);
                copyFile(in, out);
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }
    /**
     * Copies in 1024-byte chunks until read returns -1. It leaves both streams open for the caller
     * to close.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
