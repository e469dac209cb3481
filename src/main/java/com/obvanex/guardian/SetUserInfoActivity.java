/*
 * Edits the guardian record chosen for this device: its server number, two client phones, name,
 * permissions and help details. onCreate reads the last server number and name from the
 * "bravesoft" preferences, caches every database row in LocalUserList, and loads the row whose
 * ServerNum matches into trbackUser. The edit and add buttons open addservernumActivity under
 * request 1, and the select button opens selServerNumActivity under request 2. onActivityResult
 * merges what those screens return into trbackUser and the on-screen fields. Save and send write
 * trbackUser through savetodb, then finish with result code 1 and a bundle whose backcode is 2 for
 * save or 1 for send.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.guardian.db.TRUser;
import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/** 设置Guardian号码 */
public class SetUserInfoActivity extends Activity{

	public static String TAG = "SetUserInfoActivity";
	
    /**
     * Display name shown by setGuardianNameView; it starts from preferences and is replaced by
     * whatever the add, edit or select screens return.
     */
    String GuardianName=null;
    
    /**
     * Server number of the current record; empty means none is chosen yet, which blocks save and
     * send and hides the edit button. savetodb looks rows up by this field, not by the record's
     * own ServerNum.
     */
    String ServerPhone;

	Button btn_setClientPhone_save;
    Button btn_setClientPhone_send;
    Button btn_setClient_exit;
    Button btn_setClient_edit;
	Button btn_selPhone;
	Button btn_AddPhone;
    TextView et_count_no1;
    TextView et_count_no2;
    TextView et_set_type;
    TextView et_count_client;
    TextView et_servername;
    LinearLayout ll_guardian_show;
    /**
     * Stays -1 unless request 1 returns an "nfrom" extra: 0 takes the new-number branch in
     * onActivityResult and 1 takes the update branch. A duplicate number or a selection from the
     * list resets it to -1.
     */
    int nType;
    /**
     * A value of 2 marks this phone as the second client, so showButtonVisible hides the guardian
     * block and the send button; any other value is shown as phone one.
     */
    int npermissions;
    boolean isuserall = false;
    
	private guardianDB UserDb;   
	/**
	 * Record being edited. savetodb treats a GuardianID of 0 as a row not yet stored and a
	 * positive id as an existing row. After onCreate it is never null, because a blank TRUser
	 * replaces a failed lookup.
	 */
	TRUser trbackUser = null;
	
