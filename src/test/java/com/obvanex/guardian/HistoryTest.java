package com.obvanex.guardian;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.db.TRSms;
import com.obvanex.guardian.db.guardianDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Handset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** the device's history from the SMS store, T_MMSHistory and the MMS inbox; deleting one */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private static final String OTHER = "13700000000";
	/**
	 * A fixed base time. Every record below is placed after it, so the expected order does not
	 * depend on the clock.
	 */
	private static final long T0 = 1700000000000L;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		AppHost.configureDevice("", "", "");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		sms(AppHost.DEVICE, "设备已布防", 1, T0 + 60000);
		sms(OTHER, "别人的短信", 1, T0 + 120000);
		// Type 2 is a sent SMS. Messages sent to the device belong to its history too.
		sms(AppHost.DEVICE, "6", 2, T0 + 180000);
		history(AppHost.DEVICE, "灯已开", T0 + 240000);
		history(OTHER, "别人的记录", T0 + 250000);
		mms(AppHost.DEVICE, "图像一", T0 + 300000);
		mms(OTHER, "别人的彩信", T0 + 360000);
	}

	@Test
	public void deviceHistoryMergedByDateOthersLeftOut() throws Exception {
		AppHost.launch();
		AppHost.await("the history", () -> Main.currentList.size() >= 4, 5000);
		List<String> bodies = new ArrayList<String>();
		for (MsgData data : Main.currentList) {
			bodies.add(data.body);
		}
		// Sorted by date across the SMS store, T_MMSHistory and the MMS inbox. Rows of OTHER never
		// appear.
		assertEquals("[设备已布防, 6, 灯已开, 图像一]", bodies.toString());
		// The MMS entry carries the picture from its JPEG part.
		assertNotNull(Main.currentList.get(3).Mms_bm);
	}

	@Test
	public void longPressDeletesFromListAndStore() throws Exception {
		Main main = AppHost.launch();
		AppHost.await("the history", () -> Main.currentList.size() >= 4, 5000);
		Handset.deliverSms(AppHost.DEVICE, "灯已关");
		AppHost.await("the device's reply", () -> Main.currentList.size() == 5, 5000);
		// Deleting from the end keeps the positions of the rows still to be deleted. Position 0 is
		// kept.
		for (int position = 4; position > 0; position--) {
			deleteItem(main, position); // the reply, the inbox MMS, 灯已开 of T_MMSHistory, the SMS "6"
		}
		assertEquals(1, Main.currentList.size());
		// The SMS "6" is gone from the store, and rows of other numbers stay.
		assertEquals("[设备已布防, 别人的短信]", column(resolver.query(Uri.parse("content://sms"), null, null, null, "_id"), "body"));
		assertEquals("[别人的彩信]", column(resolver.query(Uri.parse("content://mms/inbox"), null, null, null, null), "sub"));
		guardianDB db = new guardianDB(main);
		db.OpenDB();
		assertEquals("[别人的记录]", column(db.QuerySmsGuardian(""), "MMSGuardianINFO"));
		db.CloseDB();
	}

	@Test
	public void firstMessageWithoutTextLeftOut() throws Exception {
		resolver.delete(Uri.parse("content://sms"), null, null);
		resolver.delete(Uri.parse("content://mms"), null, null);
		// A subjectless MMS, dated before every other row of the device.
		mms(AppHost.DEVICE, null, T0 + 30000);
		AppHost.launch();
		AppHost.await("the history", () -> !Main.currentList.isEmpty(), 5000);
		Handset.deliverSms(AppHost.DEVICE, "灯已关");
		AppHost.await("the device's reply", () -> Main.currentList.size() == 2, 5000);
		// The subjectless MMS is left out, so the list starts with 灯已开 from T_MMSHistory.
		assertEquals("灯已开", Main.currentList.get(0).body);
	}

	@Test
	public void newMessageCheckPastTheLoadedTwoHundred() throws Exception {
		// 200 rows at T0 to T0+199 ms, so 设备已撤防 lies past the first 200 loaded.
		for (int i = 0; i < 200; i++) {
			sms(AppHost.DEVICE, "设备在线", 1, T0 + i);
		}
		sms(AppHost.DEVICE, "设备已撤防", 1, T0 + 400000);
		Main main = AppHost.launch();
		AppHost.await("the history", () -> Main.currentList.size() > 200, 5000);
		main.getHandler().sendEmptyMessage(Main.LISTEN_DATABASE_INSERT_CHAT); // as Main.RunThread does
		AppHost.settleQuietly();
		// 设备已撤防 is taken as the disarm reply, even though it lies past the first 200.
		assertEquals("撤防成功", ShadowToast.getTextOfLatestToast());
	}

	private static String column(Cursor cursor, String name) {
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
		}
		cursor.close();
		return values.toString();
	}

	private void deleteItem(Main main, int position) {
		ListView list = main.getListView();
		// Lays out the rows so that getChildAt finds them.
		shadowOf(list).populateItems();
		list.getChildAt(position).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除信息", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		AppHost.settleQuietly();
	}

	private void sms(String address, String body, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("read", 1);
		values.put("date", date);
		resolver.insert(Uri.parse("content://sms"), values);
	}

	private void history(String phone, String body, long date) {
		TRSms record = new TRSms();
		record.setMMSDate(String.valueOf(date));
		record.setMMSGuardianBody(body);
		record.setMMSGuardianPhone(phone);
		record.setMMSGuardianType(-1);
		record.setMMSState(1);
		guardianDB db = new guardianDB(RuntimeEnvironment.getApplication());
		db.OpenDB();
		db.AddSmsGuardian(record);
		db.CloseDB();
	}

	private void mms(String from, String subject, long date) throws Exception {
		ContentValues values = new ContentValues();
		// MMS dates are in seconds and SMS dates in milliseconds, so divide by 1000.
		values.put("date", date / 1000);
		values.put("sub", subject);
		Uri message = resolver.insert(Uri.parse("content://mms/inbox"), values);
		ContentValues addr = new ContentValues();
		addr.put("address", from);
		addr.put("type", 137);
		resolver.insert(Uri.withAppendedPath(message, "addr"), addr);
		ContentValues part = new ContentValues();
		part.put("ct", "image/jpeg");
		// A JPEG part, so the history entry gets a picture.
		part.put("seq", 0);
		part.put("data", AppHost.jpeg(64, 48));
		resolver.insert(Uri.withAppendedPath(message, "part"), part);
	}
}
