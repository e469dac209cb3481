/*
 * Collects and checks the settings for one Guardian device record, then returns them to the caller
 * as result extras. onCreate binds the form fields and wires the two role radio buttons, which set
 * npermissions and show or hide the ll_guardian_show panel. When the launching intent carries
 * "from" equal to 1, every field is pre-filled from that intent's extras. The OK button plays a
 * click sound and validates the fields in a fixed order, stopping with a toast at the first
 * failure. If all checks pass, it packs the values into a Bundle, sets result code 1 and finishes.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.guardian.utils.StringUtil;

public class addservernumActivity extends Activity {

	private static final String TAG = "addservernumActivity";
	Button btn_ok;
	EditText et_count_client; // Guardian号码
	RadioButton rb_set1; // 1号手机
	RadioButton rb_set2; // 2号手机
	EditText et_guardian_name;// Guardian名字
	EditText et_add_no1;    //一号手机
	EditText et_add_no2;	//二号手机
	
	EditText et_add_sos_name;
	EditText et_add_sos1;
	EditText et_add_sos2;
	
	TextView tx_guardian_edit; //标题栏
	LinearLayout ll_guardian_show;
	
	/**
	 * Chosen role: -1 means none yet, and 1 or 2 is set by a radio click or by the "permissions"
	 * extra. OK refuses to submit while it is -1.
	 */
	public int npermissions ;
	/**
	 * Value of the "from" extra, default 0. A value of 1 switches the screen to edit mode, and the
	 * value is echoed back to the caller under "nfrom".
	 */
	public int nfrom;
	String helpInformation; // 求助信息
	String helpNum1;		// 救助手机号1
	String helpNum2; 		//	救助手机号2
	
	
	private Context context = null; // 程序的上下文
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_addservernum);

		context = this;
		// A new record starts with no role. Edit mode below may overwrite this from the intent.
		npermissions = -1;
		
		Intent intentget = getIntent();
		
		// getIntExtra already yields the default 0 when the key is absent. The catch applies the
		// same fallback.
		try{
			nfrom = intentget.getIntExtra("from", 0);
			
		}catch(Exception e){
			nfrom = 0;
			e.printStackTrace();
		}
		Log.v(TAG, "intent from = " + nfrom);
		
		tx_guardian_edit = (TextView) findViewById(R.id.tx_guardian_edit);
		ll_guardian_show = (LinearLayout)findViewById(R.id.ll_guardian_show);
		
		et_add_no1 = (EditText) findViewById(R.id.et_add_no1);
		et_add_no2 = (EditText) findViewById(R.id.et_add_no2);
		
		et_add_sos_name = (EditText) findViewById(R.id.et_add_sos_name);
		et_add_sos1 = (EditText) findViewById(R.id.et_add_sos1);
		et_add_sos2 = (EditText) findViewById(R.id.et_add_sos2);
		
		rb_set1 = (RadioButton) findViewById(R.id.rb_set1);
		rb_set2 = (RadioButton) findViewById(R.id.rb_set2);
		
		// Both start unchecked, matching npermissions -1, so the user must pick a role explicitly.
		rb_set1.setChecked(false);
		rb_set2.setChecked(false);
				
		// Each listener unchecks the other button, so the pair acts as a single choice. Role 1
		// also shows the extra panel.
		rb_set1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb_set2.setChecked(false);
				ll_guardian_show.setVisibility(View.VISIBLE);
				npermissions = 1;
			}
		});
		// Role 2 hides the panel, but the values in its fields are kept and still returned on OK.
		rb_set2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb_set1.setChecked(false);
				ll_guardian_show.setVisibility(View.GONE);
				npermissions = 2;
			}
		});
				
		
		et_count_client = (EditText) findViewById(R.id.et_server_num);
				
		et_guardian_name = (EditText) findViewById(R.id.et_guardian_name);
		
		btn_ok = (Button) findViewById(R.id.btn_setok);
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The player releases itself when playback completes, so no reference to it needs
				// to be kept.
				MediaPlayer mPlayer = null;
				mPlayer = MediaPlayer.create(context, R.raw.camera_click);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				
				String strtmp ;
				
				strtmp = et_count_client.getText().toString();
				// Only the length is checked, not the digits. An empty field gets its own message;
				// for example, a 10-character entry such as "1380013800" gets the retry message.
				if (strtmp.length() < 1) {
					Toast.makeText(addservernumActivity.this,
							"Guardian号码不能为空", Toast.LENGTH_LONG).show();
					return;
				} else if (strtmp.length() != 11) {
					Toast.makeText(addservernumActivity.this,
							"Guardian号码输入错误，请重试", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (npermissions == -1){
					Toast.makeText(addservernumActivity.this,
							"请选择本机为1号手机还是2号手机", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Both roles apply the same 11-character rule to et_add_no1; only the empty-field
				// message differs.
				if (npermissions == 1){ //此处为1号机
					if (et_add_no1.getText().toString().length() < 1) {
						Toast.makeText(addservernumActivity.this,
								"一号手机不能为空", Toast.LENGTH_LONG).show();
						return;
					} else if (et_add_no1.getText().toString().length() != 11) {
						Toast.makeText(addservernumActivity.this,
								"输入错误:请输入11位手机号码!", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}else if (npermissions == 2){

					if (et_add_no1.getText().toString().length() < 1) {
						Toast.makeText(addservernumActivity.this,
								"本机号码不能为空", Toast.LENGTH_LONG).show();
						return;
					} else if (et_add_no1.getText().toString().length() != 11) {
						Toast.makeText(addservernumActivity.this,
								"输入错误:请输入11位手机号码!", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
				
				// Help numbers are optional. Once one is given, it must be 11 characters long and
				// the help text becomes required. Two empty numbers pass even with empty help
				// text.
				helpInformation = et_add_sos_name.getText().toString();
				helpNum1 = et_add_sos1.getText().toString();
				if (!StringUtil.isEmpty(helpNum1)){
					if (helpNum1.length() != 11) {
						Toast.makeText(addservernumActivity.this,
								"救助中心号码1错误:请输入11位手机号码!", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						if (StringUtil.isEmpty(helpInformation)) {
							Toast.makeText(addservernumActivity.this,
									"求助信息不能为空!", Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
				}
				
				helpNum2 = et_add_sos2.getText().toString();
				if (!StringUtil.isEmpty(helpNum2)){
					if (helpNum2.length() != 11) {
						Toast.makeText(addservernumActivity.this,
								"救助中心号码2错误:请输入11位手机号码!", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						if (StringUtil.isEmpty(helpInformation)) {
							Toast.makeText(addservernumActivity.this,
									"求助信息不能为空!", Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
				}
				
				// The caller reads these keys back. phone2 and name go out unvalidated, so they
				// may be empty.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("serverphone", et_count_client.getText().toString());
				bundle.putString("name", et_guardian_name.getText().toString());
				bundle.putString("phone1", et_add_no1.getText().toString());
				bundle.putString("phone2", et_add_no2.getText().toString());
				bundle.putInt("permissions", npermissions);
				bundle.putInt("nfrom", nfrom);
				bundle.putString("helpInformation", helpInformation);
				bundle.putString("helpNum1", helpNum1);
				bundle.putString("helpNum2", helpNum2);
				
				intent.putExtras(bundle);
				// The result code is 1, not RESULT_OK, so the caller must compare against 1.
				setResult(1, intent);
				finish();
			}
		});
		
		// Edit mode: the title changes and each field is filled from the same extras keys that OK
		// writes back. This lets a returned Bundle round-trip into this screen.
		if (nfrom == 1){
			String str = "示例 Guardian 修改设备配置";
			tx_guardian_edit.setText(str);
			String ServerPhone ;
			ServerPhone = intentget.getStringExtra("serverphone");
			et_count_client.setText(ServerPhone);
			String GuardianName;
			GuardianName = intentget.getStringExtra("name");
			et_guardian_name.setText(GuardianName);
			
			
			String clientPhone1;
			clientPhone1 = intentget.getStringExtra("phone1");
			et_add_no1.setText(clientPhone1);
			
			String clientPhone2;
			clientPhone2 = intentget.getStringExtra("phone2");
			et_add_no2.setText(clientPhone2);
			
			// A missing or unexpected value leaves both radios unchecked and npermissions not 1 or
			// 2. A missing value keeps it at -1, so the OK check blocks until a role is picked.
			npermissions = intentget.getIntExtra("permissions", -1);
			if (npermissions == 2){
				rb_set1.setChecked(false);
				rb_set2.setChecked(true);
				ll_guardian_show.setVisibility(View.GONE);
			}else if (npermissions == 1){
				rb_set1.setChecked(true);
				rb_set2.setChecked(false);
				ll_guardian_show.setVisibility(View.VISIBLE);
			}
			
			helpInformation = intentget.getStringExtra("helpInformation");
			et_add_sos_name.setText(helpInformation);
			helpNum1 = intentget.getStringExtra("helpNum1");
			et_add_sos1.setText(helpNum1);
			helpNum2 = intentget.getStringExtra("helpNum2");
			et_add_sos2.setText(helpNum2);
			
			Log.v(TAG, "helpInformation = " + helpInformation);
			Log.v(TAG, "helpNum1 = " + helpNum1);
			Log.v(TAG, "helpNum2 = " + helpNum2);
		}
		
		super.onCreate(savedInstanceState);
	}

	
}