	/**
	 * Snapshot of all guardian rows. QueryLocalDB clears and refills it, and onActivityResult
	 * reloads it before using "position" as an index, so the index matches the current rows.
	 */
	private List<TRUser> LocalUserList = new ArrayList<TRUser>(); 
	private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the call fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_setuserphone);
        context =this;
        nType = -1;
        et_count_client =(TextView)findViewById(R.id.iv_mobile);
        et_servername =(TextView)findViewById(R.id.iv_servername);
        et_count_no1 =(TextView)findViewById(R.id.et_count_no1);
        et_count_no2 =(TextView)findViewById(R.id.et_count_no2);
        et_set_type =(TextView)findViewById(R.id.et_set_type);
        ll_guardian_show = (LinearLayout) findViewById(R.id.ll_guardian_showset);
        
        // Mode 0 is Context.MODE_PRIVATE; setGuardianNameView reads the same file again.
        SharedPreferences spf = getSharedPreferences("bravesoft", 0);      
        ServerPhone = spf.getString("server", "");  // 默认值为空
        GuardianName  = spf.getString("GuardianName", ""); // 默认值为空
       
        UserDb = new guardianDB(this);
		UserDb.OpenDB();
		UserDb.CloseDB();
		
		// The list has to be loaded before showButtonVisible runs, since the select button is
		// visible only when the list has rows.
		QueryLocalDB();
		// No stored server number gives a blank record. A stored number that has no matching row
		// also falls back to a blank record.
		if(StringUtil.isEmpty(ServerPhone)){
			trbackUser = new TRUser();
		}else{
			trbackUser = QueryLocalUserDB(ServerPhone);
			if(trbackUser == null){
				trbackUser = new TRUser();
			}
		}
		Log.v(TAG,"GuardianName = " + GuardianName);
        npermissions = spf.getInt("permissions", 1); // 默认值为1
        isuserall  = spf.getBoolean("isuserall", false); // 默认值为false
        
        setGuardianNameView();
        et_count_client.setText(ServerPhone);
        et_count_no1.setText(trbackUser.Phone1);
        et_count_no2.setText(trbackUser.Phone2);

    	btn_setClientPhone_save = (Button) findViewById(R.id.btn_setClientPhone_save);
        btn_setClientPhone_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Every button creates its own MediaPlayer for the click sound. The completion
            	// listener releases it once the sound ends, so players do not pile up on repeated
            	// taps.
            	MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	mPlayer.start();
            	// Save checks the ServerPhone field, not the text box, so a number that came only
            	// from a result or a selection still counts.
            	if(StringUtil.isEmpty(ServerPhone)){
            		Toast.makeText(SetUserInfoActivity.this, "Guardian号码不能为空", Toast.LENGTH_LONG).show();
            	}else{
                    // Phone two keeps its value only at exactly 11 characters. Six or more
                    // characters of any other length is rejected; five or fewer is treated as
                    // blank. For example, "12345" becomes "" and a 10-character entry shows the
                    // error toast.
                    String strGetphone2 = et_count_no2.getText().toString();
                    if(strGetphone2.length() != 11){
                    	if(strGetphone2.length() > 5){
                   		   Toast.makeText(SetUserInfoActivity.this, "二号手机输入错误:请正确输入11位手机号码!", Toast.LENGTH_LONG).show();
                   		   return ;
                    	}else{   
                    		strGetphone2 = "";
                    	}	
                    }
                	if(nType == 0){
                		Log.v(TAG,"新增记录  id = "+trbackUser.GuardianID);
                    }
                    if(trbackUser == null){
                    	Log.v(TAG,"trbackUser is null nType = "+nType);
                    }else{
                    	Log.d(TAG,"save data = "+trbackUser.tostring());
            			// On failure savetodb has already shown a toast or logged the reason, and
            			// the screen stays open for another try.
            			if(!savetodb(trbackUser)){
                        	Log.v(TAG,"savetodb is false nType = "+nType);
            			}else{
            				// Result for the caller: backcode 2 marks a save, whereas the send
            				// button uses backcode 1. Both use result code 1.
            				Intent intent = new Intent();  // 创建意图
            				Bundle bundle = new Bundle();
            				bundle.putString("phone", et_count_client.getText().toString());
            				bundle.putString("client1", et_count_no1.getText().toString());
            				// This may be the blanked value from the length check;
            				// trbackUser.Phone2 itself is left as it was.
            				bundle.putString("client2", strGetphone2);
            				bundle.putString("GuardianName", GuardianName);
            				Log.v(TAG,"GuardianName = " + GuardianName);
            				bundle.putInt("permissions",npermissions);
            				bundle.putInt("backcode", 2);
            				bundle.putString("helpInformation",trbackUser.helpInformation);
            				bundle.putString("helpNum1",trbackUser.helpNum1);
            				bundle.putString("helpNum2",trbackUser.helpNum2);
            				intent.putExtras(bundle);
            				setResult(1, intent);  // 设置返回数据
            				SetUserInfoActivity.this.finish();
            			}
            					
                	}  
            	}
            }
        });			
    	btn_setClient_edit = (Button) findViewById(R.id.btn_setClient_edit);
        btn_setClient_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	mPlayer.start();
            	if(trbackUser == null){
            		Log.v(TAG,"Creat edit windoes error trbackUser is null");
            	}else{
            		Log.v(TAG,"msg = "+trbackUser.tostring());
                    // "from" 1 opens the add screen in edit mode with the current values
                    // prefilled; its answer comes back through request 1.
                    Intent intent = new Intent(SetUserInfoActivity.this, addservernumActivity.class);
                    intent.putExtra("from",1);
                    intent.putExtra("serverphone",et_count_client.getText().toString());
                    intent.putExtra("name",GuardianName);
                    intent.putExtra("phone1",trbackUser.Phone1);
                    intent.putExtra("phone2", trbackUser.Phone2);
                    intent.putExtra("permissions", npermissions);
    				intent.putExtra("helpInformation",trbackUser.helpInformation);
    				intent.putExtra("helpNum1",trbackUser.helpNum1);
    				intent.putExtra("helpNum2",trbackUser.helpNum2);
                    SetUserInfoActivity.this.startActivityForResult(intent,1);
            	}           		
            }
        });	
    	btn_AddPhone = (Button) findViewById(R.id.btn_AddPhone);
        btn_AddPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	mPlayer.start();
                // The add screen opens with no extras; its answer also comes back through request
                // 1, where "nfrom" chooses new or update.
                Intent intent = new Intent(SetUserInfoActivity.this, addservernumActivity.class);
               
                SetUserInfoActivity.this.startActivityForResult(intent,1);
            		
            }
        });			
    	
        btn_setClient_exit = (Button) findViewById(R.id.btn_setClient_exit);
        btn_setClient_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	mPlayer.start();
            	SetUserInfoActivity.this.finish();
            }
        });			
        btn_selPhone = (Button) findViewById(R.id.btn_selPhone);
    	btn_selPhone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
            	MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	mPlayer.start();
				// With an empty list the selection screen would have nothing to show, so a toast
				// is shown instead.
				if(LocalUserList.size() < 1){
					Toast.makeText(SetUserInfoActivity.this, "没有发现更多Guardian号码,请先新增", Toast.LENGTH_LONG).show();
				}else{
	                Intent intent = new Intent(SetUserInfoActivity.this, selServerNumActivity.class);            	
	                SetUserInfoActivity.this.startActivityForResult(intent,2);
				}		
			}
		});	
    	
        btn_setClientPhone_send = (Button) findViewById(R.id.btn_setClientPhone_send);
        btn_setClientPhone_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
            	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	mPlayer.start();
            	if(StringUtil.isEmpty(ServerPhone)){
            		Toast.makeText(SetUserInfoActivity.this, "Guardian号码不能为空", Toast.LENGTH_LONG).show();
            	}else{
            		// Send checks the text boxes, not the cached fields. The server number and
            		// phone one must both be exactly 11 characters.
            		String serverString = et_count_client.getText().toString();
            		if(serverString.length() < 1){
                		Toast.makeText(SetUserInfoActivity.this, "Guardian号码不能为空", Toast.LENGTH_LONG).show();          			
                		return ;
                	}
                	else if(serverString.length() != 11){
                		Toast.makeText(SetUserInfoActivity.this, "Guardian号码输入错误，请重试", Toast.LENGTH_LONG).show();
                		return ;
                	}

                	if(et_count_no1.getText().toString().length() <1){
                		Toast.makeText(SetUserInfoActivity.this, "一号手机不能为空", Toast.LENGTH_LONG).show();
            		
                		return ;
                	}else if(et_count_no1.getText().toString().length() != 11){
                		Toast.makeText(SetUserInfoActivity.this, "输入错误:请输入11位手机号码!", Toast.LENGTH_LONG).show();
                		return ;
                	}
                    String strGetphone2 = et_count_no2.getText().toString();
                    // Unlike save, only an empty phone two passes here; for example, "123" is
                    // rejected rather than blanked.
                    if(strGetphone2.length() != 11 && strGetphone2.length()>0){
                		Toast.makeText(SetUserInfoActivity.this, "二号手机输入错误:请正确输入11位手机号码!", Toast.LENGTH_LONG).show();
                		return ;
                    }

                    // The null check comes first, so savetodb never receives null from this path.
                    if(trbackUser != null && savetodb(trbackUser)){
    				        Intent intent = new Intent();  // 创建意图
    				        Bundle bundle = new Bundle();
    				        bundle.putString("phone", et_count_client.getText().toString());
    				        bundle.putString("client1", et_count_no1.getText().toString());
    				        // Here client2 is the raw text, which is either empty or exactly 11
    				        // characters after the check above.
    				        bundle.putString("client2", et_count_no2.getText().toString());
    				        bundle.putString("GuardianName", GuardianName);
    				        bundle.putInt("permissions",npermissions);
    				        bundle.putInt("backcode", 1);
			    			bundle.putString("helpInformation",trbackUser.helpInformation);
			    			bundle.putString("helpNum1",trbackUser.helpNum1);
			    			bundle.putString("helpNum2",trbackUser.helpNum2);
    				        intent.putExtras(bundle);
    				        setResult(1, intent);  // 设置返回数据
    				        SetUserInfoActivity.this.finish();
                	}  
            	}
            }
        });	
        showButtonVisible();
        // With no stored server number, the add screen opens at once, and its result fills the
        // screen through request 1.
        if(StringUtil.isEmpty(ServerPhone)){
	        Intent intent = new Intent(this, addservernumActivity.class);
	        startActivityForResult(intent,1); 
        }
    }

	/**
	 * Reads every row that QueryGuardianUSer("") returns into LocalUserList, mapping columns 0 to
	 * 10 by position. The database is opened and closed around the read, and the list is cleared
	 * first so repeated calls never duplicate entries.
	 */
	public void QueryLocalDB(){
		Log.v(TAG,"QueryLocalDB");
		UserDb.OpenDB();
		Cursor userCursor;
		userCursor = UserDb.QueryGuardianUSer("");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the list stays empty.
		userCursor.moveToFirst();
		LocalUserList.clear();
		while (userCursor.isAfterLast() == false){				
			TRUser msgData = new TRUser();
			msgData.GuardianID = userCursor.getInt(0);
			msgData.ServerNum = userCursor.getString(1);
			msgData.GuardianName = userCursor.getString(2);
			msgData.Phone1  = userCursor.getString(3);
			msgData.Phone2  = userCursor.getString(4);
			msgData.isSetting = userCursor.getInt(5);
			msgData.permissions  = userCursor.getInt(6);
			msgData.isSecondarySetting = userCursor.getInt(7);
			msgData.helpInformation = userCursor.getString(8);
			msgData.helpNum1 = userCursor.getString(9);
			msgData.helpNum2 = userCursor.getString(10);
			Log.v(TAG,"QueryLocalDB by GuardianID = " + msgData.GuardianID);
			LocalUserList.add(msgData);	
			userCursor.moveToNext();
		}
		if (userCursor.isClosed() == false)
			userCursor.close();
		UserDb.CloseDB();
		
		Log.v(TAG,"QueryLocalDB end size = " + LocalUserList.size());
	}
	
	/**
	 * Chooses insert or update by looking for a row whose ServerNum equals ServerPhone, then
	 * returns true only when a write was made. No such row: a positive id updates, otherwise the
	 * record is inserted. Row found: id 0 is a duplicate add, a different id is a clash, and a
	 * matching id updates. For example, editing id 5 while the number belongs to id 7 fails with a
	 * toast. A null record returns false.
	 */
	public boolean savetodb(TRUser trUser){
		boolean bret = false;
		TRUser pUser = QueryLocalUserDB(ServerPhone);
		if(trUser ==null){
			Log.v(TAG,"error trUser is null");
		}else{					
			Log.v(TAG,"savetodb data="+trUser.tostring());
			if(pUser == null){			
				if(trUser.GuardianID > 0){
					UpdatatoUserDB(trUser);
				}else{
					addtoUserDB(trUser);
				}
			}else{
				Log.v(TAG,"savetodb Query data="+pUser.tostring());
				if(trUser.GuardianID == 0){
            		Toast.makeText(SetUserInfoActivity.this, "新增号码失败,设备号码已存在!", Toast.LENGTH_LONG).show();
            		return bret;
				}else if(trUser.GuardianID != pUser.GuardianID){
            		Toast.makeText(SetUserInfoActivity.this, "更新号码失败,设备号码已存在!", Toast.LENGTH_LONG).show();
            		return bret;
				}else{
					UpdatatoUserDB(trUser);
				}
			}
			bret = true;
		}
		return bret;	
	}

 	/**
 	 * Each write opens the database, makes one call and closes it again, the same pattern the
 	 * query methods follow.
 	 */
 	public void addtoUserDB(TRUser trUser){
 		UserDb.OpenDB();
 		UserDb.AddGuardianUser(trUser);
 		UserDb.CloseDB();
 	}
 	
 	public void UpdatatoUserDB(TRUser trUser){	
 		UserDb.OpenDB();
 		UserDb.UpdataGuardianUser(trUser);
 		UserDb.CloseDB();
 	}
 	
	/**
	 * Scans every row in order and returns the first whose ServerNum equals strPhone, or null if
	 * none matches. strPhone must not be null, because equals is called on it.
	 */
	public TRUser QueryLocalUserDB(String strPhone){
		Log.v(TAG,"QueryLocalDB by phone = " + strPhone);
		TRUser returnTrUser = null;
		UserDb.OpenDB();
		Cursor userCursor;
		userCursor = UserDb.QueryGuardianUSer("");
		userCursor.moveToFirst();
		while (userCursor.isAfterLast() == false){				
			TRUser msgData = new TRUser();
			msgData.GuardianID = userCursor.getInt(0);
			msgData.ServerNum = userCursor.getString(1);
			msgData.GuardianName = userCursor.getString(2);
			msgData.Phone1  = userCursor.getString(3);
			msgData.Phone2  = userCursor.getString(4);
			msgData.isSetting = userCursor.getInt(5);
			msgData.permissions  = userCursor.getInt(6);
			msgData.isSecondarySetting = userCursor.getInt(7);
			msgData.helpInformation = userCursor.getString(8);
			msgData.helpNum1 = userCursor.getString(9);
			msgData.helpNum2 = userCursor.getString(10);
			// The break leaves the cursor on the matched row; it is closed just below in either
			// case.
			if(strPhone.equals(msgData.ServerNum)){
				returnTrUser = msgData;
				break;
			}else{
				userCursor.moveToNext();
			}
		}
		if (userCursor.isClosed() == false)
			userCursor.close();
		UserDb.CloseDB();
		return returnTrUser;
	}
	
    /**
     * Reapplies the visibility rules after any change to ServerPhone, LocalUserList or
     * npermissions. INVISIBLE keeps a button's space in the layout, while GONE on the guardian
     * block and the send button removes them.
     */
    public void showButtonVisible(){
		if(StringUtil.isEmpty(ServerPhone)){
			btn_setClient_edit.setVisibility(View.INVISIBLE);
		}else{
			btn_setClient_edit.setVisibility(View.VISIBLE);
		}
		if(LocalUserList.size() > 0){
			btn_selPhone.setVisibility(View.VISIBLE);
		}
		else{
			btn_selPhone.setVisibility(View.INVISIBLE);
		}	
		if(npermissions == 2){
			ll_guardian_show.setVisibility(View.GONE);
			et_set_type.setText("当前配置的是2号手机");
			btn_setClientPhone_send.setVisibility(View.GONE);
		}else{
			ll_guardian_show.setVisibility(View.VISIBLE);
			et_set_type.setText("当前配置的是1号手机");
			btn_setClientPhone_send.setVisibility(View.VISIBLE);
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG,"onActivityResult setuserinfo resultCode = "+resultCode);
		Log.v(TAG,"onActivityResult setuserinfo requestCode = "+requestCode);
		// Reloading first means the duplicate check and the position lookup below see rows written
		// since onCreate.
		QueryLocalDB();
		switch (requestCode) {  
		case 1: { // 根据上面发送过去的请求吗来区别   
			// Only result code 1 carries data; any other code leaves the fields as they were.
			if (resultCode == 1) { // 是否有数据   
				Bundle bundle = data.getExtras(); // 数据来自bundle   			
				ServerPhone = bundle.getString("serverphone");
				GuardianName = bundle.getString("name");
				 String clientPhone1 = bundle.getString("phone1");
				 String clientPhone2 = bundle.getString("phone2");
				 npermissions = bundle.getInt("permissions");
				 nType =  bundle.getInt("nfrom");
				 
				 String helpInformation = bundle.getString("helpInformation");
				 String helpNum1 = bundle.getString("helpNum1");
				 String helpNum2 = bundle.getString("helpNum2");
				 
				 Log.v(TAG,"from = " + nType);
				et_count_client.setText(ServerPhone);
				et_count_no1.setText(clientPhone1);
				et_count_no2.setText(clientPhone2);
				setGuardianNameView();
				// With no stored rows this is the first record, handled by the else branch
				// whatever nType is.
				if(LocalUserList.size() > 0){
					if(nType == 0){			 //新增号码
						// If the returned number already exists, the screen switches to that
						// stored record instead of making a second one. showButtonVisible is
						// called before the early return because the call at the end of the method
						// is skipped.
						for (int nloop = 0; nloop < LocalUserList.size(); nloop++){
							if(ServerPhone.equals(LocalUserList.get(nloop).ServerNum)){
								Toast.makeText(SetUserInfoActivity.this, "新增失败:Guardian号码已经存在列表中!", Toast.LENGTH_LONG).show();
								Log.v(TAG,"return found num=  "+ServerPhone);
								trbackUser = LocalUserList.get(nloop);
								if(StringUtil.isEmpty(GuardianName)){
									GuardianName = trbackUser.GuardianName;
								}
								et_count_no1.setText(trbackUser.Phone1);
								et_count_no2.setText(trbackUser.Phone2);
								nType = -1;
								showButtonVisible();
								return ;
							}
						}
						// Builds an unsaved record from the returned values, with both setting
						// flags at 0 so the phones count as not yet configured.
						trbackUser = new TRUser();
						if(StringUtil.isEmpty(GuardianName)){
							GuardianName = "新加设备";
						}
						trbackUser.GuardianName = GuardianName;
						trbackUser.isSetting = 0;
						trbackUser.permissions = npermissions;
						trbackUser.Phone1 = clientPhone1;
						trbackUser.Phone2 = clientPhone2;
						trbackUser.ServerNum = ServerPhone;
	    				trbackUser.isSecondarySetting = 0;
	    				trbackUser.helpInformation = helpInformation;
	    				trbackUser.helpNum1 = helpNum1;
	    				trbackUser.helpNum2 = helpNum2;
					}else if(nType == 1){	  //更新号码
						// Merges the returned values into the loaded record. isSetting drops to 0
						// when phone one, the permissions or the server number change, and
						// isSecondarySetting drops to 0 when phone two changes. For example,
						// switching permissions from 1 to 2 clears isSetting.
						TRUser pTrUser;
						pTrUser = QueryLocalUserDB(ServerPhone);
						// A number not in the database on a record without an id cannot be an
						// update, so nType returns to -1.
						if(pTrUser == null && trbackUser.GuardianID == 0){
							nType = -1; //无法更新到新的设备
						}				
						if(StringUtil.isEmpty(GuardianName)){
							GuardianName = "新加设备";
						}
						trbackUser.GuardianName = GuardianName;
						if(!trbackUser.Phone1.equals(clientPhone1)){
							trbackUser.isSetting = 0;
						}
						trbackUser.Phone1 = clientPhone1;
						if(!clientPhone2.equals(trbackUser.Phone2)){
							trbackUser.isSecondarySetting = 0;
						}
						trbackUser.Phone2 = clientPhone2;
						
						if(!clientPhone1.equals(trbackUser.Phone1)){
							trbackUser.isSetting = 0;
						}
						if(npermissions != trbackUser.permissions){
							trbackUser.isSetting = 0;
						}
						trbackUser.permissions = npermissions;
						if(!trbackUser.ServerNum.equals(ServerPhone)){
							trbackUser.isSetting = 0;
						}
						trbackUser.ServerNum = ServerPhone;
	    				trbackUser.helpInformation = helpInformation;
	    				trbackUser.helpNum1 = helpNum1;
	    				trbackUser.helpNum2 = helpNum2;
					}else{
						Log.e(TAG,"error from = " + nType);
					}
				}else{		 //第一次使用APP时
					// Same construction as a new number, since no duplicate check is needed when
					// the list is empty.
					trbackUser = new TRUser();
					if(StringUtil.isEmpty(GuardianName)){
						GuardianName = "新加设备";
					}
					trbackUser.GuardianName = GuardianName;
					trbackUser.isSetting = 0;
					trbackUser.permissions = npermissions;
					trbackUser.Phone1 = clientPhone1;
					trbackUser.Phone2 = clientPhone2;
					trbackUser.ServerNum = ServerPhone;
	    			trbackUser.isSecondarySetting = 0;
	    			trbackUser.helpInformation = helpInformation;
	    			trbackUser.helpNum1 = helpNum1;
	    			trbackUser.helpNum2 = helpNum2;
				}
				Log.v(TAG,"return add num=  "+ServerPhone);
				Log.v(TAG,"return GuardianName =  "+GuardianName);
				Log.d(TAG,"return = "+trbackUser.tostring());
			}
			Log.v(TAG,"return = 1 ");
		}   
			break;  
		case 2: { // 根据上面发送过去的请求吗来区别   
		if (resultCode ==1) { // 是否有数据   
			Bundle bundle = data.getExtras(); // 数据来自bundle   
			int nPosition;
			// The position is an index into the list reloaded above. The chosen record becomes
			// current, and ServerPhone and npermissions are taken from it.
			nPosition = bundle.getInt("position");
			trbackUser = LocalUserList.get(nPosition);
			et_count_client.setText(trbackUser.getGuardianServerNum());
			et_count_no1.setText(trbackUser.Phone1);
			et_count_no2.setText(trbackUser.Phone2);
			GuardianName = LocalUserList.get(nPosition).GuardianName;
			
			Log.v(TAG,"nPosition = "+nPosition);
			Log.v(TAG,"num = "+LocalUserList.get(nPosition).ServerNum);
			npermissions = trbackUser.permissions;
			ServerPhone = LocalUserList.get(nPosition).ServerNum;
			npermissions = LocalUserList.get(nPosition).permissions;
			nType = -1;
			Log.v(TAG,"from = " + nType);
		}  
		// Runs even without a result, so the name label always reflects GuardianName and the
		// current preference.
		setGuardianNameView();
		Log.v(TAG,"return = 2 ");
	}
			break;  
		}   
		// Runs for both requests so the buttons follow the new ServerPhone, list size and
		// permissions.
		showButtonVisible() ;	
		super.onActivityResult(requestCode, resultCode, data);  
	}
	
	/**
	 * Rereads isuserall on each call, so a change made on another screen shows the next time this
	 * runs; when it is set, a suffix for all devices is appended to the name.
	 */
	public void setGuardianNameView(){
        SharedPreferences spf = getSharedPreferences("bravesoft", 0);      
        isuserall  = spf.getBoolean("isuserall", false); // 默认值为false
        if(isuserall){
        	et_servername.setText(GuardianName+"-所有设备");
        }else{
        	et_servername.setText(GuardianName);
        }
	}
}
