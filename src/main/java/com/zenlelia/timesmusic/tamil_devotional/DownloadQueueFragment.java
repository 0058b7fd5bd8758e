/*
 * Lists the stored download queue as plain text lines in id order. Each line is a title marked
 * downloaded when its status is 1 and queued otherwise. The queue is read only in onCreateView.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.DownloadQueueTable;

import java.util.ArrayList;

public class DownloadQueueFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.download_queue, container, false);
		ArrayList<String> items = new ArrayList<>();
		try {
			for (DownloadQueueTable song : DataBaseHelper.getSingleTonDatabase(getActivity()).getDownloadQueueTableDao()
					.queryBuilder().orderBy("id", true).query())
				items.add(song.title + (song.status == 1 ? " - downloaded" : " - queued"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ListView) v.findViewById(R.id.lv_dowload))
				.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
		return v;
	}
}
