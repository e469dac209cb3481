package com.obvanex.guardian;

import android.content.Context;
import android.util.Log;

/** 程序崩溃管理 */
public class CrashManager {

	/** 记录未捕获的异常及其堆栈, 再交给原来的处理器 */
	public static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private static final String TAG = "CrashHandler";
		private static CrashHandler mInstance = new CrashHandler();
		private Thread.UncaughtExceptionHandler mDefaultHandler;

		private CrashHandler() {
		}

		public static CrashHandler getInstance() {
			return mInstance;
		}

		public void init(Context context) {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			if (current != this) {
				mDefaultHandler = current;
				Thread.setDefaultUncaughtExceptionHandler(this);
			}
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e(TAG, "程序崩溃 thread = " + thread.getName() + "\n" + Log.getStackTraceString(ex));
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
