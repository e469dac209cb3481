/*
 * About screen that shows the app version built from the package versionCode, and dials the
 * company number when its phone text is tapped.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvanex.guardian.utils.SessionUtil;

public class aboutActivity extends Activity {
	protected aboutActivity mMain;
	TextView tv_call;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		setContentView(R.layout.layout_about);
		mMain = this;
		TextView version_code;
		version_code = (TextView) findViewById(R.id.version_code);

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Only versionCode is used, after a fixed prefix, so versionCode 12 is shown as
			// "V1.0.12"; a lookup failure leaves the view unchanged.
			String version = "V1.0." + info.versionCode;
			version_code.setText(version);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tv_call = ((TextView) findViewById(R.id.iv_company_call));
		tv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMain is the activity itself and is passed to SessionUtil.call as the context,
				// together with the number from the company_call string resource.
				SessionUtil.call(mMain, getResources().getString(R.string.company_call));
			}
		});
		
		// super.onCreate runs last, after the layout is set and the listener is attached.
		super.onCreate(savedInstanceState);
	}
}
