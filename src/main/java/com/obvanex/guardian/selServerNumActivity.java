/*
 * Shows the Guardian records stored in the local database in a spinner, and lets the user pick one
 * or delete one. QueryLocalDB reloads LocalUserList from guardianDB, and the label list is built
 * from it in the same order, so the spinner position nSel indexes LocalUserList directly. OK
 * returns the chosen position with result code 1. Delete asks for confirmation, removes the record
 * by GuardianID, reloads and rebuilds the spinner. A checkbox state is kept in the "bravesoft"
 * shared preferences under "isuserall".
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.obvanex.guardian.db.TRUser;
import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class selServerNumActivity extends Activity {
	public static String TAG = "selServerNumActivity";
	
	Button btn_ok;
	
	Button btn_seldel;

	/**
	 * Display labels, one per LocalUserList entry at the same index.
	 */
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Spinner mySpinner;
	
	private CheckBox checkBoxAll ;

	private Context context = null;

	/**
	 * Rows from the last QueryLocalDB call; the list is cleared and refilled on each call.
	 */
	private List<TRUser> LocalUserList = new ArrayList<TRUser>();
	private guardianDB UserDb;

	/**
	 * Current spinner position, kept in step by onItemSelected and reset to 0 after a delete.
	 */
	public int nSel = 0;
	
	private boolean isuserall = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_selserverphone);

		context = this;
		UserDb = new guardianDB(this);
		UserDb.OpenDB();
		
		UserDb.CloseDB();
		
		QueryLocalDB();
	
		// Mode 0 is private access. The value defaults to false until the checkbox is first
		// clicked.
		isuserall = this.getSharedPreferences("bravesoft", 0).getBoolean("isuserall", false);
		
		checkBoxAll = (CheckBox)findViewById(R.id.checkBox1);
		checkBoxAll.setChecked(isuserall);
		checkBoxAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click stores the new state at once with a synchronous commit.
				isuserall = checkBoxAll.isChecked();
				
				SharedPreferences spf = selServerNumActivity.this.getSharedPreferences("bravesoft", 0);
				SharedPreferences.Editor editor = spf.edit();
				editor.putBoolean("isuserall", isuserall);
				editor.commit();
				
				Log.v(TAG,"checkBoxAll is check = " + isuserall);
			}
		});
		
		for (int i = 0; i < LocalUserList.size(); i++) {
			TRUser trUser = LocalUserList.get(i);
			String strtmp ;
			
			// The label is "name:number" when a name exists, otherwise a fixed prefix plus
			// getGuardianServerNum().
			if (StringUtil.isEmpty(trUser.GuardianName)) {
				strtmp = "Guardian号码:" + trUser.getGuardianServerNum();
				
			} else {
				strtmp = trUser.GuardianName + ":" + trUser.ServerNum;
			}
			list.add(strtmp);
		}

		mySpinner = (Spinner) findViewById(R.id.spinner1);
	
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		mySpinner.setAdapter(adapter);
		
		// 添加Spinner事件监听
		mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				nSel = position;
				
				Log.v("selServerNumActivity", "您选择的是：" + adapter.getItem(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				Log.v("selServerNumActivity", "您选择的是：" + "NONE");
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		btn_ok = (Button) findViewById(R.id.btn_selok);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaPlayer mPlayer = null;
				mPlayer = MediaPlayer.create(context, R.raw.camera_click);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the index is returned. The caller must map it onto records in the same
				// order QueryLocalDB returns them.
				bundle.putInt("position", nSel);

				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});

		btn_seldel = (Button) findViewById(R.id.btn_seldel);
		btn_seldel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaPlayer mPlayer = null;
				mPlayer = MediaPlayer.create(context, R.raw.camera_click);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();

				Log.v(TAG,"del position = " + nSel);
				// Guards the index. For example, an empty table gives size 0 with nSel 0, so
				// delete does nothing.
				if (nSel >= LocalUserList.size()){
					Log.v(TAG,"出错了" + nSel +  "> size " + LocalUserList.size());
					return;
				}
				
				new AlertDialog.Builder(context)
						.setTitle("注意")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("此操作将删除当前记录,如果该记录有效,您将失去对该设备的控制!")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								delSelectedUser();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								Log.v(TAG, "取消");
							}
						}).show();
			}
		});
		super.onCreate(savedInstanceState);
	}

	public void delSelectedUser() {

		// Deletes the record at nSel by GuardianID, then reloads. finish() does not return, so
		// when no rows remain the rebuild below still runs, with an empty list.
		TRUser trbackUser = LocalUserList.get(nSel);
		UserDb.OpenDB();
		UserDb.DelGuardianUser(trbackUser.GuardianID);
		UserDb.CloseDB();
		QueryLocalDB();
		if (LocalUserList.size() == 0) {

			finish();
		}

		list.clear();
		for (int i = 0; i < LocalUserList.size(); i++) {
			TRUser trUser = LocalUserList.get(i);
			String strtmp;
			if (StringUtil.isEmpty(trUser.GuardianName)) {
				strtmp = "Guardian号码:" + trUser.getGuardianServerNum();
			} else {
				strtmp = trUser.GuardianName + ":" + trUser.ServerNum;
			}
			list.add(strtmp);
		}
		// A fresh adapter makes the spinner show position 0, so nSel is reset to match it.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
		// 默认选中第一项
		nSel = 0;
	}

	/**
	 * Refills LocalUserList from the query, reading columns by position in this order: id, server
	 * number, name, phone1, phone2, isSetting, permissions. On an empty result, moveToFirst leaves
	 * the cursor after the last row, so the loop never runs.
	 */
	public void QueryLocalDB() {
		Log.v(TAG, "QueryLocalDB");
		UserDb.OpenDB();
		Cursor c = UserDb.QueryGuardianUSer("");
		c.moveToFirst();
		LocalUserList.clear();
		while (!c.isAfterLast()) {
			TRUser msgData = new TRUser();
			msgData.GuardianID = c.getInt(0);
			msgData.ServerNum = c.getString(1);
			msgData.GuardianName = c.getString(2);
			msgData.Phone1 = c.getString(3);
			msgData.Phone2 = c.getString(4);
			msgData.isSetting = c.getInt(5);
			msgData.permissions = c.getInt(6);
			LocalUserList.add(msgData);

			c.moveToNext();
		}
		// The cursor is closed before the database, so its data is no longer needed once the list
		// is filled.
		if (!c.isClosed()) {
			c.close();
		}
		UserDb.CloseDB();

		Log.v(TAG, "QueryLocalDB end size = " + LocalUserList.size());
	}
}
