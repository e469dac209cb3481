/*
 * Static helpers for form checks, drawable alpha, emptiness tests, time labels for the session
 * list and chat screens, e-mail address shape checks, and a device identifier that falls back to
 * the Android ID. The two time formatters share one rule for the last hour and differ only in how
 * they show older times.
 */
package com.obvanex.guardian.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utility {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean requiredFieldValid(TextView view) {
    	// Text that is non-blank after trimming counts as filled; the Editable overload below does
    	// not trim, so " " passes there.
    	return view.getText() != null && view.getText().toString().trim().length() > 0;
    }

    public static boolean requiredFieldValid(Editable s) {
    	return s != null && s.length() > 0;
    }

    public static void setCompoundDrawablesAlpha(TextView view, int alpha) {
        Drawable[] drawables = view.getCompoundDrawables();
        // Applies alpha (0 to 255) to each non-null compound drawable and skips the absent sides.
        for (Drawable drawable : drawables) {
            if (drawable != null)
                drawable.setAlpha(alpha);
        }
    }

    /**
     * Null is empty. Otherwise a String is empty when blank after trim, a List when its size is 0
     * and a TextView when its text is blank, and any other type is never empty.
     */
    public static boolean isEmpty(Object obj){
		if(obj != null){
			try{
				String str = (String) obj;
				if("".equals(str.trim()))
			    	return true;
			}catch(ClassCastException e){
				try{
					List list = (List) obj;
					if(list.size() <= 0){
						return true;
					}
				}catch (ClassCastException ex) {
					try{
						TextView tv = (TextView) obj;
						if(isEmpty(tv.getText().toString())){
							return true;
						}
					}catch (ClassCastException cce){
						return false;
					}
					return false;
				}
				return false;
			}
			return false;
		}else{
			return true;
		}
	}

	public static boolean isEmpty(List list){
		if(list != null && list.size() > 0){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Shared formatter instances; ymdhm1 and ymdhm3 use the same pattern.
	 */
	public static SimpleDateFormat ymdhm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static SimpleDateFormat ymdhm1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat ymdhm2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	public static SimpleDateFormat ymdhm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat savePhotoName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static String getSessionListTimeFormat(long serverTime){
    	Date now = new Date(System.currentTimeMillis());
    	Date cur = new Date(serverTime);

    	Calendar ca_now = Calendar.getInstance();
    	Calendar ca_server = Calendar.getInstance();
    	DecimalFormat df = new DecimalFormat("00");
    	ca_now.setTime(now);
    	ca_server.setTime(cur);
    	String text = "";
    	// Within the last hour, and for any future time, the label comes from clock minutes:
    	// ((nowMin + 60) - serverMin) % 60. So now at :05 and server at :58 give "7分钟前", and equal
    	// minutes give "30秒前".
    	if(System.currentTimeMillis() - serverTime < 60 * 60 * 1000){
    		int diff = Math.abs(((ca_now.get(Calendar.MINUTE) +60) - ca_server.get(Calendar.MINUTE)) % 60);
    		switch (diff) {
				case 0:
					text = "30秒前";
					break;
				default:
					text = Math.abs(diff) + "分钟前";
					break;
			}
    	}else{
    		int year = ca_server.get(Calendar.YEAR);
    		int month = ca_server.get(Calendar.MONTH);
    		int day = ca_server.get(Calendar.DAY_OF_MONTH);
    		String yearStr = String.valueOf(year);
        	// The default for older times is a short year, month and day; substring(2) drops the
        	// first two digits of the year.
        	text = yearStr.substring(2) + "年" +df.format(month + 1) + "月" + df.format(day) + "日";

	    	try{
	    		if(System.currentTimeMillis() > serverTime){
		    		int diff = 0;
		    		// For a past time in the same year, the same month with a day gap of 0 or 1
		    		// becomes 今天 or 昨天 plus HH:mm, and anything else shows month and day only;
		    		// other years keep the default.
		    		if(ca_now.get(Calendar.YEAR) == ca_server.get(Calendar.YEAR)){
		    			//同一年
		    			if(ca_now.get(Calendar.YEAR) == ca_server.get(Calendar.YEAR)&&
		    					ca_now.get(Calendar.MONTH) == ca_server.get(Calendar.MONTH)){
		    				diff = ca_now.get(Calendar.DAY_OF_MONTH) - day;
		    			}

		    			if(ca_now.get(Calendar.MONTH) == month && diff <= 1){
			    			//月内
			    			switch (diff) {
			    			case 0:
			    				text = "今天 " + df.format(ca_server.get(Calendar.HOUR_OF_DAY)) + ":" +
			    				df.format(ca_server.get(Calendar.MINUTE));
			    				break;
			    			case 1:
			    				text = "昨天 "+df.format(ca_server.get(Calendar.HOUR_OF_DAY))+":"+
			    				df.format(ca_server.get(Calendar.MINUTE));
			    				break;
			    			default:
			    				break;
			    			}
			    		}else{
			    			//非同月
			    			text = df.format(month+1) + "月" + df.format(day) + "日";
			    		}
		    		}
	    		}
	    	}catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return text;
    }

	public static String getChatTimeFormat(long serverTime){
    	long now = System.currentTimeMillis();
    	Date nowDate = new Date(now);
    	Date cur = new Date(serverTime);

    	Calendar ca_now = Calendar.getInstance();
    	Calendar ca_server = Calendar.getInstance();
    	DecimalFormat df = new DecimalFormat("00");
    	ca_now.setTime(nowDate);
    	ca_server.setTime(cur);
    	String text = "";
    	// Same last-hour rule as getSessionListTimeFormat.
    	if(now - serverTime < 60 * 60 * 1000){
    		int diff = Math.abs(((ca_now.get(Calendar.MINUTE) +60) - ca_server.get(Calendar.MINUTE)) % 60);
    		switch (diff) {
				case 0:
					text = "30秒前";
					break;
				default:
					text = Math.abs(diff) + "分钟前";
					break;
			}
    	}else{
    		int year = ca_server.get(Calendar.YEAR);
    		int month = ca_server.get(Calendar.MONTH);
    		int day = ca_server.get(Calendar.DAY_OF_MONTH);
        	// Older times show the full year, month, day and HH:mm. Only past times in the current
        	// month with a day gap of 0 or 1 are replaced by 今天 or 昨天, so two days ago keeps the
        	// full text.
        	text = String.valueOf(year) + "年" +df.format(month + 1) + "月" +
        	df.format(day) + "日" + df.format(ca_server.get(Calendar.HOUR_OF_DAY))+":"+
	    		df.format(ca_server.get(Calendar.MINUTE));

	    	try{
	    		if(now > serverTime){
		    		if(ca_now.get(Calendar.YEAR) == ca_server.get(Calendar.YEAR)&&
		    				ca_now.get(Calendar.MONTH) == ca_server.get(Calendar.MONTH)){
		    			//同一月
		    			int diff = ca_now.get(Calendar.DAY_OF_MONTH) - day;
		    			switch (diff) {
		    			case 0:
		    				text = "今天 " + df.format(ca_server.get(Calendar.HOUR_OF_DAY)) + ":" +
		    				df.format(ca_server.get(Calendar.MINUTE));
		    				break;
		    			case 1:
		    				text = "昨天 "+df.format(ca_server.get(Calendar.HOUR_OF_DAY))+":"+
		    				df.format(ca_server.get(Calendar.MINUTE));
		    				break;
		    			default:
		    				break;
		    			}
		    		}
	    		}
	    	}catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return text;
    }

	public static boolean isEmpty(long[] data){
		// Also true when the first element is 0, whatever follows: {0, 5} counts as empty.
		if(data == null || data.length == 0 || data[0] == 0){
			return true;
		}
		return false;
	}

	public static boolean isValidAddress(String add){
		int len = add.length();
		int f = add.indexOf('@');
		int l = add.lastIndexOf('@');
		int c = add.indexOf('.', l + 1);
		int p = add.lastIndexOf('.');
		return f > 0 && f == l && l + 1 < c && c <= p && p < len - 1;
    }

	/**
	 * 获取该手机的IMEI码
	 * @param context
	 * @return
	 */
	public static String getPhoneIMEICode(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; a null or blank result falls back to
		// the Android ID.
		String imei = tm.getDeviceId();
		if(isEmpty(imei)){
			imei = Utility.getAndroidId(context);
		}
		return imei;
	}

	/**
	 * 获取AndroidId
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context){
		return Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
}
