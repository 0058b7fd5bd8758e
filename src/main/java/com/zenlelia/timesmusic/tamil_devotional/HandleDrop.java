/*
 * Moves one row of the shared player queue to a new position after a drag and drop. It then
 * rebuilds the queue list's adapter from the new order, saves the rows through CommonMethods and
 * refreshes PlayerQueueFragment.playerQdata.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import com.zenlelia.timesmusic.tamil_devotional.util.SongListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class HandleDrop implements DraggableListView.DropListener {

	String[][] data;

	@Override
	public void drop(int from, int to) {

		ArrayList<String[]> localpq = new ArrayList<>();
				
		String[] fromPQ = Constants.player_queue.get(from);
		
		// A row moving up is added just before the row at to, and a row moving down just after it.
		// Setting to to -1 keeps it from being added twice. For example, [A,B,C,D] with from 3 and
		// to 1 gives A,D,B,C; from 1 and to 3 gives A,C,D,B; from equal to to leaves the order
		// unchanged.
		for(int iCount = 0; iCount < Constants.player_queue.size(); iCount ++){
			
			if(iCount == to && to < from){
				localpq.add(fromPQ);
				to = -1;
			}
			if(iCount != from){
				localpq.add(Constants.player_queue.get(iCount));
			}
			
			if(iCount == to){
				localpq.add(fromPQ);
				to = -1;
			}
		}
		
		Constants.player_queue = localpq;
			
		data = new String[Constants.player_queue.size()][7];
		for (int i = 0; i < Constants.player_queue.size(); i++) {
			data[i] = Constants.player_queue.get(i);
		}

		PlayerQueueFragment.playerQueueAdapter = new SongListAdapter(MainActivity.cContext, data, "Player queue", 9);
		
		PlayerQueueFragment.playerQueue_List.setAdapter(PlayerQueueFragment.playerQueueAdapter);
		CommonMethods.addDataInPlayerQ(MainActivity.cContext, data);
		// Arrays.copyOf copies only the row references, so playerQdata shares its rows with data
		// and the queue.
		PlayerQueueFragment.playerQdata = Arrays.copyOf(data, data.length);
	}

}
