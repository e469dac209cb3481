package com.obvanex.guardian;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.db.guardianDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.AlarmUnit;
import standin.Handset;
import standin.ShadowHandsetSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** what the device sends on its own: alarms, messages, notifications */
@RunWith(RobolectricTestRunner.class)
public class DeviceMessageTest {
	private static final String HELP1 = "13600000001";
	private static final String HELP2 = "13600000002";
	private AlarmUnit unit;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		// The help information and two help numbers are what an alarm is forwarded with.
		AppHost.configureDevice("家中有险", HELP1, HELP2);
		unit = new AlarmUnit(AppHost.DEVICE, AppHost.PHONE1, null, null);
	}

	@Test
	public void alarmForwardsSosToBothHelpNumbers() throws Exception {
		// Main is started and left active. With Main inactive nothing is forwarded; see
		// alarmWithMainNotActiveNotifiesAndStores.
		AppHost.launch();
		unit.alarm("紧急报警");
		assertEquals("紧急报警", ShadowToast.getTextOfLatestToast());
		// The forward is the alarm's kind plus ":" plus the help information. 紧急报警 is sent as
		// 紧急求助.
		assertEquals(Collections.singletonList("紧急求助:家中有险"), ShadowHandsetSmsManager.takeSentTo(HELP1, 5000));
		assertEquals(Collections.singletonList("紧急求助:家中有险"), ShadowHandsetSmsManager.takeSentTo(HELP2, 5000));
		unit.alarm("防区报警");
		assertEquals(Collections.singletonList("防区报警:家中有险"), ShadowHandsetSmsManager.takeSentTo(HELP1, 5000));
	}

	@Test
	public void alarmWithMainNotActiveNotifiesAndStores() throws Exception {
		// After exit the app is inactive, so the alarm becomes a notification and a history row
		// instead of SMS to the help numbers.
		AppHost.exit(AppHost.launch());
		unit.alarm("防区报警");
		assertEquals(1, notifications().size());
		assertEquals("Guardian 防区报警", lastHistoryBody());
		assertEquals(Collections.emptyList(), ShadowHandsetSmsManager.takeSentTo(HELP1, 1000));
	}

	@Test
	public void deviceMessageShownOnceAndStored() throws Exception {
		AppHost.launch();
		Handset.deliverSms(AppHost.DEVICE, "设备已上线");
		// The same message delivered twice must give one list entry.
		Handset.deliverSms(AppHost.DEVICE, "设备已上线");
		// 300 ms lets the app's threads post what they received to the main thread.
		AppHost.settle(300);
		assertEquals(1, countInList("设备已上线"));
		assertEquals("设备已上线", lastHistoryBody());
	}

	@Test
	public void messageNewInStoreShownAndMarkedRead() throws Exception {
		AppHost.launch();
		ContentValues values = new ContentValues();
		values.put("address", AppHost.DEVICE);
		values.put("body", "设备电量低");
		// Inserted unread with no delivery broadcast. The app must find it in the SMS store and
		// mark it read.
		values.put("read", 0);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), values);
		AppHost.await("the message in the list", () -> countInList("设备电量低") == 1, 5000);
		Cursor sms = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "read" }, null, null, null);
		sms.moveToFirst();
		assertEquals(1, sms.getInt(0));
	}

	@Test
	public void notificationWhileNotActiveClearedByStartFromIt() throws Exception {
		AppHost.exit(AppHost.launch());
		Handset.deliverSms(AppHost.DEVICE, "设备已撤防");
		assertEquals(1, notifications().size());
		assertNotEquals(0, notifications().get(0).icon);
		Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), opens.getComponent().getClassName());
		// The launch carries the extra from=2. No notification may remain afterwards.
		Intent fromNotification = new Intent(Intent.ACTION_MAIN).putExtra("from", 2);
		AppHost.launch(fromNotification);
		assertEquals(0, notifications().size());
	}

	private static java.util.List<android.app.Notification> notifications() {
		ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		return manager.getAllNotifications();
	}

	private static int countInList(String body) {
		int count = 0;
		// Main.currentList is static and is the list the running Main shows.
		for (MsgData data : Main.currentList) {
			count += body.equals(data.body) ? 1 : 0;
		}
		return count;
	}

	private static String lastHistoryBody() {
		guardianDB db = new guardianDB(RuntimeEnvironment.getApplication());
		db.OpenDB();
		// The last row and its column at index 1 are what the assertions compare. The cursor is
		// left open and only the database is closed.
		Cursor history = db.QuerySmsGuardian("");
		history.moveToLast();
		String body = history.getString(1);
		db.CloseDB();
		return body;
	}
}
