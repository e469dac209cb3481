/*
 * Runs the update check and APK download flow as a lazily created singleton bound to one Activity.
 * checkUpdate asks SoftUpdateProvider for version data on a worker thread and posts the answer to
 * softUpdateHandler, which opens ForceUpdateActivity for a forced update or an upgrade dialog
 * otherwise. When no data comes back or the check throws, the main handler gets
 * Main.static_SoftUpdata_NoFound instead. Accepting the dialog downloads the APK on another thread
 * behind a progress bar, then starts the package installer. The static type set by the latest
 * check decides which results are shown to the user.
 */
package com.obvanex.guardian.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.guardian.ForceUpdateActivity;
import com.obvanex.guardian.Main;

import java.io.File;
import java.util.Timer;

public class SoftUpdateManager {
	private static final String TAG = "SoftUpdateManager";
	private static SoftUpdateManager mSoftUpdateManager = null;
	private static Activity mActivity = null;
	/**
	 * Type of the latest check: only type 1 shows the spinner and the user-facing toasts and
	 * dialogs, while type 2 runs silently.
	 */
	private static int type = 0;
	
	/**
	 * Shared by the check spinner and the download bar; each new one replaces the old, and worker
	 * threads dismiss whichever is current.
	 */
	private ProgressDialog pBar;
	private Timer timer = new Timer();
	/**
	 * Progress message code; arg1 is passed straight to the bar's setProgress.
	 */
	protected static final int HANDLER_PROGRESS = 9;
	
	private Handler mMainHandler = null;
	boolean flag = false;

    private SoftUpdateManager() {}
    
	/**
	 * Created on first call without locking.
	 */
	public static SoftUpdateManager getInstance() {
		if (mSoftUpdateManager == null) {
			mSoftUpdateManager = new SoftUpdateManager();
		}
		return mSoftUpdateManager;
	}
	
	/**
	 * Rebinds the activity and starts a silent check, leaving mMainHandler unchanged.
	 */
	public void setContext(Activity activity) {
		mActivity = activity;
		checkUpdate(2);
	}
	
	/**
	 * Also stores the handler that receives the NoFound and Next messages.
	 */
	public void Init(Activity activity, Handler mainHandler) {
		mActivity = activity;
		mMainHandler = mainHandler;
		checkUpdate(2);
	}
	
	
	public boolean isForceUpdate() {
		return !SoftUpdataSession.isForceUpdate();
	}
	
	public void firstCheck(Context mContext) {
	}
	
	/**
	 * Returns false with no activity bound; otherwise returns true once the thread starts, before
	 * any result is known.
	 */
	public synchronized boolean checkUpdate(final int chkType) {
		if(mActivity == null) {
			return false;
		}
		type = chkType;
		if (chkType == 1) {
			pBar = new ProgressDialog(mActivity);
			pBar.setMessage("正在检查更新,请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pBar.setCancelable(false);
			pBar.show();
		}
		
		new Thread(new Runnable(){
			public void run() {
				// Prepares a Looper for this worker thread before the provider call runs on it.
				Looper.prepare();
				try {
					SoftUpdateData mSoftUpdateData = SoftUpdateProvider.checkVersion(mActivity);
					if(mSoftUpdateData != null) {
						// Flag "1" posts code 1 for the force screen; any other value, including
						// "", posts code 2 for the optional dialog.
						if("1".equals(mSoftUpdateData.isForceUpdate)) {
							Message msg = softUpdateHandler.obtainMessage();
							msg.what = 1;
							msg.obj = mSoftUpdateData;
							softUpdateHandler.sendMessage(msg);	
						} else {
							Message msg = softUpdateHandler.obtainMessage();
							msg.what = 2;
							msg.obj = mSoftUpdateData;
							softUpdateHandler.sendMessage(msg);
						}
					} else {
						Message msg = mMainHandler.obtainMessage();
						msg.what = Main.static_SoftUpdata_NoFound;
						mMainHandler.sendMessage(msg);
					}
					if(pBar != null && pBar.isShowing()) {
						pBar.dismiss();
					}
				}catch(Exception e) {
					e.printStackTrace();
					Message msg = mMainHandler.obtainMessage();
					msg.what = Main.static_SoftUpdata_NoFound;
					mMainHandler.sendMessage(msg);
				}finally{
					// Dismisses the spinner on every path, including after an exception.
					if(pBar != null && pBar.isShowing()) {
						pBar.dismiss();
					}
				}
			}
		}).start();
		
		return true;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
	 * dialogs and toasts run there; codes 1 and 2 come from the check, 5 and 6 from the download.
	 */
	private Handler softUpdateHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			switch(msg.what) {
	        case 1:
	        	SoftUpdateData mSoftUpdateData = (SoftUpdateData)msg.obj;
	        	forceUpdate(mSoftUpdateData);			
				break;
	        case 2:
	        	SoftUpdateData mSoftUpdateData1 = (SoftUpdateData)msg.obj;
	        	enquireUpdate(mSoftUpdateData1);			
				break;
	        case 3:
	            noNeedUpdate();
	        	break;
	        case 4:
	            serverBusing();
	        	break;
	        case 5:
	        // Both download failure codes share one toast.
	        case 6:
	        	if(type == 1) {
	        		Toast.makeText(mActivity, "下载失败,以后会再通知您升级", Toast.LENGTH_SHORT).show();	
	        	}
	        	break;
	        case 7:
	        	if(type == 1) {
	        		Toast.makeText(mActivity, "检查失败,请重试", Toast.LENGTH_SHORT).show();
	        	}
	        	break;
			case HANDLER_PROGRESS:
				pBar.setProgress(msg.arg1);
				break;
			}
		}
	};
	
