package com.obvanex.guardian;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.db.guardianDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.AlarmUnit;
import standin.Handset;
import standin.Mmsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** camera pictures by MMS, and fetching one again */
@RunWith(RobolectricTestRunner.class)
public class MmsTest {
	private Mmsc mmsc;
	private AlarmUnit unit;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		AppHost.configureDevice("", "", "");
		mmsc = new Mmsc();
		// The MMS proxy points at the local MMSC on its random port, so picture fetches reach the
		// server started here.
		RuntimeEnvironment.getApplication().getSharedPreferences("bravesoft", 0).edit()
				.putString("mmsProxy", "127.0.0.1").putInt("mmsPort", mmsc.getPort()).commit();
		// The unit's camera picture is 320 by 240; the tests check these sizes on the bitmap
		// shown.
		unit = new AlarmUnit(AppHost.DEVICE, AppHost.PHONE1, mmsc, AppHost.jpeg(320, 240));
	}

	@After
	public void tearDown() {
		// Frees the server's port between tests.
		mmsc.stop();
	}

	@Test
	public void cameraOnePictureArrivesByMmsShownAndStored() throws Exception {
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_getNo1).performClick();
		// The button sends the command "1"; the unit answers it by sending its picture by MMS.
		assertEquals(Collections.singletonList("1"), unit.answer(5000));
		MsgData last = waitForLast(2);
		assertEquals(320, last.Mms_bm.getWidth());
		// An absolute URI in the request line means the fetch went through the proxy set in setUp.
		assertTrue(mmsc.lastRequest.startsWith("http://127.0.0.1:"));
		assertEquals(View.VISIBLE, lastRow(main).findViewById(R.id.msg_status_Image).getVisibility());
		assertTrue(lastStoredIsPicture());
	}

	@Test
	public void pictureWhileMainNotInFrontStoredWithIt() throws Exception {
		// Main is launched and left, so the picture arrives while it is not in front.
		AppHost.exit(AppHost.launch());
		Handset.deliverWapPush(mmsc.send(AppHost.DEVICE, AppHost.jpeg(320, 240), false));
		AppHost.await("the picture in T_MMSHistory", MmsTest::lastStoredIsPicture, 5000);
		Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The only notification posted is the one for the new picture.
		assertEquals("新彩信", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void pictureWithSoundShownOnceWithThePicture() throws Exception {
		AppHost.launch();
		mmsc.withSound = true;
		Handset.deliverWapPush(mmsc.send(AppHost.DEVICE, AppHost.jpeg(320, 240), false));
		MsgData last = waitForLast(2);
		// Waits 300 ms so that a second list entry for the sound part would have time to show up
		// before the count.
		AppHost.settle(300);
		assertEquals(1, Main.currentList.size());
		assertEquals(320, last.Mms_bm.getWidth());
	}

	@Test
	public void failedFetchLeavesDownloadButtonThatFetchesAgain() throws Exception {
		Main main = AppHost.launch();
		// The MMSC answers 404 for this picture until recover() is called, so the first fetch
		// fails.
		unit.failNextPicture = true;
		main.findViewById(R.id.btn_getNo2).performClick();
		assertEquals(Collections.singletonList("2"), unit.answer(5000));
		waitForLast(7);
		Button download = lastRow(main).findViewById(R.id.btn_mms_down);
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals("下载", download.getText().toString());

		// From here the same message is served, so the retry fetches it.
		mmsc.recover();
		download.performClick();
		MsgData last = waitForLast(2);
		assertEquals(240, last.Mms_bm.getHeight());
		assertEquals(View.VISIBLE, lastRow(main).findViewById(R.id.msg_status_Image).getVisibility());
		AppHost.await("the picture in T_MMSHistory", MmsTest::lastStoredIsPicture, 5000);
	}

	/** the last row of T_MMSHistory is a picture (type 2) and holds it */
	private static boolean lastStoredIsPicture() {
		guardianDB db = new guardianDB(RuntimeEnvironment.getApplication());
		db.OpenDB();
		Cursor history = db.QuerySmsGuardian("");
		// Column 3 holds the type; on an empty table moveToLast gives false and so does this.
		boolean picture = history.moveToLast() && history.getInt(3) == 2
				&& history.getBlob(history.getColumnIndex("BITMAP_VALUES")) != null;
		db.CloseDB();
		return picture;
	}

	private static MsgData waitForLast(int extensionType) throws InterruptedException {
		AppHost.await("a message of type " + extensionType, () -> !Main.currentList.isEmpty()
				&& Main.currentList.get(Main.currentList.size() - 1).extensionType == extensionType, 5000);
		return Main.currentList.get(Main.currentList.size() - 1);
	}

	private static View lastRow(Main main) {
		ListView list = main.getListView();
		// Without populating, the ListView has no child views and getChildAt would give null.
		shadowOf(list).populateItems();
		return list.getChildAt(list.getChildCount() - 1);
	}
}
