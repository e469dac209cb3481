/*
 * Splash screen that starts and binds CoreService, shows SMS notifications when it was launched
 * with extra from=2, and opens Main after three seconds before finishing. The static mMainActivity
 * field exposes the latest instance through getMainActivity.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obvanex.guardian.service.CoreService;

public class MainActivity extends Activity implements ServiceConnection {

	private static final String TAG="startMainActivity";
	/**
	 * Set on every onCreate and never cleared here, so it keeps pointing at the last instance
	 * created, even after that instance is destroyed.
	 */
	public static MainActivity mMainActivity;
	private Handler h;
	
	public static MainActivity getMainActivity() {
		return mMainActivity;
	}
	
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		mMainActivity = this;
		
		Log.i(TAG, "action:"+getIntent().getAction());
		Log.i(TAG, "action:"+getIntent().getData());
		int nfrom = 0;
		Intent intent=getIntent();
		try{
			// A missing "from" extra reads as 1; only the value 2 triggers the notification call.
			nfrom=intent.getIntExtra("from",1);
		}catch(Exception e){e.printStackTrace();}
		if(nfrom==2){
			CoreService.showSmsNotifications(null, false);
		}
		h = new Handler();
		h.postDelayed(new LoadingHandler(), 3000);
		startService();
		Log.v(TAG, "startMainActivity start");
	}
	
	
	
	private void startService() {
		Intent intent = new Intent().setClass(this, CoreService.class);
		startService(intent);
		// The bind uses the application context, so the unbind in onDestroy must use the same
		// context; both connection callbacks are empty.
		getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	protected void onDestroy() {
		// Removing the pending LoadingHandler stops Main from being launched after the splash
		// screen has already been destroyed.
		h.removeCallbacksAndMessages(null);
		getApplicationContext().unbindService(this);
		super.onDestroy();
	}

	class LoadingHandler implements Runnable{
		public void run() {
			Intent intent=new Intent(MainActivity.this, Main.class);
			startActivity(intent);
			finish();
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	public void onServiceDisconnected(ComponentName name) {
	}
}
