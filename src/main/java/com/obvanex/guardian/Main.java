/*
 * Drives an SMS-controlled alarm device from one list screen. Button taps send one-character
 * command texts to the stored device number. Replies reach mHandler through SmsManager listeners,
 * are merged into the shared static currentList, and are interpreted by processData according to
 * nStartPoint, the command still awaiting an answer. LoadData rebuilds the list by chaining a
 * background SMS query, the system MMS inbox and the app's own guardianDB table, sorting by date
 * before noticeUiHandler refreshes the adapter. RunThread shows a progress dialog and polls for
 * new records until a reply clears bThreadwait or its timeout passes, while image replies arrive
 * as MMS, are fetched over HTTP, parsed as PDUs and written back into the list and database.
 */
package com.obvanex.guardian;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.guardian.CrashManager.CrashHandler;
import com.obvanex.guardian.Transaction.TransactionSettings;
import com.obvanex.guardian.data.ChatMember;
import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.data.SessionData;
import com.obvanex.guardian.data.obvanexLink;
import com.obvanex.guardian.db.TRSms;
import com.obvanex.guardian.db.TRUser;
import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.pdu.EncodedStringValue;
import com.obvanex.guardian.pdu.GenericPdu;
import com.obvanex.guardian.pdu.HttpUtils;
import com.obvanex.guardian.pdu.MmsException;
import com.obvanex.guardian.pdu.MultimediaMessagePdu;
import com.obvanex.guardian.pdu.PduBody;
import com.obvanex.guardian.pdu.PduHeaders;
import com.obvanex.guardian.pdu.PduParser;
import com.obvanex.guardian.pdu.PduPart;
import com.obvanex.guardian.service.CoreService;
import com.obvanex.guardian.service.ObserverThread;
import com.obvanex.guardian.sms.SmsData;
import com.obvanex.guardian.sms.SmsListener;
import com.obvanex.guardian.sms.SmsManager;
import com.obvanex.guardian.sms.SmsMsg;
import com.obvanex.guardian.sms.SmsSingleSession;
import com.obvanex.guardian.sms.SmsStatusListener;
import com.obvanex.guardian.updata.SoftUpdataSession;
import com.obvanex.guardian.updata.SoftUpdateManager;
import com.obvanex.guardian.utils.SessionUtil;
import com.obvanex.guardian.utils.StringUtil;
import com.obvanex.guardian.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The activity is its own listener for the list, the buttons and gestures, so every click
 * registered in initView arrives in onClick and every list event in the item callbacks below.
 */
