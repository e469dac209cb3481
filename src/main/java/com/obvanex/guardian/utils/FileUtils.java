package com.obvanex.guardian.utils;

import android.os.Environment;

import java.io.File;

/** SD卡文件工具 */
public class FileUtils {
	private static String SDPATH = null;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isExistSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDPATH() {
		return SDPATH;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** 建立保存图片的目录 DCIM/guardian */
	public static void createMediaFile() {
		new File(SDPATH + File.separator + "DCIM" + File.separator + "guardian").mkdirs();
	}

	public static long getFileSizeValue(String path) {
		return new File(path).length();
	}
}
