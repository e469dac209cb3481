package com.obvanex.guardian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.obvanex.guardian.db.guardianDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.AlarmUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** pairing the device from the set-up screen's "发送配置" */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	@Test
	public void pairsPhoneOneAndStoresIsSetting() throws Exception {
		// The unit answers 123123 with PHONE1, the number stored as phone one, so pairing goes on
		// to the password.
		AlarmUnit unit = startPairing("", AppHost.PHONE1);
		confirmAndAnswer(unit, "112233");
		assertEquals(Collections.singletonList("1#" + AppHost.PHONE1), unit.answer(5000));
		assertEquals("设置一号手机成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user().getInt(5));
		assertEquals(AppHost.PHONE1, unit.phone1);
	}

	@Test
	public void pairsPhoneTwoAfterPhoneOne() throws Exception {
		AlarmUnit unit = startPairing(AppHost.PHONE2, AppHost.PHONE1);
		confirmAndAnswer(unit, "112233");
		// Once the password is accepted, the app sends 1# with the stored phone one.
		assertEquals(Collections.singletonList("1#" + AppHost.PHONE1), unit.answer(5000));
		AppHost.settle(2100); // the same reply twice within 2 s would be dropped as a repeat
		// Phone two is sent only after the password has gone out a second time.
		assertEquals(Collections.singletonList("112233"), unit.answer(5000));
		assertEquals(Collections.singletonList("2#" + AppHost.PHONE2), unit.answer(5000));
		assertEquals("设置二号手机成功", ShadowToast.getTextOfLatestToast());
		Cursor user = user();
		assertEquals(AppHost.PHONE2, user.getString(4));
		assertEquals(1, user.getInt(7));
		assertEquals(AppHost.PHONE2, unit.phone2);
	}

	@Test
	public void replyWithAnotherNumberRefused() throws Exception {
		// The number the unit reports differs from the stored phone one, so no confirmation dialog
		// opens.
		startPairing("", "13900000009");
		assertEquals("本机号码与输入的不一致,请确认后再试!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** a stored, unpaired device; "发送配置" sends 123123 and the unit answers with the handset's number */
	private static AlarmUnit startPairing(String phone2, String handsetNumber) throws Exception {
		AppHost.storeUser(AppHost.DEVICE, "家", AppHost.PHONE1, phone2, 0, "", "", "");
		RuntimeEnvironment.getApplication().getSharedPreferences("bravesoft", 0).edit()
				.putString("server", AppHost.DEVICE).commit();
		AlarmUnit unit = new AlarmUnit(AppHost.DEVICE, handsetNumber, null, null);
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_setUserinfo).performClick();
		SetUserInfoActivity setUser = AppHost.next(main, SetUserInfoActivity.class);
		setUser.findViewById(R.id.btn_setClientPhone_send).performClick();
		AppHost.returnResult(main, setUser);
		// The 123123 command is taken here, so callers start with the unit's reply already
		// delivered.
		assertEquals(Collections.singletonList("123123"), unit.answer(5000));
		return unit;
	}

	private static void confirmAndAnswer(AlarmUnit unit, String expected) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settleQuietly();
		assertEquals(Collections.singletonList(expected), unit.answer(5000));
	}

	/**
	 * The database is not closed here and the cursor is left on its first row for the caller to
	 * read.
	 */
	private static Cursor user() {
		guardianDB db = new guardianDB(RuntimeEnvironment.getApplication());
		db.OpenDB();
		Cursor user = db.QueryGuardianUSer("");
		user.moveToFirst();
		return user;
	}
}
