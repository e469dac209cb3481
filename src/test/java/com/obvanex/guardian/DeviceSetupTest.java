package com.obvanex.guardian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvanex.guardian.db.guardianDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** adding, editing, choosing and deleting stored devices */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	@Test
	public void addDeviceSavesItAndMainShowsItsName() {
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_setUserinfo).performClick();
		SetUserInfoActivity setUser = AppHost.next(main, SetUserInfoActivity.class);
		// SetUserInfoActivity opens the add screen by itself, with no click.
		addservernumActivity add = AppHost.next(setUser, addservernumActivity.class);
		fill(add, R.id.et_server_num, AppHost.DEVICE);
		fill(add, R.id.et_guardian_name, "仓库");
		add.findViewById(R.id.rb_set1).performClick();
		fill(add, R.id.et_add_no1, AppHost.PHONE1);
		add.findViewById(R.id.btn_setok).performClick();
		// btn_setok finishes the add screen only when every entry passes.
		assertTrue(add.isFinishing());
		// Robolectric does not deliver results by itself, so the add screen's result is handed
		// back here.
		AppHost.returnResult(setUser, add);

		// The device is saved by this save button, not by the add screen.
		setUser.findViewById(R.id.btn_setClientPhone_save).performClick();
		assertEquals(1, users(main).getCount());
		// Main shows the new name only after it receives SetUserInfoActivity's result.
		AppHost.returnResult(main, setUser);
		assertEquals("仓库", ((TextView) main.findViewById(R.id.iv_mobile)).getText().toString());
		assertEquals(AppHost.DEVICE, main.getSharedPreferences("bravesoft", 0).getString("server", ""));
	}

	@Test
	public void editingPhoneOneAsksForPairingAgain() {
		AppHost.configureDevice("", "", "");
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_setUserinfo).performClick();
		SetUserInfoActivity setUser = AppHost.next(main, SetUserInfoActivity.class);
		// Edit opens the add screen filled in with the chosen device.
		setUser.findViewById(R.id.btn_setClient_edit).performClick();
		addservernumActivity edit = AppHost.next(setUser, addservernumActivity.class);
		assertEquals(AppHost.DEVICE, ((EditText) edit.findViewById(R.id.et_server_num)).getText().toString());
		fill(edit, R.id.et_add_no1, "13900000003");
		edit.findViewById(R.id.btn_setok).performClick();
		AppHost.returnResult(setUser, edit);
		setUser.findViewById(R.id.btn_setClientPhone_save).performClick();
		Cursor users = users(main);
		assertEquals(1, users.getCount());
		users.moveToFirst();
		// Column 3 holds Phone1 and column 5 is set to 1 by configureDevice. A new phone one puts
		// column 5 back to 0.
		assertEquals("13900000003", users.getString(3));
		assertEquals(0, users.getInt(5));
	}

	@Test
	public void addingAStoredNumberAgainRefusedAndShowsItsButtons() {
		AppHost.storeUser(AppHost.DEVICE, "家", AppHost.PHONE1, "", 1, "", "", "");
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_setUserinfo).performClick();
		SetUserInfoActivity setUser = AppHost.next(main, SetUserInfoActivity.class);
		// Edit starts hidden. The refused duplicate makes it visible.
		assertEquals(View.INVISIBLE, setUser.findViewById(R.id.btn_setClient_edit).getVisibility());
		addservernumActivity add = AppHost.next(setUser, addservernumActivity.class);
		fill(add, R.id.et_server_num, AppHost.DEVICE);
		add.findViewById(R.id.rb_set1).performClick();
		fill(add, R.id.et_add_no1, AppHost.PHONE1);
		add.findViewById(R.id.btn_setok).performClick();
		AppHost.returnResult(setUser, add);
		// The refusal toast comes from SetUserInfoActivity when it gets the result, not from the
		// add screen.
		assertEquals("新增失败:Guardian号码已经存在列表中!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, setUser.findViewById(R.id.btn_setClient_edit).getVisibility());
		assertEquals(1, users(main).getCount());
	}

	@Test
	public void addDeviceRefusesBadEntries() {
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_setUserinfo).performClick();
		addservernumActivity add = AppHost.next(AppHost.next(main, SetUserInfoActivity.class), addservernumActivity.class);
		// Each step fixes the previous error, so the checks are met in order: empty, wrong length,
		// no 1/2 choice, short phone one, help number without help information.
		refused(add, "Guardian号码不能为空");
		fill(add, R.id.et_server_num, "1380000");
		refused(add, "Guardian号码输入错误，请重试");
		fill(add, R.id.et_server_num, AppHost.DEVICE);
		refused(add, "请选择本机为1号手机还是2号手机");
		add.findViewById(R.id.rb_set1).performClick();
		fill(add, R.id.et_add_no1, "139");
		refused(add, "输入错误:请输入11位手机号码!");
		fill(add, R.id.et_add_no1, AppHost.PHONE1);
		fill(add, R.id.et_add_sos1, "13600000000");
		refused(add, "求助信息不能为空!");
		// No refused entry reached the table.
		assertEquals(0, users(main).getCount());
	}

	@Test
	public void chooseDeleteAndAllDevices() {
		AppHost.configureDevice("", "", "");
		// A second device with PHONE2 and isSetting 0.
		AppHost.storeUser("13800000009", "仓库", AppHost.PHONE2, "", 0, "", "", "");
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_setUserinfo).performClick();
		SetUserInfoActivity setUser = AppHost.next(main, SetUserInfoActivity.class);
		setUser.findViewById(R.id.btn_selPhone).performClick();
		selServerNumActivity sel = AppHost.next(setUser, selServerNumActivity.class);
		Spinner spinner = sel.findViewById(R.id.spinner1);
		// Items read "name:number". Item 1 is the second stored device.
		assertEquals("仓库:13800000009", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		// Lets the spinner's selection listener run before the check box is clicked.
		AppHost.settleQuietly();
		((CheckBox) sel.findViewById(R.id.checkBox1)).performClick();
		// The check box writes isuserall at once, before OK is pressed.
		assertTrue(sel.getSharedPreferences("bravesoft", 0).getBoolean("isuserall", false));
		sel.findViewById(R.id.btn_selok).performClick();
		AppHost.returnResult(setUser, sel);
		assertEquals("13800000009", ((TextView) setUser.findViewById(R.id.iv_mobile)).getText().toString());
		assertEquals(AppHost.PHONE2, ((TextView) setUser.findViewById(R.id.et_count_no1)).getText().toString());
		assertEquals("仓库-所有设备", ((TextView) setUser.findViewById(R.id.iv_servername)).getText().toString());

		setUser.findViewById(R.id.btn_selPhone).performClick();
		sel = AppHost.next(setUser, selServerNumActivity.class);
		sel.findViewById(R.id.btn_seldel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is deleted until the dialog is confirmed.
		assertEquals(2, users(main).getCount());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settleQuietly();
		Cursor users = users(main);
		assertEquals(1, users.getCount());
		users.moveToFirst();
		// Column 1 holds the device number.
		assertEquals("13800000009", users.getString(1));
		// The chooser stays open after a delete, and its spinner is reloaded without the deleted
		// device.
		assertFalse(sel.isFinishing());
		assertEquals("仓库:13800000009", ((Spinner) sel.findViewById(R.id.spinner1)).getAdapter().getItem(0));
	}

	private static void refused(addservernumActivity add, String toast) {
		add.findViewById(R.id.btn_setok).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	private static void fill(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Cursor users(Main main) {
		guardianDB db = new guardianDB(main);
		db.OpenDB();
		return db.QueryGuardianUSer("");
	}
}
