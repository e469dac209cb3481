/*
 * Shows a full-screen forced-upgrade dialog whose text comes from the update data already stored
 * in SoftUpdataSession. Pressing the confirm button creates a SoftUpdateProvider wired to
 * proHandler and shows a horizontal progress dialog. A worker thread then re-checks the version,
 * downloads the package and hands the result back to the UI thread. Progress and error messages
 * reach the screen through proHandler's message codes. Closing the screen, or pressing Back or
 * Home, finishes the activity and notifies the main screen's handler when one is registered.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.guardian.updata.SoftUpdataSession;
import com.obvanex.guardian.updata.SoftUpdateData;
import com.obvanex.guardian.updata.SoftUpdateManager;
import com.obvanex.guardian.updata.SoftUpdateProvider;

public class ForceUpdateActivity extends Activity {
	private static final String TAG = "ForceUpdateActivity";
	protected static final int HANDLER_DOWN_ERROR = 2;
	protected static final int HANDLER_PROGRESS = 9;//进度条

	private Context mContext = null;
	private Button btnSure = null;
    private Button btnClose = null;
    private TextView tvExplain = null;

	private ProgressDialog pBar;
	/**
	 * Built with the no-argument constructor while the activity object is created, so the download
	 * thread's messages are handled on the thread that created the activity, where the dialog and
	 * Toasts may be used.
	 */
	Handler proHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_PROGRESS://进度条
				// pBar is assigned before the download thread starts, so progress messages always
				// find a dialog; arg1 is used directly as the progress value.
				pBar.setProgress(msg.arg1);
				break;
			case HANDLER_DOWN_ERROR:
				// The dialog may already be gone, for example after the user cancelled it, so it
				// is dismissed only while still showing.
				if (null != pBar && pBar.isShowing()) {
					pBar.dismiss();
				}
				Toast.makeText(mContext, "更新失败,请到公司网站下载最新版本再安装", Toast.LENGTH_SHORT).show();
				break;	
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置无标题栏
		this.setContentView(R.layout.force_update_dialog);
		mContext = this;
		Log.v(TAG, "onCreate");
		initViews();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	private void initViews() {

		tvExplain = (TextView) findViewById(R.id.force_update_tv_explain);
		// Precondition: SoftUpdataSession already holds update data; an empty description is
		// replaced by a fixed notice.
		String forceExplain=SoftUpdataSession.getSoftUpdateData().versionDesc;
		if("".equals(forceExplain))
			forceExplain="由于性能改进,须强制升级";
		tvExplain.setText(forceExplain);

		btnClose = (Button) findViewById(R.id.force_update_btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		btnSure = (Button) findViewById(R.id.force_update_btn_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        final SoftUpdateProvider softUpdateProvider = new SoftUpdateProvider(ForceUpdateActivity.this, proHandler);

		    	// bar and pBar refer to the same new dialog: the final local can be captured by
		    	// the thread and Runnable, while pBar is what proHandler updates. Each press
		    	// creates a fresh provider and dialog.
		    	final ProgressDialog bar = pBar = new ProgressDialog(ForceUpdateActivity.this.mContext);
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setMessage("正在下载,请稍候...");
				pBar.setProgress(100);
				pBar.setIndeterminate(false);
				pBar.setCancelable(true);
				pBar.show();
				pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling does not stop the thread directly; it only sets
						// breakDownApkFlag on the provider used by this download.
						softUpdateProvider.breakDownApkFlag = true;
					}
				});
		    	new Thread() {
					@Override
					public void run() {
						try {
							// The version is checked again off the UI thread, and a null result is
							// reported the same way as a download error.
							final SoftUpdateData mSoftUpdateData = SoftUpdateProvider.checkVersion(mContext);
							if (null == mSoftUpdateData) {
								proHandler.sendEmptyMessage(HANDLER_DOWN_ERROR);
							} else {
								final int result = softUpdateProvider.downApk(mContext, mSoftUpdateData.download, mSoftUpdateData.versionName);
								// Dismissing the dialog and acting on the result happen on the UI
								// thread. For example, result 1 starts the update with the
								// downloaded versionName, 2 or 3 shows a failure Toast, 4 shows an
								// interruption Toast, and any other value only closes the dialog.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										bar.dismiss();
										// 1: downloaded, 2 and 3: download failed, 4: interrupted
										switch(result) {
											case 1:
												SoftUpdateManager.getInstance().update(mContext, mSoftUpdateData.versionName);
												break;
											case 2:
											case 3:
												Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
												break;
											case 4:
												Toast.makeText(mContext, "中断操作", Toast.LENGTH_SHORT).show();
												break;
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							proHandler.sendEmptyMessage(HANDLER_DOWN_ERROR);
						}finally{
							// Covers the paths that post no Runnable, such as a null check result
							// or an exception, so the dialog does not stay open.
							if(bar.isShowing())
								bar.dismiss();
						}
					}
				}.start();
			}
		});
	}
	private void close(){
		finish();
		// Sends Main.static_SoftUpdata_return so the main screen learns the upgrade was declined;
		// this is skipped when no handler is registered.
		if(SoftUpdataSession.getMainHandler() != null)
			SoftUpdataSession.getMainHandler().sendEmptyMessage(Main.static_SoftUpdata_return);// update dialog cancelled
	}
	public boolean onKeyDown( int keyCode,  KeyEvent event) {
		boolean result = false;    	
        if(keyCode == KeyEvent.KEYCODE_BACK
        		|| keyCode == KeyEvent.KEYCODE_HOME)
        {
        	// Back and Home both leave through close(), and result stays false, so the superclass
        	// never sees these keys.
        	close();
        	result = false;
        }
        else
        {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
	
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and ignores ActivityNotFoundException and SecurityException, so
	 * a launch that fails does nothing.
	 */
	void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
        } catch (SecurityException e) {
        }
	}

}
