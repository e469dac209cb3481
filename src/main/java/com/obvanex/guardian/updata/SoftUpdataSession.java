/*
 * Keeps process-wide update state in static fields: the latest update data and a main-thread
 * Handler, with most accessors synchronized on the class.
 */
package com.obvanex.guardian.updata;

import android.os.Handler;

public class SoftUpdataSession {
	
	//存放个人中心软升级信息
	private static SoftUpdateData softUpdateData = null;
	
	public static Handler MainHandler = null;
	public static synchronized void setPersonalCenterData(SoftUpdateData softUpdateData) {
		SoftUpdataSession.softUpdateData = softUpdateData;
	}
	
	public static synchronized SoftUpdateData getSoftUpdateData(){
		return softUpdateData;
	}
	
	public static synchronized boolean isForceUpdate() {
		// Forced only when data is stored and its flag is exactly "1"; a null record reads as not
		// forced.
		return softUpdateData != null && "1".equals(softUpdateData.isForceUpdate);
	}
	
	public static synchronized void setMainHandler(Handler mainHandler) {
		MainHandler = mainHandler;
	}
	public static Handler getMainHandler() {
		return MainHandler;
	}
}
