/*
 * Keeps process-wide static state for the messaging screens (the application Context, the current
 * ChatMember, the monitoring number, help texts, the Handlers each screen registers so it can be
 * told to refresh, and a shared list of unsent SmsItems), together with small helpers used around
 * sessions and chats. Setters store the values and getters read them back, and each stored field
 * reads as null, false or -1 until its setter has run, so a screen must register before others
 * read it. The static synchronized accessors lock on the class, while the Handler accessors and
 * the public fields take no lock. The helpers cover toasts, the SMS/MMS status-bar notification,
 * message preview text, chat Intent extras, media file names numbered through SharedPreferences,
 * image display widths, scrawl colors, and call, mail and contact Intents.
 */
package com.obvanex.guardian.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.obvanex.guardian.Main;
import com.obvanex.guardian.data.ChatMember;
import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.data.SessionData;
import com.obvanex.guardian.db.SmsItem;
import com.obvanex.guardian.sms.SmsData;
import com.obvanex.guardian.sms.SmsManager;
import com.obvanex.guardian.sms.SmsMsg;
import com.obvanex.guardian.view.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会话列表工具类，里面提供了一系列的全局变量和系统配置
 */
public class SessionUtil {

	public static String TAG = "sessionUtil";

	/**
	 * Null until setContext runs; getContext hands back whatever reference was stored last.
	 */
	private static Context context;

	//数据库版本
	public static final int DATABASE_VERSION = 1;
	//草稿目录
	public static final String DRAFT_FILE = "scan.society.draft";
	//数据库文件名
	public static final String DATABASE_NAME = "GUARDIAN_DB";
	public static final String TABLE_GUARDIAN_USER = "T_GuardianUser";
	public static final String TABLE_MMS_HISTORY = "T_MMSHistory";
	//检查网络状态的handle参数
	public static final int CHECK_NET_STATUS =71;

	//触发会话列表刷新机制的handler
	public static Handler sessionHandler;
	//触发聊天内容刷新机制的handler
	public static Handler chatHandler;
	//触发聊天页面的通告消息更新机制的Handler
	public static Handler changeNoticeChatHandler;
	//触发好友列表页面的通告消息更新机制的Handler
	public static Handler changeNoticeSessionHandler;

	//全局的无法发送的短信列表
	public static List<SmsItem> unSendSmsList = new ArrayList<SmsItem>();

	private static long notifyTime = 0;

	//全局删除的群组id
	private static long delClusterID = -1;

	private static String ServerPhone = null;//监控中心手机号码

	/**
	 * Current chat member returned by getMember; isBinding can test whether one is set.
	 */
	private static ChatMember member;

	/**
	 * False until setActive is called.
	 */
	private static boolean active = false;

	/**
	 * These help fields are public, so code may read or write them directly and bypass the
	 * synchronized accessors below.
	 */
	public static String helpInformation = null;
	public static String helpNum1 = null;
	public static String helpNum2 = null;

	/**
	 * Created once when the class loads; all callers share the same two list instances.
	 */
	public static List<String> phones = new ArrayList<String>();
	public static List<String> imMsgs = new ArrayList<String>();

	/**
	 * Static synchronized, so this method and the other synchronized accessors lock
	 * SessionUtil.class and run one at a time.
	 */
	public synchronized static void setHelpInformation(String Information){
		helpInformation = Information;
	}
	public synchronized static String getHelpInformation(){
		return helpInformation;
	}
	public synchronized static void sethelpNum1(String helpNum1){
		SessionUtil.helpNum1 = helpNum1;
	}
	public synchronized static String gethelpNum1(){
		return helpNum1;
	}
	public synchronized static void sethelpNum2(String helpNum2){
		SessionUtil.helpNum2 = helpNum2;
	}
	public synchronized static String gethelpNum2(){
		return helpNum2;
	}

