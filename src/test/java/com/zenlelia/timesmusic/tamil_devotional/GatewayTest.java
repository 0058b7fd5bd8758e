/*
 * Robolectric tests of main-screen actions that ask the gateway: the caller-tune dialog with its
 * operators, the failure path when the gateway is down, and a banner tap that loads and plays a
 * grid's track. They check the queries the gateway recorded per command, the toasts and dialogs
 * shown, and AppHost's list of requests made on the main thread.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class GatewayTest extends AppHost {
	/**
	 * The base URL that the song file URLs in the gateway's data start with.
	 */
	static final String SONGS = "http://203.0.113.10:8080/Gateway/files/";

	/**
	 * Besides reaching MainActivity, this waits for the main screen's own background loads and
	 * then runs 100 ms of posted UI work, so the list rows exist.
	 */
	void ready() throws Exception {
		startToMain();
		waitFor(AppHost::appThreadsDone, 15000);
		advance(100);
	}

	/**
	 * getChildAt counts laid-out rows, so i is a visible position, valid only for rows on screen.
	 */
	View row(int i) {
		return HomeFragment.lv_SongList.getChildAt(i);
	}

	/** Taps the row's caller-tune button and the operator in the dialog; the intent started, if any. */
	Intent callerTune(int i, String operator) throws Exception {
		row(i).findViewById(R.id.btn_caller_container).performClick();
		// Takes the operator list from the most recent alert dialog, the one the tap just opened.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_operator);
		// Clicks every entry whose text equals operator; with no match nothing is clicked and no
		// activity starts.
		for (int p = 0; p < list.getCount(); p++)
			if (list.getItemAtPosition(p).equals(operator))
				list.performItemClick(null, p, p);
		waitFor(AppHost::appThreadsDone, 5000);
		advance(100);
		// Null when the app started no activity, e.g. when the song has no code.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void callerTune() throws Exception {
		ready();
		// In the second program, only the first of three rows offers a caller tune; then the first
		// program is selected again for the taps below.
		HomeFragment.coverFlow.getChildAt(1).performClick();
		advance(100);
		int[] shown = new int[3];
		for (int i = 0; i < 3; i++)
			shown[i] = row(i).findViewById(R.id.btn_caller_container).getVisibility();
		assertArrayEquals(new int[] { View.VISIBLE, View.GONE, View.GONE }, shown);
		HomeFragment.coverFlow.getChildAt(0).performClick();
		advance(100);

		// Row 2 has no code for Airtel: no call is started, a toast appears, and exactly one CRBT1
		// query with these parameters reaches the gateway.
		assertNull(callerTune(2, "Airtel"));
		assertEquals("Sorry...This song is not for CallBack Tune.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("p3=CRBT_Airtel&p4=T103&p5=tamil_devotional"), gateway.received("CRBT1"));

		// Row 0 with Vodafone yields a call intent to the operator's number, after a second CRBT1
		// query.
		Intent call = callerTune(0, "Vodafone");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:543212001", call.getDataString());
		assertEquals(2, gateway.count("CRBT1"));
		// The UPDCRBT report is sent after the call intent, so the test waits for it instead of
		// checking at once.
		waitFor(() -> gateway.count("UPDCRBT") == 1, 5000);

		// The count stays at 2, so this Airtel lookup for row 0 made no new CRBT1 request.
		assertEquals("tel:543211001", callerTune(0, "Airtel").getDataString());
		assertEquals(2, gateway.count("CRBT1"));
		// then a song with no code: the toast, and no call
		ShadowToast.reset();
		// The toast was reset first, so this toast was shown by this tap and not left over from
		// the earlier one.
		assertNull(callerTune(2, "Airtel"));
		assertEquals("Sorry...This song is not for CallBack Tune.", ShadowToast.getTextOfLatestToast());
		// the gateway is not asked on the main thread
		assertEquals(List.of(), onMainThread);
	}

	@Test
	public void callerTuneWithGatewayDownReportsServerError() throws Exception {
		ready();
		// Stopping the gateway makes the CRBT1 request fail, which must give the slow-connection
		// toast and the server-error dialog instead of a crash.
		gateway.stop();
		assertNull(callerTune(2, "Airtel"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Internet speed is slow."));
		TextView alert = ShadowDialog.getLatestDialog().findViewById(R.id.exitmsg);
		assertEquals(app.getString(R.string.dialog_internal_server_error), alert.getText().toString());
	}

	@Test
	public void bannerTap() throws Exception {
		ready();
		// Banner children are matched by their text, so the test does not rely on banner order.
		ViewGroup banners = current.findViewById(R.id.aView_Banner);
		for (int i = 0; i < banners.getChildCount(); i++)
			if (((TextView) banners.getChildAt(i)).getText().equals("Chaturthi Special"))
				banners.getChildAt(i).performClick();
		// Playback starts after a background fetch, so the test polls for the player rather than
		// asserting right after the click.
		waitFor(() -> GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying(), 5000);
		assertEquals(List.of("p3=G301"), gateway.received("GETTRACKWITHGRID"));
		assertEquals(DataSource.toDataSource(SONGS + "t301.mp3"), shadowOf(GenericOnTouchListner.mediaPlayer).getDataSource());
		// The details saved for the played URL give back track id T301, linking the banner's fetch
		// to the song store.
		assertEquals("T301", CommonMethods.getSongDetails(SONGS + "t301.mp3", app)[Constants.TRACK_ID]);
		assertTrue(texts(current.getWindow().getDecorView()).contains("Vinayaga Vinayaga"));
		assertEquals(List.of(), onMainThread);
	}
}
