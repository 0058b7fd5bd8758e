/*
 * Builds the player-queue screen. Each time the view is created, it turns Constants.player_queue
 * into the array playerQdata and wraps that array in a SongListAdapter. It stores the data,
 * adapter and list in static fields that other classes can reach, and HandleDrop receives the
 * list's drag drops.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelia.timesmusic.tamil_devotional.util.SongListAdapter;

public class PlayerQueueFragment extends Fragment {

	public static SongListAdapter playerQueueAdapter;
	public static DraggableListView playerQueue_List;
	public static String[][] playerQdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment4, container, false);
		playerQdata = Constants.player_queue.toArray(new String[0][]);
		// The adapter is made even for an empty queue, so the static field never keeps one from an
		// earlier view.
		playerQueueAdapter = new SongListAdapter(MainActivity.cContext, playerQdata, "Player queue", 9);
		playerQueue_List = (DraggableListView) v.findViewById(R.id.order_list);
		playerQueue_List.setDropListener(new HandleDrop());
		// the adapter has one view type a row, and a ListView needs at least one
		if (playerQdata.length > 0)
			playerQueue_List.setAdapter(playerQueueAdapter);
		return v;
	}
}