	/**
	 * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public synchronized static void setActive(Boolean bActive){
		active = bActive;
	}

	public synchronized static boolean getActive(){
		return active;
	}

	public synchronized static void setDelClusterID(long id){
		delClusterID = id;
	}

	public synchronized static long getDelClusterID(){
		return delClusterID;
	}

	public synchronized static void setContext(Context context){
		SessionUtil.context = context;
	}

	public synchronized static Context getContext(){
		return context;
	}

	public synchronized static ChatMember getMember(){
		return member;
	}

	public synchronized static void setMember(ChatMember member){
		SessionUtil.member = member;
	}

	public synchronized static void setServerPhone(String Phone){
		ServerPhone = Phone;
	}

	public synchronized static String getServerPhone(){
		return ServerPhone;
	}


	/**
	 * Unlike the accessors above, the Handler getters and setters are not synchronized.
	 */
	public static Handler chatResultHandler;

	public static Handler getChatResultHandler() {
		return chatResultHandler;
	}

	public static void setChatResultHandler(Handler chatResultHandler) {
		SessionUtil.chatResultHandler = chatResultHandler;
	}

	public static Handler getSessionHandler() {
		return sessionHandler;
	}

	public static Handler getChatHandler() {
		return chatHandler;
	}

	/**
	 * 根据截取字符串
	 * @param str 字符串
	 * @param len 截取长度
	 * @return String 截取后的字符串
	 */
	public static String getStrByLen(String str,int len){
		// Cuts the string to its first len characters, and null or shorter strings come back
		// unchanged: ("abcdef", 3) gives "abc" and ("ab", 3) gives "ab". A negative len throws
		// StringIndexOutOfBoundsException.
		if(str != null && str.length() >= len){
			return str.substring(0,len);
		}
		return str;
	}

	/**
	 * 保存会话列表handler
	 * @param handler Handler对象
	 */
	public static void setSessionHandler(Handler handler){
		sessionHandler = handler;
	}

	/**
	 * 保存聊天内容handler
	 * @param handler Handler对象
	 */
	public static void setChatHandler(Handler handler){
		chatHandler = handler;
	}

	/**
	 * 保存聊天页面通告消息更新机制的handler
	 * @param handler
	 */
	public static void setChangeNoticeSessionHandler(Handler handler){
		changeNoticeSessionHandler = handler;
	}

	/**
	 * 保存联系人列表页面通告消息更新机制的handler
	 * @param handler
	 */
	public static void setChangeNoticeChatHandler(Handler handler){
		changeNoticeChatHandler = handler;
	}

	/**
	 * 弹出toast
	 * @param context 上下文
	 * @param info 提示信息
	 * @param length 长度Toast.LENGTH_LONG / Toast.LENGTH_SHORT
	 */
	public static void showToast(Context context,String info,int length){
		// Null, empty or whitespace-only text shows nothing.
		if(info == null || "".equals(info.trim())){
			return;
		}
		Toast.makeText(context, info, length).show();
	}

	/**
	 * 新短信通知（不做任何处理）
	 * @param context Context
	 * @param ReceiverSms SmsMsg
	 */
	public static void showNewSmsNotifications(Context context, SmsMsg ReceiverSms){
	}

