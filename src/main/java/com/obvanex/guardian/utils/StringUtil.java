/*
 * Static string checks (multi-byte, numeric, empty, ASCII letter), an index-to-letter mapping and
 * a coarse elapsed-time text built from calendar fields.
 */
package com.obvanex.guardian.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>StringUtil</b>类
 */
public class StringUtil{

	/**
	 * 判断data是否包含中文
	 * @param data
	 * @return
	 */
	public static boolean isChinese(String data){
		// True when the default-charset byte count exceeds the char count, so any multi-byte
		// character counts, not only Chinese.
		if(data.getBytes().length != data.length()){
			return true;
		}
		return false;
	}

	/**
	 * 判断data是否为数字
	 * @param data
	 * @return
	 */
	public static boolean isDigit(String data){
		try{
			// Accepts whatever Long.valueOf parses, including a leading sign; null, blank or
			// out-of-range text gives false.
			Long.valueOf(data);
		}catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否为空
	 *
	 * @param data
	 * @return
	 */
	public static boolean isEmpty(String data){
		if(data == null || "".equals(data))
			return true;
		return false;
	}

	/**
	 * 数值转换成字母
	 */
	public static String numToValue(int source){
		String target = "";
		// 1 to 26 map to 'A' to 'Z' by adding 64 (3 gives "C"), 27 gives "#", and anything else
		// gives an empty string.
		if(source > 0 && source < 28){
			if(source == 27){
				target = "#";
			}else{
				target = String.valueOf((char) (source + 64));
			}
		}
		return target;
	}

	public static boolean isNumeric(String str){
		// The pattern also matches "", so an empty string counts as numeric; null throws.
		Pattern pattern = Pattern.compile("[0-9]*");
	    Matcher isNum = pattern.matcher(str);
	    if( !isNum.matches() ){
	        return false;
	    }
	    return true;
	}

	@SuppressWarnings("deprecation")
	public static String tranDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Log.i("==========", "time = " + time);
		// Treats time as seconds, subtracts 28800 and reads the formatted fields as elapsed
		// amounts. In a zone eight hours ahead of UTC, time 90 formats to the epoch's first day at
		// 00:01:30 and gives "1分钟前".
		Date d = new Date(1000 * (time - 60 * 60 * 8));
		String data = sdf.format(d);
		String [] datas = data.split("-");
		int year = Integer.parseInt(datas[0]);
		int month =Integer.parseInt(datas[1]);
		int day = Integer.parseInt(datas[2]);
		int hour = Integer.parseInt(datas[3]);
		int min = Integer.parseInt(datas[4]);
		int second = Integer.parseInt(datas[5]);
		String time_after = "";
		if(year > 1970){
			time_after = (year - 1970) + "年" + "前";
		}else if(month > 1){
			time_after = (month - 1) + "个月" + "前";
		}else if(day > 6){
			time_after = "一周" + "前";
		}else if(day > 1 && day < 7){
			time_after = (day - 1) + "天" + "前";
		}else if(hour > 0){
			time_after = hour + "小时" + "前";
		}else if(min > 0){
			time_after = min + "分钟" + "前";
		}else{
			time_after = second + "秒" + "前";
		}
		return time_after;
	}

	public static boolean checkLetter(char str){
		if((str >= 'a' && str <= 'z') || (str >= 'A' && str <= 'Z')){
			return true;
		}
		return false;
	}
}