	private void noNeedUpdate() {
		if(type == 1) {
			Toast.makeText(mActivity, "您安装的已是最新版本!", Toast.LENGTH_SHORT).show();
		}		
	}
	
	private void serverBusing() {
		if(type == 1) {
			Dialog dialog = new AlertDialog.Builder(mActivity)
			.setMessage("服务器繁忙,请重试")
			.create();
			dialog.show();
		}		
	}
	
	private void enquireUpdate(final SoftUpdateData mSoftUpdateData){
		ScrollView scrollView = new ScrollView(mActivity);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	
		TextView mTextView = new TextView(mActivity);		
		scrollView.addView(mTextView);
		mTextView.setText(mSoftUpdateData.versionDesc);	
		Log.v(TAG, "mSoftUpdateData.versionDesc = " +mSoftUpdateData.versionDesc);
		Log.v(TAG, "mSoftUpdateData.readMe = " +mSoftUpdateData.readMe);
		mTextView.setPadding(20, 0, 0, 0);
		Dialog dialog = new AlertDialog.Builder(mActivity)
		.setTitle("Software upgrade")
		.setView(scrollView)
		.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Creates a cache folder in external storage before the download starts.
				File cache = new File(Environment.getExternalStorageDirectory(), "cache");
				if(!cache.exists()){
					cache.mkdirs();
				} 
				final SoftUpdateProvider softUpdateProvider = new SoftUpdateProvider(mActivity, softUpdateHandler);
				pBar = new ProgressDialog(mActivity);
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setMessage("正在下载升级包,请稍候...");
				pBar.setProgress(100);
				pBar.setIndeterminate(false);
				pBar.setCancelable(true);
				pBar.setOnCancelListener( new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling raises the provider's breakDownApkFlag and sends
						// Main.static_SoftUpdata_Next so the main screen carries on.
						softUpdateProvider.breakDownApkFlag = true;
						Toast.makeText(mActivity, "中断操作", Toast.LENGTH_SHORT).show();
						Message msg = mMainHandler.obtainMessage();
						msg.what = Main.static_SoftUpdata_Next;
						mMainHandler.sendMessage(msg);
					}					
				});
				pBar.show();
				new Thread(){
					public void run(){
						try{							
							// Result 1 starts the installer; 2 posts code 6 and 3 posts code 5,
							// both giving the same failure toast when type is 1; any other result
							// does nothing further.
							int result =  softUpdateProvider.downApk(mActivity,mSoftUpdateData.download, mSoftUpdateData.versionName);	
							// Lowers the flag again so a later download with this provider starts
							// unflagged.
							softUpdateProvider.breakDownApkFlag = false;
							pBar.dismiss();
							Log.v("enquireUpdate", "result = " + result);
				    		switch(result) {
				    		case 1:
				    			update(mActivity, mSoftUpdateData.versionName);			    				
								break;
							case 2:
								softUpdateHandler.sendEmptyMessage(6);
								break;
							case 3:
								softUpdateHandler.sendEmptyMessage(5);
								break;
				    		}
						}catch(Exception e){
							pBar.dismiss();
							softUpdateHandler.sendEmptyMessage(6);
							e.printStackTrace();
						}finally{
							if(pBar.isShowing()){
								pBar.dismiss();
							}
						}
					}

				}.start();								
			}
		})
		.setNegativeButton("下次升级", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {							
				// Choosing later sends the same Next message as cancelling a download.
				Message msg = mMainHandler.obtainMessage();
				msg.what = Main.static_SoftUpdata_Next;
				mMainHandler.sendMessage(msg);
			}
		})
		.create();
		dialog.show();		
	}
	
	/**
	 * Only opens ForceUpdateActivity; the data argument is not passed to it.
	 */
	private void forceUpdate( SoftUpdateData mSoftUpdateData) {
		Intent intentForce = new Intent(mActivity, ForceUpdateActivity.class);
		mActivity.startActivity(intentForce);
	}
	
	public void update(Context mContext,String versionName) {
		// The file name comes from the version, e.g. versionName "2.1" gives guardian_2.1.apk in
		// the bound activity's files directory, opened through a file URI with the APK MIME type.
		String softName = "guardian_"+versionName +".apk";
		String filePath = mActivity.getFilesDir().getPath() + "/";
		Log.v(TAG, "softName = " + softName);
		Log.v(TAG, "filePath = " + filePath);
		Intent intent= new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(
    			Uri.fromFile(new File(filePath, softName)),  "application/vnd.android.package-archive");  
        mContext.startActivity(intent);	
	}
	
}
