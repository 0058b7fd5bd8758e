/*
 * Builds the home screen and publishes its views in static fields so that CommonMethods and
 * MainActivity can change them later. In favourites mode, chosen by Constants.bInFavourite, it
 * lists the favourite songs or shows a no-favourites notice. Otherwise it adds one text view per
 * program title to coverFlow and one per banner to the banner row, then shows the first program's
 * songs. Program titles and songs come from what Constants already holds, while the banner list is
 * reloaded from the database each time the view is created.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;

public class HomeFragment extends Fragment {

	/**
	 * Rows last passed to the song list adapter; CommonMethods.CallSongListAdapter sets them.
	 */
	public static String[][] data;
	public static String strTitle;
	/**
	 * Replaced each time a HomeFragment creates its view, so they always refer to the latest
	 * instance.
	 */
	public static ListView lv_SongList;
	public static LinearLayout coverFlow, album_details_layout, ll_AlertOf_fav_Songs;
	static TextView tv_listTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment1, container, false);
		lv_SongList = (ListView) v.findViewById(R.id.list_song);
		coverFlow = (LinearLayout) v.findViewById(R.id.coverflow);
		album_details_layout = (LinearLayout) v.findViewById(R.id.album_details_layout);
		ll_AlertOf_fav_Songs = (LinearLayout) v.findViewById(R.id.NoFavSong);
		tv_listTitle = (TextView) v.findViewById(R.id.tv_listTitle);
		// Favourites mode returns early, leaving coverFlow and the banner row empty.
		if (Constants.bInFavourite) {
			tv_listTitle.setText(strTitle = "My favourites");
			data = CommonMethods.getFavouritSongsFromDB(MainActivity.cContext);
			// getFavouritSongsFromDB returns null, not an empty array, when there are no
			// favourites.
			if (data == null) {
				album_details_layout.setVisibility(View.GONE);
				ll_AlertOf_fav_Songs.setVisibility(View.VISIBLE);
			} else
				CommonMethods.CallSongListAdapter(MainActivity.cContext, data);
			return v;
		}
		if (Constants.astrListTitle != null)
			for (int i = 0; i < Constants.astrListTitle.length; i++) {
				// Copied to a final local so each lambda keeps its own index.
				final int index = i;
				addText(coverFlow, Constants.astrListTitle[i]).setOnClickListener(view -> showProgram(index));
			}
		CommonMethods.getProgramAndBannerListFromDb(Constants.BANNER_LIST, MainActivity.cContext);
		// A banner tap broadcasts ACTION_LOUNGE_PLAY_SONG to AudioPlayerBroadcastReceiver,
		// carrying the banner's grid field (index 2).
		if (Constants.astrBannerList != null)
			for (String[] banner : Constants.astrBannerList)
				addText((LinearLayout) v.findViewById(R.id.aView_Banner), banner[0]).setOnClickListener(
						view -> view.getContext().sendBroadcast(new Intent(view.getContext(), AudioPlayerBroadcastReceiver.class)
								.setAction("com.zenlelia.timesmusic.tamil_devotional.ACTION_LOUNGE_PLAY_SONG")
								.putExtra("grid", banner[2])));
		// Opens the first program by default; an empty title list leaves the song list as the
		// layout made it.
		if (Constants.astrListTitle != null && Constants.astrListTitle.length > 0)
			showProgram(0);
		return v;
	}

	/**
	 * Padding is given in pixels, not dp.
	 */
	private static TextView addText(LinearLayout parent, String text) {
		TextView tv = new TextView(parent.getContext());
		tv.setText(text);
		tv.setPadding(16, 16, 16, 16);
		parent.addView(tv);
		return tv;
	}

	public static void setViewTransparent(View v) {
		v.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Requires index to be within astrListTitle and tv_listTitle to be set. A missing or empty
	 * song array for that index clears the list instead of keeping the previous program's rows.
	 */
	public static void showProgram(int index) {
		strTitle = Constants.astrListTitle[index];
		tv_listTitle.setText(strTitle);
		String[][] rows = Constants.astrProgramListSong != null && index < Constants.astrProgramListSong.size()
				? Constants.astrProgramListSong.get(index) : null;
		if (rows != null && rows.length > 0)
			CommonMethods.CallSongListAdapter(MainActivity.cContext, rows);
		else
			lv_SongList.setAdapter(null);
	}
}