public class Main extends ListActivity 
implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener, 
AdapterView.OnItemLongClickListener, View.OnClickListener,
GestureDetector.OnGestureListener,View.OnTouchListener
{
	protected static final String TAG = "Main";
	
	/**
	 * Message codes for noticeUiHandler and mHandler. A value only has to be unique within the
	 * handler that switches on it, so NOTIFY_DATASET_READSMS_MESSAGE and SMSLIST_TO_CURRENT can
	 * both be 1.
	 */
	public static final int NOTIFY_DATASET_CHANGED = 0;//刷新列表
	
	public static final int NOTIFY_DATASET_READSMS_MESSAGE = 1;//读取一条短信记录
	public static final int NOTIFY_DATASET_READSMS = 2;//读取短信记录
	public static final int NOTIFY_DATASET_READMMS = 3;//读取彩信记录
	public static final int NOTIFY_DATASET_READMMS_MESSAGE = 4;//读取一条彩信记录
	
	/**
	 * Values stored in nStartPoint to mark which command's reply processData is waiting for. They
	 * are only compared with nStartPoint, so RETURN_CHEFANG sharing 5 with the message code
	 * RECEIVE_SMS never meets it in the same switch.
	 */
	public static final int RETURN_PWD = 0;
	public static final int RETURN_SET1 = 1;
	public static final int RETURN_SET2 = 2;
	public static final int RETURN_QUERY = 3;//查询信息
	public static final int RETURN_BUFANG = 4;//布防
	public static final int RETURN_CHEFANG = 5;//撤防
	public static final int RETURN_OPEN = 6;//开灯
	public static final int RETURN_CLOSE = 7;//关灯
	public static final int RETURN_GETNO1 = 8;//获取一号图像
	public static final int RETURN_GETNO2 = 9;//获取二号图像
	public static final int RETURN_GETPHONE = 10;// 返回本机号码进行匹配
	public static final int RECEIVE_SMS = 5;

	public static final int SEND_SMS_RETURN = 13;//检查短信返回

	public static final int FROM_NOTIFICATION = 6;//从status bar进入
	public static final int NOTIFY_LINK_READED = 14;//立即读取一条link
	
	public static final int LISTEN_DATABASE_INSERT_CHAT = 8;//对话表插入数据
	public static final int NOTIFY_SHOW_ERRORLAYOUT = 70;//显示错误提示
	public static final int LISTEN_DATABASE_DELETE_CHAT = 9;//数据删除监听

	/**
	 * Pairing step that follows RETURN_SET1 when a second client number is configured; its "OK"
	 * reply moves the exchange on to RETURN_SET2.
	 */
	public static final int RETURN_SET2_112233 = 21;//设置二号机密码
	
	/**
	 * Static handle to the most recently created instance, assigned in onCreate and handed out by
	 * getMainActivity.
	 */
	public static Main mMain;
	
	private static final int SMS_TAB = 1;
	protected static final int SMSLIST_TO_CURRENT = 1;//把短信加入到当前列表
	protected static final int ADDALL_SMS_TO_CURRENT = 11;//把所有短信加入到当前列表
	protected static final int REMOVE_CURRENT_BY_POSITION =10;//从当前列表中删除一项
	protected static final int RESEND_SMS_CHEFANG = 12;//短信没有回应次数太多后，重发撤防指令
	private static final int CONTEXT_MENU_DELETE = 5;//删除菜单
	
	protected static final int SET_LIST_LOCATION = 6;//定位到当前返回的视图位置,以便加载历史纪录


	/**
	 * Codes the update manager posts to mHandler after onCreate registers it. Only
	 * static_SoftUpdata_return has an effect: it finishes the activity.
	 */
	public static final int static_SoftUpdata_return = 34;

	public static final int static_SoftUpdata_Found = 35;
	public static final int static_SoftUpdata_Next = 36;
	
	public static final int static_SoftUpdata_NoFound = 37;

	
	/**
	 * Returns the image of the row at nPoint in the shared currentList. onItemClick sends that
	 * same position to PhotoView as the "path" extra, so the index only matches while the list is
	 * unchanged.
	 */
	public static Bitmap getMsgDataBitmap(int nPoint){
		return  currentList.get(nPoint).Mms_bm;
	}
	
	/**
	 * onCreate assigns this field directly rather than through setContext, so static helpers such
	 * as checkNet, closeWifi and ensureRouteToHost see the newest activity.
	 */
	private static Context context = null;
	
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Keeps the first non-null context and ignores later calls.
	 */
	public static void setContext(Context newContext){
		if( context == null){
			context = newContext;
		}
	}
	
	/**
	 * Device and client numbers, read from preferences in initView and replaced by
	 * onActivityResult. They are static so getServerPhone and the static helpers can read them
	 * without an instance.
	 */
	private static String ServerPhone;
	private static String clientPhone1;
	private static String clientPhone2;
	private static String GuardianName;
	
	/**
	 * Filled during the RETURN_GETPHONE step with the last 11 characters of the device's reply,
	 * then compared with clientPhone1.
	 */
	private static String strReturnMyPhone;
	private String helpInformation;
    private  String helpNum1;
    private  String helpNum2;
    /**
     * nStartPoint is -1 while no command is pending. nWaitingReturn counts commands sent since the
     * last reply. nShowLinkTime is the index of the banner link on screen, and nShowLinkCount is
     * the number of links being rotated.
     */
    public int npermissions;
    public int nStartPoint;
    public int nWaitingReturn;
    public int nShowLinkTime;
    public int nShowLinkCount;
    /**
     * Volatile so the banner rotation thread sees onDestroy setting it to false and leaves its
     * loop.
     */
    private volatile boolean bLinkRun = true;
    
    /**
     * Cached preferences, loaded in initView; checkPhone reloads it before reading the first
     * client number.
     */
    SharedPreferences spf;
	public static String getServerPhone() {
		return ServerPhone;
	}

	private ChatMember member;
	
	public ChatMember getMember() {
		return member;
	}

	private static final String[] ALL_THREADS_PROJECTION = {
		"_id", "date", "message_count", "recipient_ids",
		"snippet", "snippet_cs", "read", "error",
		"has_attachment"
	};
	
	private LinearLayout topLayout;//隐藏的工具条
	private ListView mListView;
	/**
	 * Adapter bound in initView to the same currentList instance, so every change to that list
	 * needs a NOTIFY_DATASET_CHANGED on the main thread before the rows update.
	 */
	private MessageListAdapter mAdapter;
	
	//用于在对话表获取数据
	public static List<MsgData> currentList = new ArrayList<MsgData>();//当前显示列表，会随着加载而增加
	/**
	 * Staging list that LoadData clears, then fills from smsList, the MMS inbox and guardianDB
	 * before QueryLocalSmsDB sorts it and copies it into currentList.
	 */
	public static List<MsgData> loadDatasList = new ArrayList<MsgData>();//用于加载时使用的
	/**
	 * Largest number of SMS records fetched in one query; ObtainSmsRecord adds a list header when
	 * the session holds more.
	 */
	private static int LIMIT_COUNT = 200; 
	/**
	 * When true, arm, disarm and light commands go to every device in LocalUserList instead of
	 * only ServerPhone. setGuardianNameView refreshes it from preferences.
	 */
	private static boolean isuserall = false;
	
    public Handler getNoticeUiHandler() {
		return noticeUiHandler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public static Main getMainActivity() {
		return mMain;
	}

	/*
	 * handler定义*/
	Handler noticeUiHandler = new Handler() {

		// Runs on the main thread, so background threads such as the ones in sendSmsMessage and
		// RunLinkAboutTime post here instead of touching views or the adapter themselves.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {

			case NOTIFY_LINK_READED:
				ShowLinkView();
				break;
			case NOTIFY_SHOW_ERRORLAYOUT:
				layout_Error.setVisibility(View.VISIBLE);
				break;
			case NOTIFY_DATASET_CHANGED://刷新列表
				if (mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}else{
					Log.v(TAG, "mAdapter is null currentList size="+currentList.size());
				}
				break;
			case NOTIFY_DATASET_READSMS_MESSAGE://把短信加入到当前列表
			{
				// A non-zero arg1 clears the list first. arg2 == 1 appends only msg.obj; any other
				// value copies all of smsList. sendSmsMessage posts arg1 0 and arg2 1 to append
				// one sent message.
				if (msg.arg1 != 0){//删除已经有的数据
					currentList.clear();
				}
				if(msg.arg2 == 1){//只加一条
					if (msg.obj == null){
						break;
					}
					currentList.add((MsgData)msg.obj);
				}else{
					currentList.addAll(smsList);
				}
				noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);	
			}
			break;
			
			case ADDALL_SMS_TO_CURRENT:
				currentList.clear();
				currentList.addAll(smsList);
				noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
				break;
			case REMOVE_CURRENT_BY_POSITION:
				// Out-of-range positions are ignored. No refresh is posted, so the sender has to
				// follow with NOTIFY_DATASET_CHANGED.
				if((msg.arg1>=0)&&(msg.arg1<currentList.size()))
					currentList.remove(msg.arg1);
				break;		
			case SET_LIST_LOCATION:
				if(mListView != null){
					// Only positive positions move the list; 0 leaves the scroll where it is.
					if(msg.arg1>0){
						mListView.setSelection(msg.arg1);
					}
				}
				break;
			case LOCATE_BOTTOM:
				if(mListView != null){
					Log.v(TAG, "定位到最后一条");
					if (mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					// Refreshes before selecting so getCount reflects the new rows and the last
					// one is shown.
					mListView.setSelection(mListView.getCount()-1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Also runs on the main thread. It receives message codes from SmsListener, RunThread, the
	 * update manager and the banner loader.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NOTIFY_DATASET_READSMS_MESSAGE:
					SmsMsg ReceiverSmsMessage = (SmsMsg) msg.obj;
					Log.v(TAG, "Read no client sms date = "+ ReceiverSmsMessage.body);

					break;
					
				case RECEIVE_SMS: {
					// The Long in msg.obj is the SMS session that got the new message. Without a
					// member, a device number or a valid session there is nothing to match, so the
					// message is dropped.
					long sessionId = ((Long)msg.obj).longValue();
					Log.v(TAG, "sessionId=" + sessionId + "收到一条短信消息");
					if (member == null || Utility.isEmpty(ServerPhone) || sessionId <= 0){
						return;
					}
					SmsSingleSession sessionData = (SmsSingleSession) SmsManager.getInstance().querySessionById(sessionId);
					if(sessionData == null){
						return;
					}
					// Raised before any filtering so RunThread's comparison of the store count
					// with smsRecordCount does not report this same message again as new.
					smsRecordCount++;
					SmsData smsData = new SmsData();
					smsData.body = sessionData.body;
					smsData.date = sessionData.date;
					// The sender is taken from the first phone number of the session's contact.
					smsData.account = sessionData.contact.phone.get(0).number;
					smsData.type = MsgData.TYPE_RECEIVE;
				    Log.v(TAG, "body="+smsData.body);
				    // A message with the same timestamp as the last one handled is treated as a
				    // repeat. processData updates mReadsmsdate for the same purpose.
				    if(mReadsmsdate==smsData.date){
	                    Log.v(TAG, "收到短信 时间重复,不处理");
				    	return;
				    }else {
				    	mReadsmsdate=smsData.date;
				    	 Log.v(TAG, "account="+smsData.account);
				    	 // A suffix match lets a sender in prefixed form, such as a country code
				    	 // followed by the stored number, match the plain number in ServerPhone.
				    	 if(smsData.account.endsWith(ServerPhone))
				    	 {
				    		 Log.v(TAG, "收到短信从设备来 Phone = " + smsData.account);
				    		boolean bReReceiver = false;
				    		if(currentList.size()>0)
				    		{
				    			// Scans from the newest row for a body ending with the incoming
				    			// body. The time gap is whole seconds from integer division: 1999
				    			// ms gives 1 and is treated as a duplicate, while 2000 ms gives 2
				    			// and is shown.
				    			for(int i=currentList.size()-1;i>=0;i--){
				    				if(currentList.get(i).body.endsWith(smsData.body)){
				    					long nTimeSpace = (smsData.date-currentList.get(i).date)/1000;
				    					Log.v(TAG, "收到短信从设备来 date = " +currentList.get(i).date + " data.date = " + smsData.date );
				    					if(nTimeSpace < 2){//时间差小于两秒，则不显示,表明是重复的
				    						Log.v(TAG, "收到短信 时间重复 时间小于2 秒");
				    						bReReceiver = true;
				    						break;
				    					}
				    				}
				    			}
				    		}
				    		if(!bReReceiver){
				    			//刷新列表
				    			currentList.add(smsData);
				    			// The session is marked read. processData gets isSave false
				    			// because the message already lives in the system SMS store.
				    			SmsManager.getInstance().updateSmsRead(sessionId, MsgData.READ_READED);
				    			 Log.v(TAG, "processData data.body = "+ smsData.body);
								noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
				    			processData(smsData, false);
				    		}
				    	 }else{
				    		 Log.v(TAG, "收到短信 非设备Phone = " + smsData.account);
				    	 }
				    }
				   }
				break;
				case NOTIFY_DATASET_READSMS:
					// Unlike RECEIVE_SMS, the message object is used as it is and stored in both
					// currentList and smsList. processData is called with isSave true, so a copy
					// also goes into guardianDB.
					SmsMsg ReceiverSms = (SmsMsg) msg.obj;
					Log.v(TAG, "Read sms date = "+ ReceiverSms.body);
					boolean bReReceiversms = false;
					long nTimeSpace;
					if(ReceiverSms.account.endsWith(ServerPhone)){
						Log.v(TAG, "Read sms account = "+ ReceiverSms.account);
						Log.v(TAG, "Read sms currentList.size = "+ currentList.size());
						if(currentList.size() > 0){
			    			for(int i=currentList.size()-1;i>=0;i--){
			    				if(currentList.get(i).body.endsWith(ReceiverSms.body)){
			    					 nTimeSpace = (ReceiverSms.date-currentList.get(i).date)/1000;
			    					Log.v(TAG, "Read sms currentList date = " +currentList.get(i).date + " ReceiverSms.date = " + ReceiverSms.date );
			    					if(nTimeSpace < 2){//时间差小于两秒，则不显示,表明是重复的
			    						Log.v(TAG, "收到短信 时间重复 时间小于2 秒");
			    						bReReceiversms = true;
					    				break;
			    					}
			    				}
			    			}
			    		}
						if(!bReReceiversms){
		    				currentList.add(ReceiverSms);
		    				smsList.add(ReceiverSms);//服务器返回的短信
			    			noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
			    			processData(ReceiverSms, true);		
						}
					}
					
					break;
					
				case NOTIFY_DATASET_READMMS://彩信返回
					// An MMS from the device counts as a reply: the unanswered-command counter
					// resets, clearing bThreadwait ends RunThread's loop, and the progress dialog
					// closes.
					SmsMsg Receivermms = (SmsMsg) msg.obj;
					
					if(Receivermms.account.endsWith(ServerPhone)){
						nWaitingReturn = 0;
						bThreadwait = false;
						stopProgressDialog();
						
						currentList.add(Receivermms);
				    	noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
				    	
			    		Log.v(TAG, "这埤处理是手机拨号撤防");
				    	// The image is kept in guardianDB with state 1. The returned row id and
				    	// from = 2 let the context-menu delete remove that local row later.
				    	TRSms tRSms = new TRSms();
					    long now = System.currentTimeMillis();  
					    String MMSDate = now+"";
					    tRSms.setMMSDate(MMSDate);
					    tRSms.setMMSGuardianBody(Receivermms.body);
					    tRSms.setMMSGuardianPhone(Receivermms.account);
					    tRSms.setMMSBitmap(Receivermms.Mms_bm);
					    tRSms.setMMSGuardianType(Receivermms.extensionType);
					    tRSms.setMMSState(1);//收到的设置为已下载
					    Receivermms.id = saveLocalDB(tRSms);
					    Receivermms.from = 2;
					}
				break;
				case LISTEN_DATABASE_INSERT_CHAT:
				{
					Log.v(TAG, "监听到数据库新增---消息 chatDataId= ");
					// Re-reads the session so the newest record can go through processData, then
					// clears and reloads the whole list. smsList has to be non-empty after the
					// query for get(size-1) to succeed.
					querySmsMessage();
					SmsData tempData = (SmsData) smsList.get(smsList.size()-1);
					processData(tempData, false);

					currentList.clear();
					LoadData();
				}
				break;
				case LISTEN_DATABASE_DELETE_CHAT:
					// Only smsList loses the record; currentList keeps the row until the next
					// reload.
					long chatDataId =  (Long)msg.obj;
					if(chatDataId>0){
						Log.v(TAG,"监听到数据库新增---删除  chatDataId="+chatDataId);
						delFromListById(SMS_TAB, chatDataId);
					}
					break;
				case RESEND_SMS_CHEFANG:
				{
					// nStartPoint is set first so sendSmsMessage skips its unanswered-command
					// check for this resend. In broadcast mode every stored device gets the disarm
					// command "6" with session 0.
					nStartPoint = RETURN_CHEFANG;
					MsgData tempData = getSmsData(member.smsSessionId, ServerPhone,"6");
					if(isuserall){
						for(int i=0;i<LocalUserList.size();i++){
							tempData = getSmsData(0, LocalUserList.get(i).getGuardianServerNum(),"6");
							sendSmsMessage(tempData );
						}
					}else{
						sendSmsMessage(tempData );
						Log.v(TAG, "resend chefang to server! ");
					}
				}
				break;
				case NOTIFY_LINK_READED:
					// The rotation thread starts only when at least one link loaded, and the count
					// is fixed here for its wrap-around.
					if(LinkList.size() > 0){
						nShowLinkCount = LinkList.size();
						RunLinkAboutTime();
					}
					Log.v(TAG, "mHandler NOTIFY_LINK_READED LinkList.size() = " + LinkList.size());
					break;
				case static_SoftUpdata_return:
					Log.v("MainActivity", "find static_SoftUpdata_return case 34.");
					finish();
					break;
				case static_SoftUpdata_Next:
					Log.v("MainActivity", "find static_SoftUpdata_Next case 36.");
					break;
				case static_SoftUpdata_NoFound:
					Log.v("MainActivity", "find static_SoftUpdata_NoFound case 37.");	
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Timestamp of the last incoming SMS handled. RECEIVE_SMS and processData both compare against
	 * it to drop repeats.
	 */
	public long mReadsmsdate = 0;
	private SmsListener smsListener;
	private SmsStatusListener smsStatusListener;
	String SENT_SMS_ACTION = "SENT_SMS_ACTION"; 
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	/**
	 * MMS provider tables read by LoadInbox and getMmsImage.
	 */
	private final Uri CONTENT_URI = Uri.parse("content://mms/inbox");
	private final Uri CONTENT_URI_PART = Uri.parse("content://mms/part");
	/**
	 * Name of the SharedPreferences file that holds every setting used here.
	 */
	private static final String bravesoft = "bravesoft";
	private static final String preferapn = "content://telephony/carriers/preferapn";
	/**
	 * ObtainSmsRecord scrolls to this position when it is positive and to the last row otherwise.
	 */
	private int locateSmsPosition = 0;
	
	/**
	 * Number of records in the session at the last query. RunThread treats a larger count as a new
	 * reply.
	 */
	private int smsRecordCount = 0;
	/**
	 * smsList holds the session's messages from the system SMS store, LocalsmsList the rows read
	 * from guardianDB, LocalUserList the stored devices, and LinkList the banner images with their
	 * targets.
	 */
	private List<MsgData> smsList = new ArrayList<MsgData>();
	private List<MsgData> LocalsmsList = new ArrayList<MsgData>();
	private List<TRUser> LocalUserList = new ArrayList<TRUser>();
	private List<obvanexLink> LinkList = new ArrayList<obvanexLink>();
	/**
	 * Size of the last batch returned by querySmsMessage; addHeadView uses it as the scroll
	 * position.
	 */
	private int nextSmsListSize = LIMIT_COUNT;
		
	ImageButton btn_setUserinfo;
	ImageButton btn_bufang;
	ImageButton btn_chefang;//撤防
	ImageButton btn_open;//开灯
	ImageButton btn_close;//关灯
	ImageButton btn_query;//查询
	ImageButton btn_getNo1;//获取一号图像
	ImageButton btn_getNo2;//获取二号图像
	ImageButton btn_listen;
	ImageButton btn_downUpButton;//收缩或展开每个按钮
	ImageView iv_pic_link;
	TextView iv_mobile;
	/**
	 * True means the command toolbar is collapsed; see showButtonDownUp.
	 */
	boolean isButtondownUp;
	 private MediaPlayer mPlayer = null;
	 private GestureDetector detector;
	 
	 LinearLayout layout_Error;
	 
	private static final int LOCATE_BOTTOM = 55;
	
	//----------------数据库
	private guardianDB smsDb;//数据库

	/**
	 * Created on first use and set back to null on stop, so each wait gets a fresh dialog.
	 */
	private CustomProgressDialog customprogressDialog = null;
	private boolean batchDelete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        Log.v(TAG, "onCreate");
        // Must be set before checkNet, which reaches the system services through getContext.
        context = this;
		mMain = this;
		mReadsmsdate = 0;
		//接到消息，只要用户在前台都使之不再通知
		SessionUtil.setActive(true);
		
		Intent intent = getIntent();
		int nfrom = 0;
		// The "from" extra defaults to 1. A value of 2 means the screen was opened from the
		// notification, so the pending SMS notification is cleared.
		try {
			nfrom = intent.getIntExtra("from",1);
		}catch(Exception e){
			nfrom = 0;
			e.printStackTrace();
		}
		CrashHandler catchHandler = CrashHandler.getInstance();
        // Turns Wi-Fi off and asks for the mobile "mms" feature before anything is downloaded.
        checkNet();
        catchHandler.init(getApplicationContext());
        // Starts the banner link loader on its own thread.
        getNetLinkTest();
        if(nfrom==2){
			CoreService.showSmsNotifications(null, false);
		}
		
		// The database is opened and closed once before any query. Every helper below opens and
		// closes it around its own access.
		smsDb = new guardianDB(this);
		smsDb.OpenDB();
		smsDb.CloseDB();
		
		QueryLocalUserDB();
		
		// initView must run before the SmsStatusListener is built, because mAdapter is created
		// there.
		member = new ChatMember();
        nStartPoint = -1;
        nWaitingReturn = 0;
        nShowLinkTime = 0;
        nShowLinkCount = 0;
		initView();//在此完成一些其它必需的初始化工作
		smsListener = new SmsListener(mHandler);
		smsStatusListener = new SmsStatusListener(mAdapter,this);
		SmsManager.getInstance();
		SmsManager.getInstance().addReceiverSmsListener(smsListener);
		SmsManager.getInstance().addSmsDBListener(smsListener);
		new ObserverThread("observerThread").start();
		// LoadData looks the session up by phone, so it runs only once a device number is stored.
		if(!Utility.isEmpty(ServerPhone)){
			LoadData();
        }
		// The update manager reports its result through mHandler with codes 34 to 37.
		SoftUpdataSession.setMainHandler(mHandler);
		SoftUpdateManager.getInstance().Init(this, mHandler);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// 返回键与Home键弹出退出确认
		boolean nRet = true;
		// For back and home, super.onKeyDown is not called, so back does not close the screen by
		// itself. Only the confirm button of QuitActivity's dialog finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			this.showDialog(KeyEvent.KEYCODE_HOME);
			Log.v(TAG, "onKeyDown");
			QuitActivity();
			nRet = false;
		} else {
			nRet = super.onKeyDown(keyCode, msg);
		}
		return nRet;
	}
	/**
	 * Confirming clears the SessionUtil active flag, so incoming messages notify again, then
	 * finishes. Cancel leaves everything as it was.
	 */
	public void QuitActivity(){
	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	dialog.setTitle("提示");
	dialog.setMessage("您确定要退出吗?");
	dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {		
			SessionUtil.setActive(false);
			finish();
		}
	});

	dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {			
		}
	});
	
	dialog.create().setOwnerActivity(this);
	dialog.show();
	}
	
	/**
	 * Inserts one record and returns its new row id. Callers store that id in MsgData.id, which
	 * deleLocalDB and persistData's ModSMsGuardian later use to find the row.
	 */
	public long saveLocalDB(TRSms tRSms) {
		smsDb.OpenDB();
		long id = smsDb.AddSmsGuardian(tRSms);
		smsDb.CloseDB();
		return id;
	}
	/**
	 * Writes the current static settings to preferences and to SessionUtil. The permissions value
	 * is always written as 1.
	 */
	public void saveUser(int nSetting1) {
		SharedPreferences spf = getSharedPreferences(bravesoft, 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("server", ServerPhone);
		editor.putString("client1", clientPhone1);
		editor.putString("client2", clientPhone2);
		editor.putString("GuardianName", GuardianName);
		editor.putInt("permissions", 1);
		editor.putString("helpInformation", helpInformation);
		editor.putString("helpNum1", helpNum1);
		editor.putString("helpNum2", helpNum2);

		 editor.commit();
		SessionUtil.setHelpInformation(helpInformation);
		SessionUtil.sethelpNum1(helpNum1);
		SessionUtil.sethelpNum2(helpNum2);
	}
	
	
	
	public void deleLocalDB(Long nId) {
		smsDb.OpenDB();
		smsDb.DelSmsGuardian(nId.longValue());
		smsDb.CloseDB();
	}

	/**
	 * Reads every device row (empty filter) and maps columns 0 to 10 into a TRUser. Returns the
	 * first row whose ServerNum equals strPhone, or null when none does; the cursor is closed
	 * either way.
	 */
	public TRUser QueryLocalUserDB(String strPhone) {
		Log.v(TAG, "QueryLocalDB by phone = "+strPhone);
		smsDb.OpenDB();
		Cursor userCursor = smsDb.QueryGuardianUSer("");
		userCursor.moveToFirst();
		TRUser returnTrUser = null;
		while (!userCursor.isAfterLast()) {
			TRUser msgData = new TRUser();
			msgData.GuardianID = userCursor.getInt(0);
			msgData.ServerNum = userCursor.getString(1);			
			msgData.GuardianName = userCursor.getString(2);	
			msgData.Phone1 = userCursor.getString(3);	
			msgData.Phone2 = userCursor.getString(4);			
			msgData.isSetting = userCursor.getInt(5);
						
			msgData.permissions = userCursor.getInt(6);
			msgData.isSecondarySetting = userCursor.getInt(7);
		
			msgData.helpInformation= userCursor.getString(8);
			msgData.helpNum1= userCursor.getString(9);
			msgData.helpNum2= userCursor.getString(10);

			if(strPhone.equals(msgData.ServerNum)){
				returnTrUser = msgData;
				break;
			}
			userCursor.moveToNext();
		}
		if (!userCursor.isClosed())
			userCursor.close();

		smsDb.CloseDB();
		return returnTrUser;
	}
	
	
	
	/**
	 * Writes one fixed sample record. It also replaces smsDb with a new instance built on the
	 * static context, which later helpers then use.
	 */
	public void saveLocalDB() {
		TRSms tRSms = new TRSms();
	    long now = System.currentTimeMillis();  
	    String MMSDate = ""+now;
	    tRSms.setMMSDate(MMSDate);
	    tRSms.setMMSGuardianBody("123");
	    tRSms.setMMSGuardianPhone("13800000000");
	    tRSms.setMMSState(1);
	    tRSms.setMMSBitmap(null);
	    tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_MMS);
	    smsDb = new guardianDB(context);
	    smsDb.OpenDB();
	    smsDb.AddSmsGuardian(tRSms);
	    smsDb.CloseDB();
	}
	
	
	/**
	 * Last stage of the LoadData chain. isLoadData stays true while it runs so sendSmsMessage
	 * delays recording sent messages. Columns map as 0 id, 1 body, 2 date, 3 extension type, 4
	 * account, 6 direction.
	 */
	public void QueryLocalSmsDB() {
		isLoadData = true;
		Log.v(TAG, "QueryLocalSmsDB");
		smsDb.OpenDB();
		Cursor smsCursor = smsDb.QuerySmsGuardian("");
		smsCursor.moveToFirst();
		LocalsmsList.clear();
		while (!smsCursor.isAfterLast()) {
			SmsData msgData = new SmsData();
			msgData.account = smsCursor.getString(4);
			msgData.body = smsCursor.getString(1);
			msgData.id = smsCursor.getInt(0);
			msgData.from = 2;
			msgData.extensionType = smsCursor.getInt(3);
			msgData.type = smsCursor.getInt(6);

			// Dates are stored as strings of epoch milliseconds.
			msgData.date = Long.parseLong(smsCursor.getString(2));
			if( (msgData.extensionType == MsgData.EXTENSION_TYPE_MMS) || (msgData.extensionType == MsgData.EXTENSION_TYPE_IMG)){
				try {

					// Image rows decode their BITMAP_VALUES blob. If that throws, the row is
					// skipped; the moveToNext before continue is what moves the cursor on, since
					// without it the loop would keep reading the same row.
					int nPoint = smsCursor.getColumnIndex("BITMAP_VALUES");
					Log.v(TAG, "QueryLocalSmsDB nPoint = "+nPoint);
					byte[] in = smsCursor.getBlob(smsCursor.getColumnIndex("BITMAP_VALUES"));
					Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length); 
					msgData.Mms_bm = bmpout;
					
				}catch(Exception e){
					smsCursor.moveToNext();
					Log.e(TAG, "QueryLocalSmsDB find error  e = "+ e.getMessage());
					continue;
				}
			}
			
			// Rows for other devices stay out, using the same suffix match as incoming SMS.
			if(msgData.account.endsWith(ServerPhone))//过滤非当前设备短信
			{
				LocalsmsList.add(msgData);
			}
			smsCursor.moveToNext();
		}
		if (!smsCursor.isClosed()){
			
			smsCursor.close();
		}
		smsDb.CloseDB();
		if (LocalsmsList.size() > 0){
			loadDatasList.addAll(LocalsmsList);
		}
	
		Log.v(TAG, "QueryLocalDB end size = " + LocalsmsList.size());
		Log.v(TAG, "QueryLocalDB end currentList size = " + currentList.size());
		
		// Empty bodies are removed walking backwards so each removal does not shift indexes still
		// to be visited. The rest are then sorted oldest first by getdate.
		if (loadDatasList.size() > 0){
			int nLen = loadDatasList.size()-1;
			for(int i =nLen;i>=0;i--){
				Log.v(TAG, "i = "+i);
				if(StringUtil.isEmpty(loadDatasList.get(i).body))
				{
					loadDatasList.remove(i);
				}
			}
			Collections.sort(loadDatasList, new Comparator<MsgData>(){
				@Override
				public int compare(MsgData data1, MsgData data2) {
					return data1.getdate().compareTo(data2.getdate());
				}});
		}
		
		// Rows already in currentList, such as a message sent during the load, are appended after
		// the sorted block and the result becomes the new currentList. For example, 5 loaded rows
		// plus 1 existing row give 5 sorted rows followed by that 1.
		if(currentList.size() > 0){
			loadDatasList.addAll(currentList);
			currentList.clear();
			currentList.addAll(loadDatasList);
		}else{
			currentList.addAll(loadDatasList);
		}
		isLoadData = false;
		noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
		
	}
	
	/**
	 * Rebuilds LocalUserList from every device row. Broadcast commands and onActivityResult's
	 * setup check read this list.
	 */
	public void QueryLocalUserDB() {
		Log.v(TAG, "QueryLocalDB");
		smsDb.OpenDB();
		Cursor userCursor = smsDb.QueryGuardianUSer("");
		userCursor.moveToFirst();
		LocalUserList.clear();
		while (!userCursor.isAfterLast()) {
			TRUser msgData = new TRUser();
			msgData.GuardianID = userCursor.getInt(0);
			msgData.ServerNum = userCursor.getString(1);			
			msgData.GuardianName = userCursor.getString(2);		
			msgData.Phone1 = userCursor.getString(3);	
			msgData.Phone2 = userCursor.getString(4);			
			msgData.isSetting = userCursor.getInt(5);
			
			msgData.permissions = userCursor.getInt(6);
			msgData.isSecondarySetting = userCursor.getInt(7);
		
			msgData.helpInformation= userCursor.getString(8);
			msgData.helpNum1= userCursor.getString(9);
			msgData.helpNum2= userCursor.getString(10);
			
			LocalUserList.add(msgData);
			userCursor.moveToNext();
		}
		if (!userCursor.isClosed())
			userCursor.close();

		smsDb.CloseDB();
		Log.v(TAG, "QueryLocalDB end size = " + LocalUserList.size());
	}
	
	public void UpdataLocalUserDB(TRUser trUser) {
		smsDb.OpenDB();
		smsDb.UpdataGuardianUser(trUser);
		smsDb.CloseDB();
	}
	
	/**
	 * Every device reply passes through here. It plays the click, clears the unanswered-command
	 * counter, then checks the alarm, armed and disarmed suffixes before falling back to the reply
	 * expected by nStartPoint.
	 */
	public void processData(SmsMsg ReceiverSms,boolean isSave)
	{
		Log.v(TAG, "短信返回处理 nStartPoint = " + nStartPoint+"ReceiverSms.body ="+ReceiverSms.body);
		playVoice();

		nWaitingReturn = 0;
		TRSms tRSms = new TRSms();
	    long now = System.currentTimeMillis();  
	    String MMSDate = now+"";
	    tRSms.setMMSDate(MMSDate);
	    tRSms.setMMSGuardianBody(ReceiverSms.body);
	    tRSms.setMMSGuardianPhone(ReceiverSms.account);
	    tRSms.setMMSState(1);//收到的设置为已下载
	    tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_SMS);

	    // Only replies read through SmsListener are saved (isSave true). A timestamp equal to the
	    // last one handled is not stored twice.
	    if(isSave){
	    	if(mReadsmsdate==ReceiverSms.date){
                   Log.v(TAG, "收到短信 时间重复,不保存");
	    	}else{
	    		mReadsmsdate=ReceiverSms.date;
	    	    ReceiverSms.id = saveLocalDB(tRSms);
	    	    ReceiverSms.from = 2;
	    	}
	    	}
	    
	    // Emergency alarm: waits one second on the calling thread, which is the main thread when
	    // called from mHandler, closes the dialog, then sends the help text to each non-empty help
	    // number. Nothing is forwarded when helpInformation is empty.
	    if(ReceiverSms.body.endsWith("紧急报警")){
	    	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	stopProgressDialog();
	    	Toast.makeText(this, "紧急报警", Toast.LENGTH_LONG).show();
	    	if(!StringUtil.isEmpty(helpInformation))
	    	{
	    		if(!StringUtil.isEmpty(helpNum1))
	    		{
	    			MsgData tempData = getSmsData(member.smsSessionId, helpNum1,"紧急求助:"+helpInformation);
	    			sendSmsMessage(tempData );
	    		}
	    		if(!StringUtil.isEmpty(helpNum2))
	    		{
	    			MsgData tempData = getSmsData(member.smsSessionId, helpNum2,"紧急求助:"+helpInformation);
	    			sendSmsMessage(tempData );
	    		}
	    	}
	    }else if(ReceiverSms.body.endsWith("防区报警")){
	    	
	    	// Zone alarm forwards the help text with its own prefix but leaves any progress dialog
	    	// open.
	    	if(!StringUtil.isEmpty(helpInformation))
	    	{
	    		if(!StringUtil.isEmpty(helpNum1))
	    		{
	    			MsgData tempData = getSmsData(member.smsSessionId, helpNum1,"防区报警:"+helpInformation);
	    			sendSmsMessage(tempData );
	    		}
	    		if(!StringUtil.isEmpty(helpNum2))
	    		{
	    			MsgData tempData = getSmsData(member.smsSessionId, helpNum2,"防区报警:"+helpInformation);
	    			sendSmsMessage(tempData );
	    		}
	    	    	
	    	}
	    	 Log.v(TAG, "收到短信 防区报警 ");
	    }else if(ReceiverSms.body.endsWith("已撤防")){
	    	// An armed or disarmed reply ends the wait whatever nStartPoint holds, which covers
	    	// broadcast commands sent to several devices.
	    	bThreadwait = false;
	    	stopProgressDialog();
	    	Toast.makeText(this, "撤防成功", Toast.LENGTH_LONG).show();
	    	Log.v(TAG, "撤防成功");   	
	    }else if(ReceiverSms.body.endsWith("已布防")){
	    	bThreadwait = false;
	    	stopProgressDialog();
	    	Toast.makeText(this, "布防成功", Toast.LENGTH_LONG).show();
	    	Log.v(TAG, "布防成功");
	    }
	    else{
			// Pairing runs as a chain: RETURN_GETPHONE on a match becomes RETURN_PWD, whose "OK"
			// sends "1#"+clientPhone1 (RETURN_SET1). If clientPhone2 is set, the 112233 step
			// follows (RETURN_SET2_112233), then "2#"+clientPhone2 (RETURN_SET2). Each step
			// advances only on a body ending in "OK".
			switch (nStartPoint) {
			case RETURN_PWD:
				Log.v(TAG, "RETURN_PWD body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("OK")){
					String bodyString = "1#"+clientPhone1;
					nStartPoint = RETURN_SET1;
					MsgData tempData = getSmsData(member.smsSessionId, ServerPhone,bodyString);
					sendSmsMessage(tempData );
				}
				break;
			case RETURN_SET1:
				Log.v(TAG, "RETURN_SET1 body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("OK")){
					// With no second number, pairing ends here: the device row gets isSetting = 1
					// and the settings are saved. QueryLocalUserDB has to find a row for
					// ServerPhone for this to proceed.
					if(StringUtil.isEmpty(clientPhone2)){
						bThreadwait = false;
				    	stopProgressDialog();
						Toast.makeText(Main.this, "设置一号手机成功", Toast.LENGTH_LONG).show();
						
						TRUser trUser = QueryLocalUserDB(ServerPhone);
						Log.e(TAG, "RETURN_SET1 = "+ trUser.tostring());
						trUser.isSetting = 1;
						UpdataLocalUserDB(trUser);
						
						
						saveUser(1);
						Log.v(TAG, "RETURN_SET1 设置一号手机成功  ");
						
						
					}else{
						Log.v(TAG, "开始设置二号手机   ");
						String bodyString = "112233";
						nStartPoint = RETURN_SET2_112233;
						saveUser(1);
						
						MsgData tempData = getSmsData(member.smsSessionId, ServerPhone,bodyString);
						sendSmsMessage(tempData );
					}
				}
				break;
			case RETURN_SET2_112233:
				Log.v(TAG, "RETURN_SET2_112233 body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("OK")){
					String bodyString = "2#"+clientPhone2;
					nStartPoint = RETURN_SET2;
					MsgData tempData = getSmsData(member.smsSessionId, ServerPhone,bodyString);
					sendSmsMessage(tempData );
				}
				break;
			case RETURN_SET2:
				Log.v(TAG, "RETURN_SET2 body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("OK")){
					bThreadwait = false;
					stopProgressDialog();
					// The second number and isSecondarySetting = 1 are written back to the device
					// row for ServerPhone.
					TRUser trUser = QueryLocalUserDB(ServerPhone);
					trUser.Phone2 = clientPhone2;
					trUser.isSecondarySetting = 1;
					UpdataLocalUserDB(trUser);
					
					Toast.makeText(Main.this, "设置二号手机成功", Toast.LENGTH_LONG).show();
				}
				break;

			case RETURN_QUERY://信息查询返回            
				Log.v(TAG, "RETURN_QUERY body = "+ ReceiverSms.body);
	    		bThreadwait = false;
	    		tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_SMS);
				stopProgressDialog();
				
				String tempsString = ReceiverSms.body;
				
				
				Log.v(TAG,tempsString);
				// A status reply longer than 20 characters is split on the closing bracket, and
				// each piece is cut at the next opening bracket. For "【A】p1【B】p2【C】s【D】l【E】d",
				// pieces 1 to 5 give p1, p2, s, l and d, which become the no_1, no_2, signal,
				// light and defences extras.
				if(tempsString.length()>20){
					String[] str = tempsString.split("\\】");
					Intent intentQuery = new Intent();
					
			    	intentQuery.setClass(Main.this,ShowQueryInfoActivity.class);
			    	 String[] strsString = str[1].split("\\【");
			    	 intentQuery.putExtra("no_1", strsString[0]);
			    	 Log.v(TAG,"一号手机="+strsString[0]);
			    	 
			    	 strsString = str[2].split("\\【");
			    	 intentQuery.putExtra("no_2", strsString[0]);
			    	 Log.v(TAG,"二号手机="+strsString[0]);
			    	 
			    	 strsString = str[3].split("\\【");
			    	 intentQuery.putExtra("signal", strsString[0]);
			    	 Log.v(TAG,"信号"+strsString[0]);
			    	 
			    	 strsString = str[4].split("\\【");
			    	 intentQuery.putExtra("light", strsString[0]);
			    	 Log.v(TAG,"灯="+strsString[0]);
			    	 
			    	 strsString = str[5].split("\\【");
			    	 intentQuery.putExtra("defences", strsString[0]);
			    	 Log.v(TAG,"防区="+strsString[0]);
			    	 
			    	 startActivity(intentQuery);
				}
				break;
			case RETURN_BUFANG://布防
				Log.v(TAG, "RETURN_BUFANG body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("已布防")){
					stopProgressDialog();
					Toast.makeText(Main.this, "布防成功", Toast.LENGTH_LONG).show();
				}
				break;
			case RETURN_CHEFANG://撤防成功
				Log.v(TAG, "RETURN_CHEFANG body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("已撤防")){
					stopProgressDialog();
					Toast.makeText(Main.this, "撤防成功", Toast.LENGTH_LONG).show();
				}
				break;
			case RETURN_OPEN://开灯
				Log.v(TAG, "RETURN_OPEN body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("灯已开")){
					stopProgressDialog();
					Toast.makeText(Main.this, "开灯成功", Toast.LENGTH_LONG).show();
				}
				break;
			case RETURN_CLOSE://关灯
				Log.v(TAG, "RETURN_CLOSE body = "+ ReceiverSms.body);
				if(ReceiverSms.body.endsWith("灯已关")){
					stopProgressDialog();
					Toast.makeText(Main.this, "关灯成功", Toast.LENGTH_LONG).show();
				}
				break;
			case RETURN_GETNO1:
				Log.v(TAG, "RETURN_GETNO1 body = "+ ReceiverSms.body);
	    		// Image requests end the wait on any text reply; a picture that arrives as MMS is
	    		// handled by NOTIFY_DATASET_READMMS.
	    		bThreadwait = false;
	    		tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_IMG);
				stopProgressDialog();
					
				break;
			case RETURN_GETNO2:
				Log.v(TAG, "RETURN_GETNO2 body = "+ ReceiverSms.body);
	    		bThreadwait = false;
	    		tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_IMG);
				stopProgressDialog();
				break;
			case RETURN_GETPHONE:
				Log.v(TAG, "RETURN_GETPHONE body = "+ ReceiverSms.body);
				// Takes the last 11 characters of the reply as the sending phone's own number. A
				// 20-character body gives substring(9, 20).
				int length = ReceiverSms.body.length();
				strReturnMyPhone  = ReceiverSms.body.substring(length-11, length);
				Log.v(TAG, "return myphone = "+ strReturnMyPhone);
				// On a match the state moves to RETURN_PWD and the user confirms before "Continue"
				// restarts a 120-second wait and sends 112233. On a mismatch the wait stops with a
				// toast.
				if (clientPhone1.equals(strReturnMyPhone)) {
					nStartPoint = RETURN_PWD;
					bThreadwait = false;
					stopProgressDialog();
				new AlertDialog.Builder(context).setTitle("注意").setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("如果您不是第一次使用该设备,您需双击设备上的设定按钮,清空设备已绑定号码,然后点击继续.").setPositiveButton("继续", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {								

								RunThread(1);
								
								MsgData tempData = getSmsData(member.smsSessionId, ServerPhone,"112233");
								sendSmsMessage(tempData );
								
								
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								Log.v(TAG, "取消");

							}
						}).show();
				}else{
					bThreadwait = false;
					Toast.makeText(this, "本机号码与输入的不一致,请确认后再试!", Toast.LENGTH_LONG).show();
					stopProgressDialog();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {

		Log.v(TAG, "onDestroy");
		// Listeners are removed so SmsManager stops posting to this instance, and clearing
		// bLinkRun ends the banner thread after its current sleep.
		SmsManager.getInstance().removeReceiverSmsListener(smsListener);
		SmsManager.getInstance().removeSmsDBListener(smsListener);
		bLinkRun = false;
		super.onDestroy();
	}
	
	
	private void initView() {
		layout_Error = (LinearLayout)findViewById(R.id.layout_error);
		layout_Error.setVisibility(View.GONE);
		
		btn_setUserinfo = (ImageButton) findViewById(R.id.btn_setUserinfo);
		btn_setUserinfo.setOnClickListener(this);
		btn_bufang = (ImageButton) findViewById(R.id.btn_bufang);
		btn_bufang.setOnClickListener(this);
		btn_chefang = (ImageButton) findViewById(R.id.btn_chefang);
		btn_chefang.setOnClickListener(this);
		btn_open = (ImageButton) findViewById(R.id.btn_open);
		btn_open.setOnClickListener(this);
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		btn_query = (ImageButton) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);
		btn_getNo1 = (ImageButton) findViewById(R.id.btn_getNo1);
		btn_getNo1.setOnClickListener(this);
		btn_getNo2 = (ImageButton) findViewById(R.id.btn_getNo2);
		btn_getNo2.setOnClickListener(this);
		btn_listen = (ImageButton) findViewById(R.id.btn_listen);
		btn_listen.setOnClickListener(this);
		
		btn_downUpButton = (ImageButton) findViewById(R.id.btn_down_up);
		btn_downUpButton.setOnClickListener(this);
		topLayout = (LinearLayout) findViewById(R.id.layout_top);
		isButtondownUp = false;
		showButtonDownUp(isButtondownUp);
		// Receives this activity's gesture callbacks, which only log.
		detector = new GestureDetector(this);
		
		iv_mobile = (TextView) findViewById(R.id.iv_mobile);
		iv_pic_link =  (ImageView) findViewById(R.id.iv_pic_link);
		iv_pic_link.setOnClickListener(this);
		mListView = getListView();
		mListView.setOnScrollListener(this);
		mListView.setOnCreateContextMenuListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		// Blocking descendant focus lets row taps reach onItemClick even on rows that contain a
		// button.
		mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
	
		// Empty strings are the defaults for every number, and LoadData is skipped in onCreate
		// while ServerPhone is empty.
		spf = getSharedPreferences(bravesoft, 0);
		ServerPhone = spf.getString("server", "");
		clientPhone1 = spf.getString("client1","");		
		clientPhone2 = spf.getString("client2", "");
		GuardianName = spf.getString("GuardianName", "");
		npermissions = spf.getInt("permissions", 1);
		helpInformation = spf.getString("helpInformation", "");
		helpNum1 = spf.getString("helpNum1", "");
		helpNum2 = spf.getString("helpNum2", "");
		isuserall = spf.getBoolean("isuserall", false);
		// The list is cleared before the adapter wraps it, so a reopened screen does not show rows
		// left in the static list.
		currentList.clear();
		mAdapter = new MessageListAdapter(this, currentList);
		mListView.setAdapter(mAdapter);
		setGuardianNameView();

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Called only on a long-click. Long-click shows a title for the context menu.
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only adapter items get the delete entry; any other menu info ends the method without
		// adding it.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		menu.add(0, CONTEXT_MENU_DELETE, 4, "删除信息");
	}
	private boolean onContextItemDelete = false;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MsgData tempData = null;
		int position = 0;
		try {			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			AdapterView<?> parent = (AdapterView<?>) info.targetView.getParent();
			if (parent == null){
				return false;
			}
			tempData = (MsgData)parent.getItemAtPosition(info.position);
			position = info.position;
			// Header rows count in the adapter position, so they are subtracted to get the index
			// into currentList.
			position = position - mListView.getHeaderViewsCount();
		} catch (ClassCastException e1) {
			return false;
		}
		
		if (item.getItemId() == CONTEXT_MENU_DELETE) {
			Log.v(TAG, "执行删除操作 id = "+ tempData.id);
			Log.v(TAG, "执行删除操作 from = "+tempData.from);
			// Deletion follows where the row came from: from 1 means the system store (MMS through
			// the provider URI, SMS through SmsManager), and from 2 means the app's own guardianDB
			// row.
			if (tempData.from == 1 && tempData.extensionType == MsgData.EXTENSION_TYPE_MMS) {
				getContentResolver().delete(Uri.parse("content://mms/" + tempData.id), null, null);
			}else if (tempData.from == 1) {
				SmsManager.getInstance().delSmsById(tempData.id);
			}else if(tempData.from == 2){
				deleLocalDB(tempData.id);
			}
			currentList.remove(position);
			noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
		}
		return super.onContextItemSelected(item);
	}
	
	private void showButtonDownUp(boolean isShow){
		// true collapses the toolbar and shows the down arrow; false expands it and shows the up
		// arrow.
		if(isShow){//收起
			topLayout.setVisibility(View.GONE);
			btn_downUpButton.setBackgroundResource(R.drawable.btn_down);
		}else{
			topLayout.setVisibility(View.VISIBLE);//展开
			btn_downUpButton.setBackgroundResource(R.drawable.btn_up);
		}
	}
	
	private void LoadData(){
		// The session id for ServerPhone must be known before ObtainSmsRecord, which skips the SMS
		// query when it is not positive.
		member.smsSessionId = SmsManager.getInstance().querySessionByPhone(ServerPhone).id;
		Log.e(TAG, "LoadData ServerPhone = "+ServerPhone);
		Log.e(TAG, "LoadData smsSessionId = "+member.smsSessionId);
		
		loadDatasList.clear();
	
		ObtainSmsRecord();
	}
	
	/**
	 * Second stage of the LoadData chain, called on the main thread. It adds each inbox MMS whose
	 * sender contains ServerPhone to loadDatasList, then hands over to QueryLocalSmsDB.
	 */
	private void LoadInbox() 
	{
		if (!Utility.isEmpty(ServerPhone))
		{
			Cursor cursor = getContentResolver().query(CONTENT_URI, null,null, null, null);
			while(cursor.moveToNext()) 
			{
				SmsData tmp = new SmsData();
				tmp.extensionType = MsgData.EXTENSION_TYPE_MMS;//图片
		         // The provider stores seconds and list rows use milliseconds, so 5 becomes 5000.
		         tmp.date = cursor.getLong(cursor.getColumnIndex("date"))*1000;
		         
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				tmp.id = id;
				
				
				String subject = cursor.getString(cursor.getColumnIndex("sub"));
				tmp.body = subject;

				String selectionAdd = "msg_id=" + id;
				Uri uriAddr = Uri.parse("content://mms/" + id + "/addr");
				Cursor cAdd = this.getContentResolver().query(uriAddr, null,selectionAdd, null, null);
				if (cAdd.moveToFirst()) 
				{
					String number = cAdd.getString(cAdd.getColumnIndex("address"));
					tmp.account = number;
					// MMS from other senders are skipped, and the address cursor is closed before
					// continue because the closing code below is not reached on that path.
					if(number.indexOf(ServerPhone)<0)
					{
						Log.v(TAG, "number = "+number);
						if (cAdd != null)
						{
							cAdd.close();
						}
						continue;
					}
					tmp.type = MsgData.TYPE_RECEIVE;//接收
					tmp.from = 1;//来源
					
					String selectionPart = "mid=" + id;
					Cursor cPart = this.getContentResolver().query(CONTENT_URI_PART, null,selectionPart, null, null);
					String[] values = null;
					// Each part row is copied to strings. Index 3 is read as the content type and
					// index 0 as the part id, so when several image parts exist the last one sets
					// the bitmap.
					while (cPart.moveToNext()) 
					{

						String[] columns = cPart.getColumnNames();
						if (values == null) 
						{
							values = new String[columns.length];
						}
						for (int i = 0; i < cPart.getColumnCount(); i++) 
						{
							values[i] =cPart.getString(i);
						}
						
						if(values[3].equals("image/jpeg")||values[3].equals("image/bmp")||
								values[3].equals("image/gif")||values[3].equals("image/jpg")
								||values[3].equals("image/png"))
						{
							tmp.Mms_id = values[0];

							tmp.Mms_bm = getMmsImage(tmp.Mms_id);
						}
					}
					if (cPart != null) 
					{
						cPart.close();
					}
				}
				if (cAdd != null) 
				{
					cAdd.close();
				}
				// An MMS whose address query returned no rows is still added, without an account.
				loadDatasList.add(tmp);
			}

			if (cursor != null) 
			{
				cursor.close();
			}
			QueryLocalSmsDB();
			
			
	      }

	}
	
	/**
	 * Decodes the stored part through the provider. It returns null when the stream cannot be
	 * opened or decoded, and the stream is always closed in finally.
	 */
	private Bitmap getMmsImage(String _id)
	{
		Uri partURI = Uri.parse("content://mms/part/" + _id);
		InputStream is = null;
		Bitmap bm = null;
		try
		{

			is = this.getContentResolver().openInputStream(partURI);
			bm = BitmapFactory.decodeStream(is);

		}catch(IOException e)
		{
			e.printStackTrace();
			Log.v(TAG,"读取图片异常"+e.getMessage());
		}finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			} catch (IOException e)
			{
				Log.v(TAG,"读取图片异常"+e.getMessage());
			}
		}

		return bm;
	}

	
	/**
	 * True while QueryLocalSmsDB reads guardianDB. sendSmsMessage's delayed thread checks it.
	 */
	boolean isLoadData = false;
	private Thread obtainSmsRecordThread = null;
	
	/**
	 * The SMS query runs on a new thread and the rest of the chain runs on the main thread,
	 * because it touches mListView and the list. Starting it twice runs two chains over the same
	 * lists.
	 */
	private void ObtainSmsRecord() {
		obtainSmsRecordThread = new Thread() {
			@Override
			public void run() {
				if (member.smsSessionId > 0) {
					querySmsMessage();
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadDatasList.addAll(smsList);
				
						int nHeaderCount = mListView.getHeaderViewsCount();
				
						// A header is added only when the session holds more than LIMIT_COUNT
						// records and fewer were loaded. For example, 350 records with 200 loaded
						// give addHeadView(200).
						if ((smsRecordCount > 0) && (smsRecordCount > LIMIT_COUNT) 
								&& (smsList.size() < smsRecordCount)) {
							//一次加载得数目有限，可能不会加载完
							addHeadView(nextSmsListSize);
						}else{
							removeHeadView();
						}
						if(locateSmsPosition>0 ){
							mListView.setSelection(locateSmsPosition);
						}else{
							mListView.setSelection(mListView.getCount()-1);
							}
						LoadInbox();
					}
				});
			}
		};
		obtainSmsRecordThread.start();
	}
	
	private void addHeadView(int locatePosition) {
		// Nothing happens while a header is present. Otherwise the adapter is detached and
		// reattached, then the list jumps to locatePosition.
		synchronized (mListView) {
			if(mListView.getHeaderViewsCount()<=0){
				if(mListView.getAdapter()!=null){
					mListView.setAdapter(null);
				}
				mListView.setAdapter(mAdapter);
				mListView.setSelection(locatePosition);
			}
		}
		
	}
	private void removeHeadView() {
		synchronized (mListView) {
		}
	}
	
	/**
	 * Looks the session up only for a single chat with no id yet and a stored phone. Exceptions
	 * are logged and leave the id at 0.
	 */
	private void querySmsSessionId(boolean isSingle) {
		Log.d(TAG, "querySmsSessionId开始执行 phone = " + ServerPhone);
		if(isSingle && member.smsSessionId == 0 && !Utility.isEmpty(ServerPhone)){
			try {
				member.smsSessionId = SmsManager.getInstance().querySessionByPhone(ServerPhone).id;
				Log.d(TAG, "querySmsSessionId = " + member.smsSessionId);
			} catch (Exception e) {
				e.printStackTrace();
		}
		}
		Log.d(TAG, "querySmsSessionId执行over");
	}
	
	/*
	 * 查询短信记录的个数
	 * */
	public int queryRecordCount(){
		// Polled from RunThread's thread. The result is compared with smsRecordCount to spot a new
		// reply.
		return SmsManager.getInstance().querySmsCountBySessionId(member.smsSessionId);
	}
	
	/**
	 * Synchronized because ObtainSmsRecord's thread and mHandler on the main thread both call it.
	 * smsList is cleared first, so the offset is 0 and the first LIMIT_COUNT records SmsManager
	 * returns are loaded.
	 */
	private synchronized void querySmsMessage() {

		try {
			if (member.smsSessionId > 0) {
			smsList.clear();
			smsRecordCount = SmsManager.getInstance().querySmsCountBySessionId(member.smsSessionId);
			Log.v(TAG, "smsRecordCount="+smsRecordCount);
			List<MsgData> nextList = SmsManager.getInstance().querySmsBySessionId(member.smsSessionId, smsList.size(), LIMIT_COUNT);
			smsList.addAll(0,nextList);				
			this.nextSmsListSize = nextList.size();
			
			Log.v(TAG,"读取短信记录 smsList.size="+smsList.size());
			SessionData data = SmsManager.getInstance().querySessionById(member.smsSessionId);
			// Unread messages in the session are marked read and noticeSms is set on the member.
			if (data != null && data.unreadMessageCount > 0) {
				member.noticeSms = true;
				SmsManager.getInstance().updateSmsRead(member.smsSessionId, MsgData.READ_READED);//更新member.smsSessionId为已读
				Log.i(TAG,"notification ");
			}
			Log.v(TAG,"setSmsRecordBySessionId结束");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		
		switch(id){
		
		case R.id.action_about:
        	Intent intent = new Intent(this, aboutActivity.class);
        	startActivity(intent);
        	handled = true;
        	break;
        	
        case R.id.action_exit:
        	QuitActivity();break;
		}
		
		if(!handled)
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}
	
	/**
	 * 长按回调
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		Log.v(TAG, "onItemLongClick position = " + position + "&& id = " + id);
		// Returning false leaves the long press unconsumed, so the context menu registered in
		// initView still opens.
		return false;
	}
	/**
	 * 点击item的回调
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v(TAG, "onItemClick position = " + position + "&& id = " + id);
		// The position is used as a currentList index without subtracting header rows. Only MMS
		// and image rows open the photo viewer.
		if(currentList.get(position).extensionType == MsgData.EXTENSION_TYPE_MMS||currentList.get(position).extensionType == MsgData.EXTENSION_TYPE_IMG)
		{
			Log.v(TAG, "onItemClick 选中的是彩信 ");
		    String path = ""+position;
		    Intent intent = new Intent();
		    intent.setClass(this, PhotoView.class);
		    intent.putExtra("path",path);
		    startActivity(intent);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	 /**
	  * Row adapter over the list it was given. Every entry must be an SmsData, because getView
	  * casts to it.
	  */
	 public class MessageListAdapter extends BaseAdapter {
		 List<MsgData> list;
		 Main msgMain;
		 LayoutInflater layoutInflater;
		 private long previous = 0;
		 public MessageListAdapter(Main msgMain, List<MsgData> recentlyList) {
			 this.list = recentlyList;
			 this.msgMain = msgMain;
			 this.layoutInflater = LayoutInflater.from(msgMain);
		 }
		 
		@Override
		public int getCount() {
			return this.list.size();
		}
		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SmsData data = (SmsData) this.list.get(position);
			final int nViewPoint = position;
			// A fresh row is inflated each time because received and sent rows use different
			// layouts, so a recycled view could have the wrong one.
			convertView = null;
			if(data.type == MsgData.TYPE_RECEIVE) {
				convertView = layoutInflater.inflate(R.layout.receiver_msg_list_item, null);
			} else {
				convertView = layoutInflater.inflate(R.layout.send_msg_list_item, null);
			}
			
			TextView TVmsg_status_text = (TextView) convertView.findViewById(R.id.msg_text);
			
			TextView timeStamp = (TextView) convertView.findViewById(R.id.time_stamp);
			String datasString=getTimeStamp(data.extensionType , data.date);        
			timeStamp.setText(datasString);
			
			TVmsg_status_text.setText(data.body);
			// A sent body of exactly one character is shown with its command label instead of the
			// raw digit.
			if((data.type != MsgData.TYPE_RECEIVE)&&(data.body.length() == 1)){
				
				if(data.body.endsWith("0")){
					TVmsg_status_text.setText("查询当前状态(0)");
				}else if(data.body.endsWith("1")){
					TVmsg_status_text.setText("获取一号图像(1)");
				}else if(data.body.endsWith("2")){
					TVmsg_status_text.setText("获取二号图像(2)");
				}else if(data.body.endsWith("3")){
					TVmsg_status_text.setText("开灯(3)");
				}else if(data.body.endsWith("4")){
					TVmsg_status_text.setText("关灯(4)");
				}else if(data.body.endsWith("5")){
					TVmsg_status_text.setText("布防(5)");
				}else if(data.body.endsWith("6")){
					TVmsg_status_text.setText("撤防(6)");
				}else if(data.body.endsWith("7")){
					TVmsg_status_text.setText("帮助(7)");
				}
				
				
			}
			// Image rows show the bitmap and hide the text.
			if((data.extensionType == MsgData.EXTENSION_TYPE_MMS) || (data.extensionType == MsgData.EXTENSION_TYPE_IMG)){
				
				ImageView ivMsg_status = (ImageView) convertView.findViewById(R.id.msg_status_Image);
				ivMsg_status.setVisibility(View.VISIBLE);
				
				ivMsg_status.setImageBitmap(data.Mms_bm);
				
				TVmsg_status_text.setVisibility(View.GONE);
			}
			// Rows still waiting for their MMS show a download button. read 5 means downloading
			// and read 6 means failed; the body holds the content location passed to DownMMS.
			if (data.extensionType==MsgData.EXTENSION_TYPE_RECEIVEING) {
				final Button btn_down = (Button)convertView.findViewById(R.id.btn_mms_down);
				btn_down.setVisibility(View.VISIBLE);
				final String path = data.body;
				if (Main.currentList.get(nViewPoint).read==5){
					TVmsg_status_text.setVisibility(View.GONE);
					btn_down.setText("正在下载");
				}else if(Main.currentList.get(nViewPoint).read == 6)
				{
					TVmsg_status_text.setVisibility(View.GONE);
					btn_down.setText("下载失败");
				}
				btn_down.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// A click during a download is ignored, so one row never starts two
						// downloads.
						if(Main.currentList.get(nViewPoint).read == 5)
						{
							return;
						}else{
							Main.currentList.get(nViewPoint).read= 5;
							btn_down.setText("正在下载");
							Log.v(TAG,"Down MMSFile Path = "+path);
							
							 new Thread(new Runnable() {									                                                
					         @Override
					         public void run() 
					         {	
					        	 // On failure DownMMS has set read to 6, and the refresh shows the
					        	 // failure text. On success persistData posts its own refresh.
					        	 if(!DownMMS(path, nViewPoint))
					        	 { 
					        	 noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
					        	 }
					         }
					         }).start(); 
						}
						
					}
					
				});
			}
			
			return convertView;
		}
	}
	 /**
	  * Handles the settings screen's result code 1. backcode 2 or permissions 2 only save the
	  * settings and reload when the device number changed. Any other result checks the stored
	  * device row and may start the pairing exchange.
	  */
	 @Override
	 protected void onActivityResult(int requestCode,
				int resultCode, Intent data) {
		 	
			super.onActivityResult(requestCode, resultCode, data);
			 Log.v(TAG,"onActivityResult setuserinfo resultCode = "+resultCode);
			 // The old number is kept so a reload happens only when the device number actually
			 // changed.
			 final String oldserverphone = ServerPhone;
			 // LocalUserList is refreshed so the loop below sees the current device rows.
			 QueryLocalUserDB();
			if(resultCode == 1){
			Bundle bundle = data.getExtras();
			 ServerPhone = bundle.getString("phone");
			 clientPhone1 = bundle.getString("client1");
			 clientPhone2 = bundle.getString("client2");
			 GuardianName = bundle.getString("GuardianName");
			 npermissions = bundle.getInt("permissions");
			 int nbackcode = bundle.getInt("backcode");
			 
			 helpInformation = bundle.getString("helpInformation");
			 helpNum1 = bundle.getString("helpNum1");
			 helpNum2 = bundle.getString("helpNum2");
			 
			 setGuardianNameView();
			 Log.v(TAG,"GuardianName = "+ GuardianName);
			 member.phone = ServerPhone;
			 SessionUtil.setServerPhone(ServerPhone);
			 
			 if(nbackcode == 2){

				 Log.v(TAG,"保存返回  num=  "+ ServerPhone);
					SharedPreferences spf = getSharedPreferences(bravesoft, 0);
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("server", ServerPhone);
					editor.putString("client1", clientPhone1);			
					editor.putString("client2", clientPhone2);					
					editor.putString("GuardianName", GuardianName);
					editor.putInt("permissions", npermissions);
					editor.putString("helpInformation", helpInformation);
					editor.putString("helpNum1", helpNum1);
					editor.putString("helpNum2", helpNum2);
					 editor.commit();
					SessionUtil.setHelpInformation(helpInformation);
					SessionUtil.sethelpNum1(helpNum1);
					SessionUtil.sethelpNum2(helpNum2);
					if(oldserverphone.equals(ServerPhone)){
						Log.v(TAG,"号码相同不执行刷新列表");
					}else{
						 currentList.clear();
						 LoadData();
					}
			 }else if(npermissions == 2){
				 Log.v(TAG,"二号手机 num=  "+ ServerPhone);
					SharedPreferences spf = getSharedPreferences(bravesoft, 0);
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("server", ServerPhone);
					editor.putString("client1", clientPhone1);			
					editor.putString("client2", clientPhone2);					
					editor.putString("GuardianName", GuardianName);
					editor.putInt("permissions", npermissions);
					editor.putString("helpInformation", helpInformation);

					editor.putString("helpNum1", helpNum1);
					editor.putString("helpNum2", helpNum2);

					 editor.commit();
					SessionUtil.setHelpInformation(helpInformation);
					SessionUtil.sethelpNum1(helpNum1);
					SessionUtil.sethelpNum2(helpNum2);
					if(oldserverphone.equals(ServerPhone)){
						Log.v(TAG,"号码相同不执行刷新列表");
					}else{
						 currentList.clear();
						 LoadData();
					}
			 }else{
				 Log.v(TAG,"发送配置 nbackcode=  "+ nbackcode);
			
			
	        Log.v(TAG,"LocalUserList len ="+LocalUserList.size());
			 if(LocalUserList.size() > 0){
	    			for(int i=0;i<LocalUserList.size();i++){
	    				if(ServerPhone.equals(LocalUserList.get(i).ServerNum)){
	    					TRUser trUser = LocalUserList.get(i);
	    					// A device not yet paired (isSetting != 1) breaks out and goes to the
	    					// number checks below, which start pairing from RETURN_GETPHONE.
	    					if(trUser.isSetting  !=1 )
	    					{
	    						{
	    							Log.v(TAG,"return found isSetting != 1 num=  "+ ServerPhone);
	    							break;
	    						}
	    					}else{
	    						// An already paired device has its settings saved. If a second
	    						// number is present but isSecondarySetting is 0, only the
	    						// second-phone step runs and the method returns.
	    						SharedPreferences.Editor editor = spf.edit();
		    					editor.putString("server", ServerPhone);
		    					editor.putString("client1", clientPhone1);
		    					editor.putString("client2", clientPhone2);
		    					editor.putString("GuardianName", GuardianName);
		    					editor.putInt("permissions", npermissions);
		    					editor.putString("helpInformation",helpInformation);
								editor.putString("helpNum1", helpNum1);
								editor.putString("helpNum2", helpNum2);
								SessionUtil.setHelpInformation(helpInformation);
								SessionUtil.sethelpNum1(helpNum1);
								SessionUtil.sethelpNum2(helpNum2);
		    					 editor.commit();
		    					 
		    					 if(StringUtil.isEmpty(clientPhone2)){//二机空
		    					 }
		    					 else{//二机有值
		    						 if(trUser.isSecondarySetting == 0){
		    							 nStartPoint = RETURN_SET2_112233;
		    							 Log.v(TAG,"发现二机有值,且未设置  num=  "+clientPhone2);
		    							 SetSecondary();
		    							 return;
		    						 }else{
		    							 Log.v(TAG,"发现二机已设置  num=  "+clientPhone2);
		    						 }
		    						 
		    					 }
	    					}
	    				}
	    			}
	    		}
	    		
			 // Reached after the loop in every case except the early return, so a paired device
			 // whose second phone is done also repeats the number check below.
			 if(StringUtil.isEmpty(clientPhone1)){
	    			Toast.makeText(this, "输入的本机号码不能为空", Toast.LENGTH_LONG).show();
	    			}
	    			else if(clientPhone1.length()!=11)
	    			{
	    				Toast.makeText(this, "本机号码输入错误，请重试", Toast.LENGTH_LONG).show();
	    			}
	    			else
	    			{
						// The 120-second wait starts on the main thread. The 123123 message goes
						// out on a background thread that also waits 2 seconds before reloading
						// the list when the number changed.
						RunThread(1);
	           		    nStartPoint = RETURN_GETPHONE;
						currentList.clear();
						
	                    new Thread(new Runnable() {									                                                
	                         @Override
	                         public void run() 
	                         {
	                        	 SmsData  tempData = getSmsData(member.smsSessionId, ServerPhone,"123123");
		                         sendSmsMessage(tempData );
		                         
			                    	if(oldserverphone.equals(ServerPhone)){
			        					Log.v(TAG,"号码相同不执行刷新列表");
			        				}else{
			        					try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
			        					runOnUiThread(new Runnable() {
			        						@Override
			        						public void run() {
			        							LoadData();
			        						}
			        					});
			        				}
	                         }
	                    	 
	                    	 }).start(); 
	    				
	    				
	    			}

			 }
			 
			}
		}
	 
	 /**
	  * Starts the 120-second wait and sends 112233 off the main thread. After 2 seconds the list
	  * is cleared and reloaded on the main thread. nStartPoint must already be RETURN_SET2_112233
	  * so the "OK" reply continues the pairing.
	  */
	 public void SetSecondary(){

		RunThread(1);
        new Thread(new Runnable() {									                                                
             @Override
             public void run() 
             {
            	 SmsData  tempData = getSmsData(member.smsSessionId, ServerPhone,"112233");
                 sendSmsMessage(tempData );
                 
                 try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         currentList.clear();
                         LoadData();
                     }
                 });
                	
             }
             }).start(); 

	 }
	 
	@Override
	public void onClick(View v) {
		MsgData tempData;
		// Every button click plays the click sound first.
		playVoice();
		switch (v.getId()) {
		
		case R.id.btn_setUserinfo:
			Intent intent = new Intent(this,SetUserInfoActivity.class);
	    	startActivityForResult(intent, 1);
	    	Log.v(TAG,"onClick setUserinfo");
			break;
			
			
		case R.id.btn_bufang://布防
			// Device commands need valid numbers from checkPhone. nStartPoint is set before
			// sending so sendSmsMessage and processData know what is pending.
			if(!checkPhone()) return;
			nStartPoint = RETURN_BUFANG;
			// Broadcast mode sends the same command to every stored device with session 0, under
			// one 10-second wait.
			if(isuserall){
				RunThread(0);
				for(int i=0;i<LocalUserList.size();i++){
					tempData  = getSmsData(0, LocalUserList.get(i).getGuardianServerNum(),"5");
					sendSmsMessage(tempData );
				}
				return;
			}
			RunThread(0);
			 tempData  = getSmsData(member.smsSessionId, ServerPhone,"5");
			sendSmsMessage(tempData );
			Log.v(TAG,"onClick btn_bufang");
			break;
		case R.id.btn_chefang://撤防
			if(!checkPhone()) return;
			if(isuserall){
				for(int i=0;i<LocalUserList.size();i++){
					tempData  = getSmsData(0, LocalUserList.get(i).getGuardianServerNum(),"6");
					sendSmsMessage(tempData );
				}
				// Disarm uses RunThread(3), which resends the command if no new record appears;
				// the wait starts only after the sends.
				RunThread(3);
				return;
			}
			nStartPoint = RETURN_CHEFANG;
		    tempData  = getSmsData(member.smsSessionId, ServerPhone,"6");
			sendSmsMessage(tempData );
			Log.v(TAG,"onClick chefang");
			RunThread(3);
			break;
		case R.id.btn_open://开灯

			if(!checkPhone()) return;
			nStartPoint = RETURN_OPEN;
			
			if(isuserall){
				RunThread(0);
				for(int i=0;i<LocalUserList.size();i++){
					tempData  = getSmsData(0, LocalUserList.get(i).getGuardianServerNum(),"3");
					sendSmsMessage(tempData );
				}
				return;
			}
			
			RunThread(0);
			 tempData  = getSmsData(member.smsSessionId, ServerPhone,"3");
			sendSmsMessage(tempData );
			Log.v(TAG,"onClick btn_open");
		break;
		case R.id.btn_close://关灯

			if(!checkPhone()) return;
			nStartPoint = RETURN_CLOSE;
			if(isuserall){
				RunThread(0);
				for(int i=0;i<LocalUserList.size();i++){
					tempData  = getSmsData(0, LocalUserList.get(i).getGuardianServerNum(),"4");
					sendSmsMessage(tempData );
				}
				return;
			}
			RunThread(0);
			 tempData  = getSmsData(member.smsSessionId, ServerPhone,"4");
			sendSmsMessage(tempData );
			Log.v(TAG,"onClick btn_close");
		break;
		case R.id.btn_listen://监听，打电话

			if(StringUtil.isEmpty(ServerPhone))
					{
						Toast.makeText(this, "guardian 号码不能为空", Toast.LENGTH_LONG).show();
					}else
					{
						// Places a call to the device number.
						SessionUtil.call(mMain, ServerPhone);
					}
			break;
		case R.id.btn_getNo1://获取一号图像
			if(!checkPhone()) return;
			// Wi-Fi is turned off before an image request, as in checkNet, leaving mobile data for
			// the MMS download.
			closeWifi();
			nStartPoint = RETURN_GETNO1;
			RunThread(1);
			 tempData  = getSmsData(member.smsSessionId, ServerPhone,"1");
			sendSmsMessage(tempData );
			Log.v(TAG,"onClick btn_getNo1");
		break;
		case R.id.btn_getNo2://获取二号图像
			if(!checkPhone()) return;
			closeWifi();
			nStartPoint = RETURN_GETNO2;
			RunThread(1);
			 tempData  = getSmsData(member.smsSessionId, ServerPhone,"2");
			sendSmsMessage(tempData );
			Log.v(TAG,"onClick btn_getNo2");
		break;
		case R.id.btn_query://查询
			if(!checkPhone()) return;
			nStartPoint = RETURN_QUERY;
			RunThread(0);
			 tempData = getSmsData(member.smsSessionId, ServerPhone,"0");
			sendSmsMessage(tempData );	
			Log.v(TAG,"onClick btn_query");
		break;
		case R.id.btn_down_up://收缩或展开
			isButtondownUp = !isButtondownUp;
			showButtonDownUp(isButtondownUp);
			Log.v(TAG,"onClick btn_down_up");
		break;
		case R.id.iv_pic_link:
			Log.v(TAG,"nShowLinkTime = "+nShowLinkTime);
			// Opens the target of the banner currently shown, if that index exists.
			if(LinkList.size() > nShowLinkTime){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkList.get(nShowLinkTime).Link_addr)));
			}
			
		break;
		}

	}
	
	/**
	 * The device number must be exactly 11 characters. The first client number is read fresh from
	 * preferences into a local that hides the static field, so an edit not yet saved does not
	 * count.
	 */
	private boolean checkPhone(){
		boolean bReturn = false;
		spf = getSharedPreferences(bravesoft, 0);
		if(ServerPhone.length()<1){
			Toast.makeText(this, "Guardian号码不能为空", Toast.LENGTH_LONG).show();
		}else if(ServerPhone.length()!=11){
			Toast.makeText(this, "Guardian号码输入错误，请重新设置", Toast.LENGTH_LONG).show();
		}else {
			 String clientPhone1 = spf.getString("client1","");
			 if(clientPhone1.length()<1){
				 Toast.makeText(this, "一号手机号码不能为空", Toast.LENGTH_LONG).show();
			 }else if(clientPhone1.length()!=11){
				 Toast.makeText(this, "一号手机号码输入错误，请重新设置", Toast.LENGTH_LONG).show();
			 }else{
				 bReturn = true;
			 }
		}
		return bReturn;
	}
	
	/**
	 * Disarm and broadcast sends skip the counter. Otherwise checkWaiting shows the error layout
	 * once more than two commands are unanswered. The text is handed to SmsManager right away, and
	 * a thread records it afterwards.
	 */
	private void sendSmsMessage(MsgData tempData) {
		if (nStartPoint == RETURN_CHEFANG) {
			Log.v(TAG,"sendSmsMessage nStartPoint = RETURN_CHEFANG");
		} else if (isuserall) {
			Log.v(TAG,"sendSmsMessage send all");
		} else if (checkWaiting()) {
			noticeUiHandler.sendEmptyMessage(NOTIFY_SHOW_ERRORLAYOUT);
		}

		SmsManager.getInstance().sendSms((SmsMsg) tempData);
		new Thread() {
			@Override
			public void run() {
				// Waits 0.5 s, then up to 1 s and 2 s more while QueryLocalSmsDB runs. If loading
				// lasts the whole 3.5 s, the message is only saved to guardianDB, and the load's
				// merge will not show it.
				try {
					Thread.sleep(500);
					if (isLoadData) {
						Thread.sleep(1000);
						if (isLoadData) {
							Thread.sleep(2000);
							if (isLoadData) {
								TRSms tRSms = new TRSms();
								long now = System.currentTimeMillis();
								String MMSDate = "" + now;
								tRSms.setMMSDate(MMSDate);
								tRSms.setMMSGuardianBody(tempData.body);
								tRSms.setMMSGuardianPhone(tempData.account);
								tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_SMS);
								tRSms.setMMSState(2);
								saveLocalDB(tRSms);
								return;
							}
						}
					}
					// Only messages to exactly ServerPhone are added to the visible list;
					// broadcast copies for other devices are just saved.
					if (tempData.account.equals(ServerPhone)) 
					{
						noticeUiHandler.obtainMessage(NOTIFY_DATASET_READSMS_MESSAGE, 0, 1, tempData).sendToTarget();
					}
					Log.v(TAG,"sendSmsMessage data.body = " + tempData.body);
					noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);

					TRSms tRSms = new TRSms();
					long now = System.currentTimeMillis();
					String MMSDate = "" + now;
					tRSms.setMMSDate(MMSDate);
					tRSms.setMMSGuardianBody(tempData.body);
					tRSms.setMMSGuardianPhone(tempData.account);
					tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_SMS);
					// State 2 marks a sent record, compared with state 1 for received ones. The
					// returned id and from = 2 tie the row to its database entry.
					tRSms.setMMSState(2);
					tempData.id = saveLocalDB(tRSms);
					tempData.from = 2;
					Log.v(TAG,"sendSmsMessage phone = " + tempData.account + "&& body = " + tempData.body);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}
	
	public SmsData getSmsData(long sessionId, String account,String body){
		return new SmsData(sessionId, account, body);
	}
	
	/*
	 * 删除列表中的一条记录
	 * */
	private void delFromListById(int currentTab,long id) {
		
		// Removes the record from smsList only. currentTab is not read.
		if(id>0){
			List<MsgData> list = smsList ;
			int argLocation = findDataPositionFromListById(id, list);
			if (argLocation >= 0) {
				listRemove(argLocation, list);
				Log.v(TAG,"删除一条记录 id="+id);
			}
		}
		
	}
	
	
	/*
	 * 根据id找到listview里面对应的位置
	 * */
	private int findDataPositionFromListById(long id,List<MsgData> list) {
		
		// Linear scan that returns the first index whose id matches, or -1 for an empty list or no
		// match.
		synchronized(list) {
			if (!Utility.isEmpty(list)) {
				for (int i = 0; i < list.size(); i++) {
					MsgData data = list.get(i);
					if (data.id==id) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/*
	 * 从列表中删除一条记录
	 * */
	private void listRemove(final int location,List<MsgData> list) {
		
		// Both bounds are checked before locking, and the list is tested again inside the lock
		// before removing.
		if (location >= 0 && list!=null && location < list.size()) {
			synchronized (list) {
				if (!Utility.isEmpty(list)) {
					list.remove(location);
				}
			}
		}
	}
	
	
	
	/**
	 * First tries the proxied HttpClient download. If that returns null, it fetches directly
	 * without a proxy. Each part of a multimedia PDU is passed to persistData, and an MmsException
	 * stops the remaining parts. Returns true whenever bytes were obtained, even if no image was
	 * stored.
	 */
	public boolean DownMMS(String CONTENT_LOCATION,int nPoint) 
	{
		byte[]  retrieveConfData = download(CONTENT_LOCATION, false);//第一次取
		if(retrieveConfData != null)
		{
			Log.v(TAG,"retrieveConfData != null");
		}else{
			Log.v(TAG,"retrieveConfData == null");
			try {
				retrieveConfData = getPdunoproxy(CONTENT_LOCATION);//第二次取
			} catch (IOException e) {
				e.printStackTrace();
				currentList.get(nPoint).read = 6;
				return false;
			}
		}
		if (retrieveConfData != null) 
		{
			GenericPdu pdu = (new PduParser(retrieveConfData)).parse();
			PduHeaders header= pdu.getPduHeaders();
			
			Log.d(TAG, "ContentLocation:" + header.getContentLocation());
			Log.d(TAG, "From:" + pdu.getFrom());
			Log.d(TAG, "MessageType:" + header.getMessageType());
			if (pdu instanceof MultimediaMessagePdu)
			{
				PduBody body = ((MultimediaMessagePdu) pdu).getBody();
				if (body != null)
				{
					int partsNum = body.getPartsNum();
					Log.d(TAG, "body.getPartsNum():" + body.getPartsNum());
					for (int i = 0; i < partsNum; i++)
					{
						try {
							Log.d(TAG, "------------part:" + i
									+ "-------------");

							PduPart part = body.getPart(i);
							String CT = new String(part.getContentType());
							persistData(part,CT,nPoint);
						} catch (MmsException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}
			return true;
		}else{
			currentList.get(nPoint).read = 6;
			return false;
		} 

	}

	/**
	 * Asks for a mobile MMS route to the fixed proxy host before fetching through it. A failed
	 * route request throws IOException to the caller, while a failed fetch returns null.
	 */
	public byte[] getPdu(String url) throws IOException {
		Log.d(TAG, "getPdu url:" + url);
		byte[] retrieveConfData = null;
		TransactionSettings mTransactionSettings = new TransactionSettings(null, "10.0.0.172", 80);
		 ensureRouteToHost(url,mTransactionSettings);
		try {
			retrieveConfData = HttpUtils.httpConnection(
					context, -1L,
					url,
					null
					, HttpUtils.HTTP_GET_METHOD,
					true, "10.0.0.172", 80
					);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return retrieveConfData;
	}	
	
	/**
	 * Same fetch with the proxy flag false and no route request. DownMMS uses it as its fallback.
	 */
	public byte[] getPdunoproxy(String url) throws IOException {
		Log.d(TAG, "getPdu url:" + url);
		byte[] retrieveConfData = null;

		try {
			retrieveConfData = HttpUtils.httpConnection( 
					context, -1L,
					url,
					null
					, HttpUtils.HTTP_GET_METHOD,
					false, "10.0.0.172", 80
					);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return retrieveConfData;
	}	
	
	/**
	 * Proxy host and port come from preferences with built-in defaults, with a 20-second connect
	 * timeout. A non-200 status returns null.
	 */
	public byte[] download(String strUrl,boolean isproxy) {
		byte[] httpinr = null;
		String mmsProxy = getSharedPreferences(bravesoft, 0).getString("mmsProxy", "10.0.0.172");
		int mmsPort = getSharedPreferences(bravesoft, 0).getInt("mmsPort", 80);
		String HDR_VALUE_ACCEPT_LANGUAGE = "";
        try {			
	        	HttpHost proxy = new HttpHost(mmsProxy, mmsPort);
	        	HttpParams httpParams = new BasicHttpParams();
	        	httpParams.setParameter("http.route.default-proxy", proxy);

	          HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
	          HttpClient client = new DefaultHttpClient(httpParams);
	          HttpGet httpGet = new HttpGet(strUrl);

	          httpGet.addHeader("Accept" , "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
	          httpGet.addHeader("Accept-Language" , HDR_VALUE_ACCEPT_LANGUAGE);
	          httpGet.addHeader("user-agent" , "Mozilla/5.0(Linux;U;Android 2.1-update1;zh-cn;ZTE-C_N600/ZTE-C_N600V1.0.0B02;240*320;CTC/2.0)AppleWebkit/530.17(KHTML,like Gecko) Version/4.0 Mobile Safari/530.17");
	          HttpResponse response = client.execute(httpGet);
	    
	          StatusLine status= response.getStatusLine();
		 
		        if (status.getStatusCode() != 200)
		        {
		          Log.e(TAG, "HTTP error: "+status.getReasonPhrase()); 
		        }
		         else
		        	 {
		         HttpEntity entity = response.getEntity();
		         if (entity != null) 
		         { 
		        	 InputStream input=entity.getContent();
		        	 DataInputStream inputData=new DataInputStream(input);
		        	 
		        	  // The buffer is sized from Content-Length. When the length is unknown (-1),
		        	  // the allocation throws, the outer catch sets the result to null, and the
		        	  // caller falls back to the direct fetch.
		        	  httpinr=new byte[(int)entity.getContentLength()];
		        	 
		        	  try {
						inputData.readFully(httpinr);
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	  finally {
		        		 inputData.close();
		        		}

		          }
		       }

		} catch (Exception e) {
			e.printStackTrace();
			httpinr = null;
		}
		return httpinr;
	}
	/**
	 * Resolves either the proxy host or the URL's host and asks ConnectivityManager for a route
	 * over the mobile MMS network. An unknown host or a refused request throws IOException.
	 */
	private void ensureRouteToHost(String url,TransactionSettings settings) throws IOException {
		ConnectivityManager  mConnMgr 
		 = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		 int inetAddr;
		 if (settings.isProxySet()) {
		 String proxyAddr = settings.getProxyAddress();
Log.v("Transaction", "ensureRouteToHost proxyAddr = " + proxyAddr);
		 inetAddr = lookupHost(proxyAddr);
Log.v("Transaction", "ensureRouteToHost inetAddr = " + inetAddr);
		 if (inetAddr == -1) {
		 throw new IOException("Cannot establish route for " + url + ": Unknown host");
		 } else {
		 if (!mConnMgr.requestRouteToHost(
		 ConnectivityManager.TYPE_MOBILE_MMS, inetAddr)) {
		 throw new IOException("Cannot establish route to proxy " + inetAddr);
		 }
		 }
		} else {
		 Uri uri = Uri.parse(url);
		 inetAddr = lookupHost(uri.getHost());
		if (inetAddr == -1) {
		throw new IOException("Cannot establish route for " + url + ": Unknown host");
		} else {
		if (!mConnMgr.requestRouteToHost(
		ConnectivityManager.TYPE_MOBILE_MMS, inetAddr)) {
		throw new IOException("Cannot establish route to " + inetAddr + " for " + url);
		}
		}
		}
		}
	/**
	 * Packs the address bytes with the first byte lowest, the integer form requestRouteToHost
	 * takes. Bytes {1,2,3,4} give 0x04030201. Returns -1 when the name cannot be resolved.
	 */
	public static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
		inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
		return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();

		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
		| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
		}
    /**
     * Text and SMIL parts are only logged. Any other part is decoded as a bitmap into the row at
     * nPoint, which becomes an MMS row with read 1, and its guardianDB row, matched by id, is
     * updated with the image. It runs on the download thread and posts the refresh instead of
     * touching the adapter.
     */
    public void persistData(PduPart part, String type,int nPoint) throws MmsException 
    {
        Log.d(TAG, "ContentType:" + type);
        byte[] data = part.getData();

        if ("text/plain".equals(type)
                || "application/smil".equals(type)
                || "text/html".equals(type)) 
        {
            String partText = new EncodedStringValue(data).getString();
            Log.d(TAG, "Text:" + partText);
            
        } else 
        {
        	Log.v(TAG,"Bitmap");
        	Bitmap bmpout = BitmapFactory.decodeByteArray(data, 0 , data.length);
        	if(currentList.size()>0)
        	{
        		currentList.get(nPoint).Mms_bm= bmpout;
        		currentList.get(nPoint).extensionType= MsgData.EXTENSION_TYPE_MMS;
        		currentList.get(nPoint).read= 1;
        		
        			TRSms tRSms = new TRSms();
        		    String MMSDate = ""+currentList.get(nPoint).date;
        		    tRSms.setMMSGuardianID((int)currentList.get(nPoint).id);
        		    tRSms.setMMSDate(MMSDate);
        		    tRSms.setMMSGuardianBody(currentList.get(nPoint).body);
        		    tRSms.setMMSGuardianPhone(currentList.get(nPoint).account);
        		    tRSms.setMMSState(1);
        		    tRSms.setMMSGuardianType(MsgData.EXTENSION_TYPE_MMS);
        		    tRSms.setMMSBitmap(bmpout);//保存到database中

            smsDb.OpenDB();
		    smsDb.ModSMsGuardian(tRSms);
		    smsDb.CloseDB();
        	}
		    noticeUiHandler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
        }

       
    }
 public String getTimeStamp(Date date) {
       SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   

       String datasString=formatter.format(date);   
	   return datasString;
	  }
 /**
  * Formats epoch milliseconds the same way as the Date overload; ntype does not change the output.
  */
 public String getTimeStamp(int ntype,long date) {
	   Date  curDate = new Date(date);    
     SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
     String datasString=formatter.format(curDate);   
	  return datasString;
	 }
 
 /**
  * Counts one more unanswered command and reports true from the third onwards. processData and an
  * incoming MMS reset the count, so calls 1 and 2 return false and call 3 returns true.
  */
 public boolean checkWaiting(){
	 nWaitingReturn++;
	 if(nWaitingReturn>2) {
		 return true;
	 }else {
		 return false;
	 }
 }

		public void playVoice()
		  {  
		    Log.v(TAG,"playVoice ");  
		    // A new player is created for each click and releases itself when playback finishes.
		    mPlayer = MediaPlayer.create(context, R.raw.camera_click);  
		    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()  
		    {   
		      @Override  
		      public void onCompletion(MediaPlayer mp)  
		      {   
		        mp.release();
		      }
		    });  
		   mPlayer.start();



		  } 
		 
		/**
		 * Sets the static bThreadwait, shows the dialog and starts a thread that ticks once a
		 * second until a reply clears the flag or the tick count passes the timeout. Type 1 waits
		 * 120 s, type 3 waits 30 s and anything else 10 s, so type 0 stops at tick 11 and type 3
		 * at tick 31.
		 */
		public void RunThread(final int ntype){
					bThreadwait = true;
					startProgressDialog();
	                new Thread(new Runnable() {									                                                
	                     @Override
	                     public void run() 
	                     {
	                    	 int nTimeOutCount = 0;
	                    	 int nRecordCount = 0;
	                    	 //ntype = 1 超时 120 秒，ntype = 3 超时 30 秒，其余 10 秒
	                    	 //ntype = 0、3 时在固定秒数检查是否有新短信
	                    	 int nTimeOut = 10;
	                    	 if(ntype == 1){
	                    		 nTimeOut = 120;
	                    	 }else if(ntype == 3){
	                    		 nTimeOut = 30;
	                    	 }
	                    	 while (bThreadwait) {
	                    		 
								try {
									Thread.sleep(1000);
									nTimeOutCount++;
		                    	 // Type 0 compares the stored record count at ticks 5 and 10 and
		                    	 // posts LISTEN_DATABASE_INSERT_CHAT when it has grown.
		                    	 if(ntype == 0){
		                    		if((nTimeOutCount == 5)||(nTimeOutCount == 10 ) )
			                    	 {
			                    		 nRecordCount =queryRecordCount();
			                    		 Log.v(TAG,"nRecordCount = " + nRecordCount+"&&smsRecordCount = "+ smsRecordCount );
			                    		 if(nRecordCount > smsRecordCount)
			                    		 {
			                    			 
			                    			 mHandler.sendEmptyMessage(LISTEN_DATABASE_INSERT_CHAT);  
			                    		 }

			                    	 }

	                    		 }else if (ntype == 3){
	                    			 // Type 3 checks at ticks 6, 10 and 28. If nothing new arrived
	                    			 // at tick 6 or 10, the disarm command is resent through
	                    			 // RESEND_SMS_CHEFANG.
	                    			 if((nTimeOutCount == 6)||(nTimeOutCount == 10 )||(nTimeOutCount == 28 ))
			                    		{
			                    		 nRecordCount =queryRecordCount();
			                    		 Log.v(TAG,"nRecordCount = " + nRecordCount+"&&smsRecordCount = "+ smsRecordCount );
			                    		 if(nRecordCount > smsRecordCount)
			                    		 {
			                    			 
			                    			 mHandler.sendEmptyMessage(LISTEN_DATABASE_INSERT_CHAT);  
			                    		 }
									 else if((nTimeOutCount == 6)||(nTimeOutCount == 10 ))//retry
			                    			 {
												mHandler.sendEmptyMessage(RESEND_SMS_CHEFANG); 
			                    			 }
			                    		}
	                    			 }
	                    		 if(nTimeOutCount>nTimeOut)//如果超过时间返回超时提示
	                    		 {
	                    			 stopProgressDialog();
	                    			 showTimeout();
	                    			 bThreadwait = false;

		                    		 Log.v(TAG,"RunThread nTimeOutCount found time out ");
	                    		 }

								} catch (InterruptedException e) {
									e.printStackTrace();
								}                    	 
						}
					}

	                	 }).start(); 
		}
		

		/**
		 * Turns Wi-Fi off, then reads the APN name of the mobile network. When it does not match
		 * the expected WAP APN, it requests the mobile "mms" feature and checks again. Returns
		 * true when either check matches.
		 */
		public static boolean checkNet(){
			boolean nRet = false;
			WifiManager wifiManager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
	        if(wifiManager.isWifiEnabled()){ 
	        	wifiManager.setWifiEnabled(false);
	            Log.v(TAG, "Wifi is Close!"); 
	        }
			ConnectivityManager conManager =   (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			String currentAPN  = info.getExtraInfo();
			Log.v(TAG,"currentAPN = "+currentAPN);
			Log.v(TAG,"getTypeName = "+info.getTypeName());
			
			if(("cmwap").equals(currentAPN)){
				Log.v(TAG,"TYPE_MOBILE net is cmwap!");
				nRet = true;
			}else{//如果主要网络不是cmwap,转为辅助网络连接
				conManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "mms");  
				currentAPN  = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();
				
				if(("cmwap").equals(currentAPN)){
			        nRet = true;
					Log.v(TAG,"mms net is cmwap!");
				}
			}
			return nRet;
			}
		
		/**
		 * Writes the given carrier id as the preferred APN through the telephony provider.
		 */
		private static void setApn(Context context, String id) {
			Uri uri = Uri.parse(preferapn);
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("apn_id", id);
			resolver.update(uri, values, null, null);
		}

			/**
			 * Returns the id of the first current carrier row that has a non-empty proxy, or null
			 * when none does.
			 */
			private static String getWapApnId(Context context) {
			ContentResolver contentResolver = context.getContentResolver();
			final String[] projection = { "_id", "proxy" };
			Cursor cur = contentResolver.query(Uri.parse("content://telephony/carriers"),
			projection, "current = 1", null, null);
			if (cur != null && cur.moveToFirst()) {
			do {
			String id = cur.getString(0);
			String proxy = cur.getString(1);
			if (!TextUtils.isEmpty(proxy)) {
			return id;
			}
			} while (cur.moveToNext());
			}
			return null;
			}
			
		/**
		 * Static wait flag shared by RunThread's loop and every reply handler that clears it.
		 */
		public static boolean bThreadwait = false;

		 
		public static void closeWifi(){
			WifiManager wifiManager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
	        if(wifiManager.isWifiEnabled()){//如果wifi可用
	        	wifiManager.setWifiEnabled(false);//则设置为禁用
	            Log.v(TAG, "Wifi is Close!"); 
	        }
		}


		
		private void startProgressDialog(){
			
			// The dialog is built only when none exists; stopProgressDialog drops it, so the next
			// wait creates a new one.
			if (customprogressDialog == null){
				customprogressDialog = CustomProgressDialog.createDialog(this);
				
				customprogressDialog.setMessage("请稍候...");
			}
			customprogressDialog.show();
	
		}

		private void stopProgressDialog(){
			if (customprogressDialog != null){
				customprogressDialog.dismiss();
				customprogressDialog = null;
			}
		}
		
		private void showTimeout(){
		}
		
		/**
		 * Runs on the thread from getNetLinkTest. It builds one link with a fixed image and
		 * target, downloads the image, and adds the link even when the bitmap is null. The post to
		 * mHandler then starts the rotation.
		 */
		private void getNetLink1(){
			obvanexLink bLink = new obvanexLink();
			bLink.bm_addr = "http://www.vendor.example/upload/image/20140731/20140731154821_8858.jpg";
			bLink.Link_addr = "http://www.vendor.example/newshow.aspx?classid=93&id=589";
				 try {
					   Bitmap mBitmap = null;
		               byte[] data = getImage(bLink.bm_addr);
		               if(data!=null){
						 mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		               }else{
		            	   Toast.makeText(this, "Image error!", Toast.LENGTH_LONG).show();
		               }
				   if(mBitmap==null){
						Log.v(TAG,"Bitmap is null");
					}
					bLink.bm_Link = mBitmap;
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
				LinkList.add(bLink);
				mHandler.sendEmptyMessage(NOTIFY_LINK_READED);
		}
		
				//------联网下载图片
		private void getNetLink2(){
			
			 // Posts a form parameter and expects a reply of "image|target" pairs joined by "&".
			 // "a|b&c|d" gives two links. An empty reply falls back to the single default link.
			 String uriAPI = "http://www.vendor.example/ajax/GetPic.aspx";  
	         HttpPost httpRequest = new HttpPost(uriAPI);  
	         List<NameValuePair> params = new ArrayList<NameValuePair>(2);  
	         params.add(new BasicNameValuePair("usersparam","YOUR_CLIENT_ID"));  
	         try {  
	             httpRequest.setEntity(new UrlEncodedFormEntity(params));  
	             
	             HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	             if(httpResponse.getStatusLine().getStatusCode() == 200)  
	              {  
	                 String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.e(TAG,"strResult = "+strResult);
						if(StringUtil.isEmpty(strResult)){
							obvanexLink bLink = new obvanexLink();
							bLink.bm_addr = "http://www.vendor.example/upload/image/20140731/20140731154821_8858.jpg";
							bLink.Link_addr = "http://www.vendor.example/newshow.aspx?classid=93&id=589";
							 try {
								   Bitmap mBitmap = null;
					               byte[] data = getImage(bLink.bm_addr);
					               if(data!=null){
									 mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					               }else{
					            	   Toast.makeText(this, "Image error!", Toast.LENGTH_LONG).show();
					               }
							   if(mBitmap==null){
									Log.v(TAG,"Bitmap is null");
								}
								bLink.bm_Link = mBitmap;
							   } catch (Exception e) {
								   e.printStackTrace();
							   }
							LinkList.add(bLink);
							mHandler.sendEmptyMessage(NOTIFY_LINK_READED);
							return ;
						}
						String[] temp = strResult.split("&");
						int nlen = temp.length;
						Log.v(TAG,"temp.length = " + nlen);
						Log.v(TAG,"temp[0] = " + temp[0] );
						for(int i=0;i<nlen;i++){
						Log.v(TAG,"i = " + i);
						Log.v(TAG,"temp[i] = " + temp[i] );
						obvanexLink bLink = new obvanexLink();
						String[] tempLink = temp[i].split("\\|");
						bLink.bm_addr = tempLink[0];
						bLink.Link_addr = tempLink[1];
						 try {
							   Bitmap mBitmap = null;
				               byte[] data = getImage(bLink.bm_addr);
				               if(data!=null){
								 mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				               }
						   if(mBitmap==null){
								Log.v(TAG,"Bitmap is null i =  " + i);
							}
							bLink.bm_Link = mBitmap;
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
						LinkList.add(bLink);
						 }
	                            
	                 
	              }else {
	            	  Log.v(TAG, "getStatusCode = "+httpResponse.getStatusLine().getStatusCode());
	              }  
	         } catch (UnsupportedEncodingException e) {
	             e.printStackTrace();  
	         }catch (ClientProtocolException e) {
	        	 setTitle(e.getMessage());
	        	 e.printStackTrace();
	         }catch (IOException e) {
	        	 setTitle(e.getMessage());
	        	 e.printStackTrace();
	         }
			// Posted after the parse and after caught errors, so mHandler decides on rotation from
			// whatever LinkList holds.
			mHandler.sendEmptyMessage(NOTIFY_LINK_READED);

		}
		
		private void getNetLinkTest(){
			// Network access has to stay off the main thread, so the loader runs on its own
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getNetLink1();
				}
			}).start();
		}
		
		/**
		 * Returns the decoded image for a 200 response, otherwise null; I/O errors are logged and
		 * also give null.
		 */
		private Bitmap downImage(String imageUrl){
			
		         Bitmap bitmap = null; 

		         HttpGet httpRequest = new HttpGet(imageUrl);

		         HttpClient httpclient = new DefaultHttpClient(); 
		         try { 
		            HttpResponse httpResponse = httpclient.execute(httpRequest);
			             if (httpResponse.getStatusLine().getStatusCode() == 200)
			              {                      
			        	 HttpEntity httpEntity = httpResponse.getEntity();
			             InputStream is = httpEntity.getContent();
			             if(is==null){
			            	 Log.v(TAG,"InputStream is null");
			             }
			             Log.v(TAG,"Bitmap");
			             bitmap = BitmapFactory.decodeStream(is);
			             if(bitmap==null){
			            	 Log.v(TAG,"Bitmap is null");
			             }
			             is.close(); 
			   
			              }
			   } catch (ClientProtocolException e) {
			         e.printStackTrace(); 
			   }catch (IOException e)  
			   {
			   e.printStackTrace(); 
			 }
			 return bitmap;
			}
		
		/** 
		 * 通过URL获取byte数组 
		 * @param path 
		 * @return 
		 * @throws Exception 
		 */
		public byte[] getImage(String path) throws Exception{ 
		              // Uses a 5-second connect timeout. The stream is opened before the status is
		              // read, and only a 200 returns the bytes.
		              URL url = new URL(path); 
		              HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
		              conn.setConnectTimeout(5 * 1000); 
		              conn.setRequestMethod("GET"); 
		              InputStream inStream = conn.getInputStream();   
		              int code=conn.getResponseCode(); 
		              if(code==200){ 
		                  return readStream(inStream);          
		              }else{ 
		                  return null; 
		              } 
		} 
		
		/** 
		 * 直接获取图片流 
		 * @param path 
		 * @return 
		 * @throws Exception 
		 */
		public InputStream getImageStream(String path) throws Exception{  
		              URL url = new URL(path);  
		              HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
		              conn.setConnectTimeout(5 * 1000);  
		              conn.setRequestMethod("GET");  
		              if(conn.getResponseCode() == 200){  
		                  return conn.getInputStream();  
		              }  
		              return null;  
		}
		
		/** 
		 * 从输入流中获取字节数组 
		 * @param inStream 
		 * @return 
		 * @throws Exception 
		 */
		public static byte[] readStream(InputStream inStream) throws Exception{  
		     // Copies in 1 KB chunks until read returns -1, closes both streams, and returns the
		     // bytes.
		     ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		     byte[] buffer = new byte[1024];  
		     int len = 0;  
		     while( (len=inStream.read(buffer)) != -1){  
		         outStream.write(buffer, 0, len);  
		     }   
		     outStream.close();  
		     inStream.close();  
		     return outStream.toByteArray();  
		} 
		
		/**
		 * Advances the banner index every 10 seconds and wraps at nShowLinkCount, so with 3 links
		 * the index goes 1, 2, 0, 1 and so on. Each step asks noticeUiHandler to redraw. The loop
		 * ends once onDestroy clears bLinkRun.
		 */
		public void RunLinkAboutTime(){
            new Thread(new Runnable() {									                                                
                 @Override
                 public void run() 
                 {
		       		 while(bLinkRun){
		       			nShowLinkTime++;
		     			 if(nShowLinkTime >= nShowLinkCount)//轮到最后一张后从头开始
		        		 {
		     				nShowLinkTime = 0;
		        		 }
		       		 noticeUiHandler.sendEmptyMessage(NOTIFY_LINK_READED);
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		       	
		       	 }
                 }
                 }).start(); 
            }
		
		public void ShowLinkView(){

	       	 // Runs on the main thread. The index is wrapped again in case the count changed, and
	       	 // a link without a bitmap is skipped.
	       	 if(nShowLinkCount > 0){
	       		 if(nShowLinkTime >= nShowLinkCount)//下标越界时从头开始
	       		 {
	       			nShowLinkTime = 0;
	       		 }
	       		if(LinkList.size() != 0){
					if(LinkList.get(nShowLinkTime ).bm_Link != null){
						iv_pic_link.setImageBitmap(LinkList.get(nShowLinkTime).bm_Link);
					}else{
						Log.d(TAG,"show bmp is null");
					}

				}
	       	 }	
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// The gesture and touch callbacks only log and return false, leaving every event to
			// normal handling.
			Log.v(TAG, "OnGestureListener onDown");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.v(TAG, "OnGestureListener onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v(TAG, "OnGestureListener onSingleTapUp");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.v(TAG, "OnGestureListener onScroll");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.v(TAG, "OnGestureListener onLongPress");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			Log.v(TAG, "OnGestureListener onFling");
			return false;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
		

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}
		
		public void setGuardianNameView(){
			// Label priority: "not set" without a device number, the name with an all-devices
			// suffix in broadcast mode, otherwise the name, or the number when no name is stored.
			isuserall = getSharedPreferences(bravesoft, 0).getBoolean("isuserall", false);
			if(Utility.isEmpty(ServerPhone)){
				iv_mobile.setText("(未设置)");
		        Log.e(TAG,"ServerPhone "+ "未设置");
			}else{
		        Log.e(TAG,"ServerPhone "+ " = "+ServerPhone);
				if(isuserall){
					iv_mobile.setText(GuardianName+"-所有设备");
				}else{
			    	if(StringUtil.isEmpty(GuardianName)){
			    		iv_mobile.setText(ServerPhone);
			    	}else{
			    		iv_mobile.setText(GuardianName);
			    	}
		        }
			}
		}
}
