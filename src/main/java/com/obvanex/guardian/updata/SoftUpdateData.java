/*
 * Serializable value object carrying one update answer from the server as strings; every field
 * starts as an empty string, so an unfilled value reads as empty, not null.
 */
package com.obvanex.guardian.updata;

import java.io.Serializable;

public class SoftUpdateData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String isForceUpdate = "";//1强制更新 0不强制更新 
	public String versionName = "";//最新版本号
	public String versionDesc = "";//版本更新描述
	public String download = "";//下载地址
	public String apkbytes = "";//APK大小
	public String readMe = "";//点击确认信息
	public final static String apkName = "guardian.apk";
	
	
	public String toString() {
		return "SoftUpdateData [isForceUpdate=" + isForceUpdate + ", versionDesc=" + versionDesc + ", versionName=" + versionName +",apkbytes=" + apkbytes + "]";

	}
	
}
