/*
 * A ListView that reports a drag as a single move. The row under the finger at ACTION_DOWN and the
 * row under it at ACTION_UP go to the DropListener when both are valid and differ. No row follows
 * the finger during the drag, and every event is still passed to ListView's own handling.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DraggableListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	/**
	 * Row pressed at ACTION_DOWN; INVALID_POSITION when the press landed outside any row.
	 */
	private int iStart = INVALID_POSITION;

	public DraggableListView(Context context) {
		super(context);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// For example, pressing row 2 and lifting over row 5 calls drop(2, 5), while lifting over
		// row 2 or outside any row calls nothing.
		int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			iStart = pos;
		else if (ev.getAction() == MotionEvent.ACTION_UP && mDropListener != null && iStart != INVALID_POSITION
				&& pos != INVALID_POSITION && pos != iStart)
			mDropListener.drop(iStart, pos);
		return super.onTouchEvent(ev);
	}
}