	public static void showSmsNotifications(Context context, SmsMsg ReceiverSms){
		NotificationManager notificationManager =(NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);


		int icon = android.R.drawable.stat_notify_chat;
		Intent intent = new Intent();
		Class<Main> toActivity = Main.class;
		// 设置标题
		String contentTitle = "";
		// 设置内容
		String contentText = "";
		// The unread count is queried before the type check, so the query runs even when the
		// method returns without notifying.
		SmsManager mSmsManager = SmsManager.getInstance();
		mSmsManager.queryUnreadMessageCount();
		String tickerText = "";
		// Only the SMS and MMS extension types produce a notification; any other type returns at
		// the else branch.
		if(ReceiverSms.extensionType == MsgData.EXTENSION_TYPE_SMS){
			tickerText = "guardian:发来1条短信";
			contentTitle="新短信";
			contentText="guardian发来短信,请及时查看";
        }else if(ReceiverSms.extensionType == MsgData.EXTENSION_TYPE_MMS){
			tickerText = "guardian:发来1条彩信";
			contentTitle="新彩信";
			contentText="guardian发来彩信,请及时查看";
		}else{
			return;
		}
		intent.setClass(context, toActivity);
		intent.setAction("data.guardian.sms");
		Log.i(TAG, "contentTitle" + "=" + contentTitle);
		Log.i(TAG, "contentText" + "=" + contentText);
		Log.i(TAG, "tickerText" + "=" + tickerText);
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		// Plain assignment replaces any earlier flags, while the sound default is OR-ed into
		// defaults.
		notification.flags = Notification.FLAG_AUTO_CANCEL;//自动消失
		notification.defaults |= Notification.DEFAULT_SOUND;//默认铃声
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent and
		// refreshes it on every call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT
	                );
		//状态栏上的图标 和文字
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// The fixed id 1 means each new message replaces the previous notification instead of
		// stacking a new one.
		notificationManager.cancel(1);
        notificationManager.notify(1, notification);
        Log.e(TAG, "通知执行结束");
	}

	/**
	 * 获取关于短信会话列表及聊天页面显示的消息内容字符串
	 * @param obj SessionData或MsgData对象
	 * @return
	 */
	public static String getMsgAttachmentType(Object obj){
		int type;
		String body;
		// Tries SessionData first and falls back to MsgData on ClassCastException; any other type
		// yields an empty string. Null is not caught: the first cast passes and the field read
		// throws NullPointerException.
		try{
			type = ((SessionData)obj).extensionType;
			body = ((SessionData)obj).body;
		}catch (ClassCastException e) {
			try{
				type = ((MsgData)obj).extensionType;
				body = ((MsgData)obj).body;
			}catch (Exception e1) {
				return "";
			}
		}
		// Only image messages get the placeholder text; every other type returns the body as
		// stored.
		switch (type) {
			case MsgData.EXTENSION_TYPE_IMG:
				body = "[图片消息]";
				break;
		}
		return body;
	}

	/**
	 * 设置跳转到聊天页面的Intent对象
	 * @param currentModule 当前模块
	 * @param intent Intent对象
	 * @param data SessionData对象
	 * @param containSessionId 是否包含会话id
	 */
	public synchronized static void setToChatIntent(int currentModule, Intent intent, SessionData data, boolean containSessionId){

			intent.putExtra("currentTab", currentModule);
			intent.putExtra("roleFlag", data.getRoleFlag());
		// The session id extra is added only on request, so it is absent otherwise.
		if(containSessionId){
			intent.putExtra("sessionId", data.id);
		}
		int from = 6;
		intent.putExtra("from", from);
	}

	/**
	 * Reads the recordName counter (1 when unset), stores counter + 1 with a synchronous commit,
	 * and returns the current milliseconds followed by the old counter, so a time of 1000 and a
	 * counter of 5 give "10005". recordName, photoName and scrawName are separate counters in the
	 * same preferences file.
	 */
	public static String getRecordFileName(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEDIAFILENAME, 0);
		long name = sharedPreferences.getLong("recordName", 1);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("recordName", name + 1);
		editor.commit();
		return String.valueOf(System.currentTimeMillis()) + name;
	}
	public static String getImgFileName(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEDIAFILENAME, 0);
		long name = sharedPreferences.getLong("photoName", 1);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("photoName", name + 1);
		editor.commit();
		return String.valueOf(System.currentTimeMillis()) + name;
	}
	/**
	 * Preferences file shared by the file-name counters and the scrawl colors; mode 0 is
	 * MODE_PRIVATE.
	 */
	private static final String MEDIAFILENAME = "mediaFileName";
	/**
	 * Returns null when either screen dimension is 0. Screens up to 240 wide use caps of 120
	 * (msgType 1) and 100, and wider screens use 240 and 220; for example, width 480, msgType 1
	 * and a 300-pixel bitmap give width 240.
	 */
	public static ImageSize getImgSize(int screenWidth, int screenHeight, int scaleType, int msgType ,Bitmap bitmap) {
		Log.v(TAG, "手机屏幕宽:" + screenWidth);
		Log.v(TAG, "手机屏幕高:" + screenHeight);
		ImageSize imageSize = null;
		if(screenHeight == 0 || screenWidth == 0) {

		}else {
			imageSize = new ImageSize();
			if(screenWidth <= 240) {
				setImageSize(120, 100, msgType, bitmap, imageSize);
			}else {
				setImageSize(240, 220, msgType, bitmap, imageSize);
			}
			Log.v(TAG, "imageSize.width=" + imageSize.width);
			Log.v(TAG, "imageSize.height=" + imageSize.height);
		}
		return imageSize;
	}
	/**
	 * msgType 1 picks sendMax and any other value picks receiveMax. The width becomes that cap
	 * only when the bitmap is wider, otherwise -2, and the height is always -2. bitmap and
	 * imageSize must be non-null.
	 */
	public static void setImageSize(int sendMax, int receiveMax, int msgType ,Bitmap bitmap, ImageSize imageSize){
		if(msgType == 1) {
			if(bitmap.getWidth() > sendMax) {
				imageSize.width = sendMax;
			}else {
				imageSize.width = -2;
			}
		}else {
			if(bitmap.getWidth() > receiveMax) {
				imageSize.width = receiveMax;
			}else {
				imageSize.width = -2;
			}
		}
		imageSize.height = -2;
	}
	public static String getScrawFileName(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEDIAFILENAME, 0);
		long name = sharedPreferences.getLong("scrawName", 1);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("scrawName", name + 1);
		editor.commit();
		// Same numbering scheme as getRecordFileName, with ".jpg" appended.
		return String.valueOf(System.currentTimeMillis()) + name + ".jpg";
	}

	public static void setScrawColor(Context context, int resourceId){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEDIAFILENAME, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Writes the key scrawColor, which getScrawColorValue does not read; that method reads
		// scrawColorValue.
		editor.putInt("scrawColor", resourceId);
		editor.commit();
	}
	public static int getScrawColorValue(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEDIAFILENAME, 0);
		// Returns Color.BLACK until setScrawColorValue has stored a color.
		return sharedPreferences.getInt("scrawColorValue", Color.BLACK);
	}
	public static void setScrawColorValue(Context context, int color){
		SharedPreferences sharedPreferences = context.getSharedPreferences(MEDIAFILENAME, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("scrawColorValue", color);
		editor.commit();
	}
	public static String getPath(Activity activity, Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		ContentResolver cr = activity.getContentResolver();
		// The uri must give a non-null cursor with at least one row holding the DATA column;
		// otherwise a call below throws.
		Cursor cursor = cr.query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String imgPath = cursor.getString(column_index);
		cursor.close();
		return imgPath;
	}

	/**
	 * 直接打电话
	 * @param activity
	 * @param phone
	 */
	public static void call(Activity activity, String phone) {
		if(phone == null || "".equals(phone.trim())){
			return ;
		}
		// ACTION_CALL dials at once without a confirm screen and needs the CALL_PHONE permission;
		// blank numbers were already ignored above.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri
				.parse("tel://" + phone));
		activity.startActivity(intent);
	}

	/**
	 * 发送邮件
	 * @param activity
	 * @param accounts
	 */
	public static void sendEmail(Activity activity, String accounts) {
		Uri uri = Uri.parse("mailto:" + accounts);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		// Only a missing mail app is handled, by showing a toast; other failures propagate.
		try {
			activity.startActivity(it);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "您手机未安装发送邮件软件", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 电话存为联系人
	 * @param activity
	 * @param phone
	 */
	public static void phoneToContact(Activity activity, String phone){
		Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        it.setType("vnd.android.cursor.item/contact");
        it.putExtra("phone", phone);
        activity.startActivity(it);
	}

	/**
	 * 判定 成员变量Member是否不为空
	 * @param data
	 * @return boolean
	 */
	public static boolean isBinding(ChatMember data){
		// Delegates to Utility.isEmpty(Object), so null gives false; a non-null member counts as
		// bound unless that check finds it empty.
		return !Utility.isEmpty(data);
	}

	public static boolean isNumeric (String str){
		boolean flag = false;
		if(!Utility.isEmpty(str)){
			// Only the text before the first '@' is tested, and it may be empty: "123@host" and
			// "123" give true, "12a" gives false. Blank input gives false through Utility.isEmpty,
			// which trims.
			String[] newstr = str.split("@");
			Pattern pattern = Pattern.compile("[0-9]*");
		    Matcher isNum = pattern.matcher(newstr[0]);
		    if( isNum.matches() ){
		        flag = true;
		    }
		}
		return flag;
	}

	public static SmsData getSmsData(long sessionId, String phoneNum, String text){
		return new SmsData(sessionId, phoneNum, text);
	}
}
