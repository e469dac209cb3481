package com.obvanex.guardian;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/** 等待对话框: 转圈和提示信息 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		((TextView) findViewById(R.id.tv_loading_msg)).setText(strMessage);
		return this;
	}
}
