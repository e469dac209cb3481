package com.obvanex.guardian;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.AlarmUnit;
import standin.ShadowHandsetSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** arm, disarm, lights, status, as the device answers them */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	private AlarmUnit unit;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		// Built before each test, so each test starts with a fresh unit for DEVICE replying to
		// PHONE1.
		unit = new AlarmUnit(AppHost.DEVICE, AppHost.PHONE1, null, null);
	}

	@Test
	public void eachCommandAndItsReplyToast() throws Exception {
		AppHost.configureDevice("", "", "");
		Main main = AppHost.launch();
		// Command bodies: 3 lights on, 4 lights off, 5 arm, 6 disarm. Each must be answered before
		// the next click.
		command(main, R.id.btn_open, "3", "开灯成功");
		command(main, R.id.btn_close, "4", "关灯成功");
		command(main, R.id.btn_bufang, "5", "布防成功");
		command(main, R.id.btn_chefang, "6", "撤防成功");
	}

	@Test
	public void disarmSentAgainWithoutReply() throws Exception {
		AppHost.configureDevice("", "", "");
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_chefang).performClick();
		assertEquals(Collections.singletonList("6"), ShadowHandsetSmsManager.takeSentTo(AppHost.DEVICE, 5000));
		// 12 s passes the 10 s after which an unanswered command is sent again.
		AppHost.settle(12000);
		assertTrue("still waiting for the reply after 10 s", Main.bThreadwait);
		// The unit has now received both copies, and its reply ends the wait.
		assertEquals(Arrays.asList("6", "6"), unit.answer(5000));
		assertEquals("撤防成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allDevicesSendsToEachStoredDevice() throws Exception {
		AppHost.configureDevice("", "", "");
		AppHost.storeUser("13800000009", "仓库", AppHost.PHONE1, "", 1, "", "", "");
		Main main = AppHost.launch();
		// The flag is written after launch, so setGuardianNameView() is called again to show
		// "-所有设备".
		main.getSharedPreferences("bravesoft", 0).edit().putBoolean("isuserall", true).commit();
		main.setGuardianNameView();
		assertEquals("家-所有设备", ((TextView) main.findViewById(R.id.iv_mobile)).getText().toString());
		main.findViewById(R.id.btn_bufang).performClick();
		// The list is still empty when performClick returns. The sends are done by then, but the
		// list entry comes later.
		assertTrue("the click waited for its sends", Main.currentList.isEmpty());
		assertEquals(Collections.singletonList("5"), ShadowHandsetSmsManager.takeSentTo(AppHost.DEVICE, 5000));
		assertEquals(Collections.singletonList("5"), ShadowHandsetSmsManager.takeSentTo("13800000009", 5000));
		AppHost.await("the command to this device in the list", () -> Main.currentList.size() == 1, 5000);
	}

	@Test
	public void missingOrWrongDeviceNumberRefused() throws Exception {
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_bufang).performClick();
		assertEquals("Guardian号码不能为空", ShadowToast.getTextOfLatestToast());
		// A 7-digit number is stored as is. The second launch reads it and refuses it when a
		// command is tried.
		main.getSharedPreferences("bravesoft", 0).edit().putString("server", "1380000").commit();
		main = AppHost.launch();
		main.findViewById(R.id.btn_query).performClick();
		assertEquals("Guardian号码输入错误，请重新设置", ShadowToast.getTextOfLatestToast());
		// Waits 500 ms to be sure nothing went out to the bad number.
		assertEquals(Collections.emptyList(), ShadowHandsetSmsManager.takeSentTo("1380000", 500));
	}

	@Test
	public void statusQueryShownInItsFields() throws Exception {
		AppHost.configureDevice("", "", "");
		unit.phone1 = AppHost.PHONE1;
		unit.phone2 = AppHost.PHONE2;
		unit.signal = 8;
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_query).performClick();
		assertEquals(Collections.singletonList("0"), unit.answer(5000));
		ShowQueryInfoActivity info = AppHost.next(main, ShowQueryInfoActivity.class);
		// Signal 8 is shown as "8(信号差)". Each field is read from the unit's reply to "0".
		assertEquals(Arrays.asList(AppHost.PHONE1, AppHost.PHONE2, "8(信号差)", "关", "撤防"), Arrays.asList(
				text(info, R.id.iv_query_no1), text(info, R.id.iv_query_no2), text(info, R.id.iv_query_signal),
				text(info, R.id.iv_query_light), text(info, R.id.iv_query_defences)));
		info.findViewById(R.id.btn_query_exit).performClick();
		assertEquals(true, info.isFinishing());
	}

	private void command(Main main, int button, String sms, String toast) throws Exception {
		main.findViewById(button).performClick();
		assertEquals(Collections.singletonList(sms), unit.answer(5000));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String text(ShowQueryInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
