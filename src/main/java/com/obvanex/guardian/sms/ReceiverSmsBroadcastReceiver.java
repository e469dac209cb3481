/*
 * Receives incoming SMS and WAP-push (MMS notification) broadcasts and keeps only those whose
 * sender ends with the configured server phone. The server phone comes from Main, or from
 * SessionUtil when Main's is empty. A matching SMS is consumed with abortBroadcast. It is then
 * either stored and notified, or passed to the main activity's handler when the session is active.
 * For MMS, onReceive fills the shared ReceiverMms field and starts ReceivePushTask, which
 * downloads the message through getPdu and reports image parts via persistData. The context field
 * is set at the start of onReceive and is needed by saveLocalDB and getPdu, so those must run
 * after it.
 */
package com.obvanex.guardian.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.telephony.SmsMessage;
import android.util.Log;

import com.obvanex.guardian.Main;
import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.db.TRSms;
import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.pdu.EncodedStringValue;
import com.obvanex.guardian.pdu.GenericPdu;
import com.obvanex.guardian.pdu.HttpUtils;
import com.obvanex.guardian.pdu.MmsException;
import com.obvanex.guardian.pdu.MultimediaMessagePdu;
import com.obvanex.guardian.pdu.NotificationInd;
import com.obvanex.guardian.pdu.PduBody;
import com.obvanex.guardian.pdu.PduHeaders;
import com.obvanex.guardian.pdu.PduParser;
import com.obvanex.guardian.pdu.PduPart;
import com.obvanex.guardian.service.CoreService;
import com.obvanex.guardian.utils.SessionUtil;
import com.obvanex.guardian.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 短信接收类
 */

public class ReceiverSmsBroadcastReceiver extends BroadcastReceiver {

    public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public final static String WAP_PUSH_RECEIVED_ACTION = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    private static final String TAG = "ReceiverSmsBroadcastReceiver";
    /**
     * A new guardianDB is created on every saveLocalDB call, so this only holds the most recent
     * one.
     */
    private guardianDB smsDb;
    byte[] TransactionId;
    /**
     * Overwritten on each onReceive. The background task and saveLocalDB read it later instead of
     * taking their own copy.
     */
    Context context;
    public static long date = 0;
    /**
     * Shared between onReceive and ReceivePushTask. onReceive creates it before the task starts,
     * and the task and persistData then fill in its date, body, type and bitmap.
     */
    SmsMsg ReceiverMms;
    
    /**
     * Builds a TRSms row stamped with the current time in milliseconds as a decimal string and
     * state 1, copying body, sender, extension type and bitmap. It then opens the database, adds
     * the row and closes it.
     */
    public  void saveLocalDB(SmsMsg ReceiverSms){
        TRSms TrSms = new TRSms();
        long now = System.currentTimeMillis();
        String MMSDate = now +"";
        TrSms.setMMSDate(MMSDate);
        TrSms.setMMSGuardianBody(ReceiverSms.body);
        TrSms.setMMSGuardianPhone(ReceiverSms.account);
        TrSms.setMMSState(1);
        TrSms.setMMSGuardianType(ReceiverSms.extensionType);      
        TrSms.setMMSBitmap(ReceiverSms.Mms_bm);
        smsDb = new guardianDB(context);
        smsDb.OpenDB();
        smsDb.AddSmsGuardian(TrSms);
        smsDb.CloseDB();  
    } 
     
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {
            Log.v(TAG, "接受一条信息");
            // A null action throws here, and the catch at the end of onReceive swallows it.
            if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
                // processReceiverSms returns null on failure, so the field access below would then
                // throw and end handling through the outer catch.
                SmsMsg ReceiverSms = processReceiverSms(intent);
                String ServerPhone = Main.getServerPhone();
                Log.v(TAG, "收到短信 ServerPhone = " + ServerPhone);
                Log.v(TAG, "收到短信 Phone = " + ReceiverSms.account);

                // Main's server phone takes precedence. In this fallback branch a match is always
                // notified and stored, whatever the session's active state.
                if (StringUtil.isEmpty(ServerPhone)) {
                    ServerPhone = SessionUtil.getServerPhone();
                    Log.e(TAG, "SessionUtil ServerPhone = " + ServerPhone);
                    if (StringUtil.isEmpty(ServerPhone) == false) {
                        // Suffix matching lets a prefixed sender such as "+4412345" match a stored
                        // "12345".
                        if (ReceiverSms.account.endsWith(ServerPhone)) {
                            Log.v(TAG, "收到短信 SessionUtil endsWith = " + ServerPhone);
                            // 关闭其它广播接收者的接收
                            abortBroadcast();
                            // 发送通知栏消息
                            CoreService.showSmsNotifications(ReceiverSms, true);
                            saveLocalDB(ReceiverSms);
                        }
                    }
                } else {
                    // With an inactive session the message is notified and stored. With an active
                    // one it goes to the main activity and is not stored here.
                    if (ReceiverSms.account.endsWith(ServerPhone)) {
                    	if(SessionUtil.getActive()== false){
                            CoreService.showSmsNotifications(ReceiverSms, true);
                    		abortBroadcast();
                            saveLocalDB(ReceiverSms);
                    	}else{
                            Log.v(TAG, "收到短信 endsWith = " + ServerPhone);
                            // 关闭其它广播接收者的接收
                            abortBroadcast();
                            // 交给主界面处理
                            Main.getMainActivity().getHandler().obtainMessage(Main.NOTIFY_DATASET_READSMS, ReceiverSms).sendToTarget();
                    		// Even in the foreground, bodies ending in one of these two alarm
                    		// suffixes still raise a notification.
                    		if(ReceiverSms.body.endsWith("防区报警")){
                                CoreService.showSmsNotifications(ReceiverSms, true);
                    			Log.v(TAG, "收到短信 防区报警 ");
                    		}
                    		if(ReceiverSms.body.endsWith("紧急报警")){
                                CoreService.showSmsNotifications(ReceiverSms, true);
                    			Log.v(TAG, "收到短信 紧急报警 ");
                    		}	                        			
                    	}
                
                    } else {
                        Log.v(TAG, "收到短信 No endsWith = " + ServerPhone);
                    }
                }
            } else if (intent.getAction().equals(WAP_PUSH_RECEIVED_ACTION)) {

                Log.v(TAG, "接受到一条彩信");
                // The raw push PDU is parsed here only to read the sender. ReceivePushTask parses
                // the same bytes again.
                byte[] pushData = intent.getByteArrayExtra("data");
                PduParser parser = new PduParser(pushData);
                GenericPdu mPdu = parser.parse();
                String ReceiverMmsNumber = mPdu.getFrom().getString();
                String ServerPhone = Main.getServerPhone();
                Log.d(TAG, "收到彩信From:" + ReceiverMmsNumber);

                if (StringUtil.isEmpty(ServerPhone)) {
                    ServerPhone = SessionUtil.getServerPhone();
                    Log.e(TAG, "SessionUtil ServerPhone = " + ServerPhone);
                    // With no server phone anywhere, the push is not aborted, so other receivers
                    // still get it.
                    if (StringUtil.isEmpty(ServerPhone)) {
                        return;
                    }
                }
                if (ReceiverMmsNumber.endsWith(ServerPhone)) {
                    Log.v(TAG, "收到彩信 endsWith = " + ServerPhone);

                    ReceiverMms = new SmsData();
                    // The account is set to the configured server phone rather than the raw sender
                    // string.
                    ReceiverMms.account = ServerPhone;
                    ReceiverMms.extensionType = MsgData.EXTENSION_TYPE_MMS;
                    abortBroadcast();
                    Main.checkNet();
                    // The download runs in doInBackground, off the main thread that delivers the
                    // broadcast.
                    new ReceivePushTask(context).execute(intent);
                } else {
                    Log.v(TAG, "收到彩信 No endsWith = " + ServerPhone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its constructor ignores the context argument and relies on the outer context field.
     */
    class ReceivePushTask extends AsyncTask<Intent, Void, Void> {

        public ReceivePushTask(Context context) {
        }

        @Override
        protected Void doInBackground(Intent... intents) {
            Intent intent = intents[0];
            byte[] pushData = intent.getByteArrayExtra("data");
            PduParser parser = new PduParser(pushData);

            byte[] retrieveConfData = null;
            GenericPdu mPdu = parser.parse();
            int messageType = mPdu.getMessageType();
            // Only a notification-indication PDU fills date, type, expiry and body. The body is
            // set to the content-location bytes, decoded with the platform charset.
            if (messageType == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
                NotificationInd notifInd = (NotificationInd)
                        mPdu;
                Log.v(TAG,  "----- NotificationInd ----- ");
                
                long now = System.currentTimeMillis();                
                ReceiverMms.date = now;
                ReceiverMms.type = MsgData.TYPE_RECEIVE;
                // Expiry is converted from seconds to milliseconds, e.g. 1700000000 becomes
                // 1700000000000.
                ReceiverMms.expiryDate = (notifInd.getExpiry()*1000L);
                 String mBody = new String(notifInd.getContentLocation());
                 ReceiverMms.body = mBody;
                Log.v(TAG, "mBody = " + mBody);
                int mMessageSize = (int) notifInd.getMessageSize();
                Log.v(TAG, "getMessageSize = " + mMessageSize);
                SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                Log.v(TAG ,"彩信下载过期时间："+(sdf.format(notifInd.getExpiry()*1000L)));
            }
            // The content location is read from the headers whatever the message type, and it is
            // the URL that getPdu fetches.
            String mContentLocation = mPdu.getPduHeaders().getContentLocation();
            Log.d(TAG, "HeadermContentLocation:" + mContentLocation);
            Log.d(TAG, "HeaderFrom:" + mPdu.getFrom().getString());
		try {
             // getPdu catches its own IOException and returns null, so a failed download normally
             // reaches the else branch below rather than this catch.
             retrieveConfData = getPdu(mContentLocation);
		} catch (IOException e) {
			e.printStackTrace();
		}

            if (retrieveConfData != null) {
                GenericPdu ret = (new PduParser(retrieveConfData)).parse();
                PduHeaders headers = ret.getPduHeaders();
                Log.d(TAG, "ContentLocation:" + headers.getContentLocation());
                Log.d(TAG, "From:" + ret.getFrom());
                Log.d(TAG, "MessageType:" + headers.getMessageType());
                // Only a multimedia PDU with a body is walked. Other parsed types are logged and
                // then dropped.
                if (ret instanceof MultimediaMessagePdu) {
                    PduBody body = ((MultimediaMessagePdu) ret).getBody();
                    if (body != null) {
                        int partsNum = body.getPartsNum();
                        Log.d(TAG, "body.getPartsNum():" + body.getPartsNum());
                        for (int i = 0; i < partsNum; i++) {
                            try {
                                Log.d(TAG, "------------part:" + i + "-------------");
                                PduPart part = body.getPart(i);
                                String ContentType = new String(part.getContentType());
                                // An MmsException from any part ends the task and skips the
                                // remaining parts.
                                persistData(part, ContentType);
                            } catch (MmsException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }
                }
            }else{
                // When the download fails, the message is reported as still receiving, using the
                // same inactive/active split as the SMS path.
                ReceiverMms.extensionType = MsgData.EXTENSION_TYPE_RECEIVEING;
                if(SessionUtil.getActive()==false){
                    CoreService.showSmsNotifications(ReceiverMms,true);
                    saveLocalDB(ReceiverMms);   
            		}else{
            			Main.getMainActivity().getHandler().obtainMessage(Main.NOTIFY_DATASET_READMMS, ReceiverMms).sendToTarget();
            		}        
            }
            return null;
        }

    }

    /**
     * Sends a GET through HttpUtils with the proxy host and port read from the app's shared
     * preferences, defaulting to the values shown. Despite the throws clause, an IOException is
     * logged and turned into a null result.
     */
    public byte[] getPdu(String mURL) throws IOException {
        Log.d(TAG, "getPdu url:" + mURL);
        byte[] retrieveConfData = null;
        try {
            retrieveConfData = HttpUtils.httpConnection(context, -1L, mURL, null,
                    HttpUtils.HTTP_GET_METHOD, true,
                    context.getSharedPreferences("bravesoft", 0).getString("mmsProxy", "10.0.0.172"),
                    context.getSharedPreferences("bravesoft", 0).getInt("mmsPort", 80));          // Port
        } catch (IOException e) {
            e.printStackTrace();
            retrieveConfData = null;
        }
        return retrieveConfData;
    }

    /**
     * Same as getPdu but uses the POST method, passes false for the proxy flag, and takes the host
     * and port as fixed literals.
     */
    public byte[] getPdu3(String mURL) throws IOException {
        Log.d(TAG, "getPdu url:" + mURL);
        byte[] retrieveConfData = null;
        try {
            retrieveConfData = HttpUtils.httpConnection(context, -1L, mURL, null,
                    HttpUtils.HTTP_POST_METHOD, false,
                    "10.0.0.172",
                    80);
        } catch (IOException e) {
            e.printStackTrace();
            retrieveConfData = null;
        }
        return retrieveConfData;
    }
    
    /**
     * Fetches with Apache HttpClient, allowing 90 seconds each to connect and to read, and sizes
     * the buffer from the entity's Content-Length. If readFully fails, the error is logged and the
     * array is still returned. An entity-less response returns null.
     */
    public byte[] getPdu4(String mURL) throws IOException {
        Log.d(TAG, "getPdu4 url:" + mURL);
        byte []res= null;
        try {
            HttpClient httpClient = new DefaultHttpClient();       
            HttpParams param=httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(param, 90000); //"connection time out"
            HttpConnectionParams.setSoTimeout(param, 90000);//"socket time out"
            HttpGet request = new HttpGet(mURL);
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                InputStream inStrm = entity.getContent();
                DataInputStream  dis =new DataInputStream(inStrm);
                res = new byte [(int)entity.getContentLength()];
                try { 
                    dis.readFully(res);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    dis.close();
                    
                }               
            }
        } 
        catch (IOException e)
        {
            e.printStackTrace();
      }
         return res;
    }
    
    /**
     * Copies the stream in chunks of up to 1 MiB into a growing buffer until read returns -1, then
     * closes both streams.
     */
    public  static byte[] readStream(InputStream inStream) throws Exception { 
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
        byte[] buffer = new byte[1024*1024]; 
        int len = 0; 
        while( (len=inStream.read(buffer)) != -1){ 
            outStream.write(buffer, 0, len); 
        } 
        outStream.close(); 
        inStream.close(); 
        return outStream.toByteArray(); 
    } 

    protected byte[] httpConnection(String url, byte[] pdu, int method, boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
        InputStream in = null;
        String pathSegment = null;
        String host = null;
        int index = "http://".length();
        int index2 = url.indexOf('/', index);
        if (index2 < 0) {
            host = url.substring(index);
            pathSegment = "";
        } else {
            host = url.substring(index, index2);
            pathSegment = url.substring(index2);
        }
        Log.v(TAG, "path="+pathSegment);
        URL url2 = new URL("http://" + "10.0.0.172" + ":" + 80 + pathSegment);
        HttpURLConnection urlconn = (HttpURLConnection) url2.openConnection();
        urlconn.setConnectTimeout(1000*60);
        urlconn.setRequestProperty("X-Online-Host", host);
        in = urlconn.getInputStream();
        // Only status 200 returns the body. Any other status, or a read error in readStream,
        // yields null.
        if (urlconn.getResponseCode() == 200) {
            try {
                byte[] results = readStream(in);
                if (results != null) {
                    return results;
                } else {
                    return null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Text, SMIL and HTML parts are decoded and only logged, and other non-image types are
     * ignored. Every image part replaces Mms_bm and is reported again, so two images produce two
     * reports. BitmapFactory returns null for undecodable bytes, leaving Mms_bm null.
     */
    public void persistData(PduPart part, String contentType) throws MmsException {
        Log.d(TAG, "ContentType:" + contentType);
        byte[] data = part.getData();
        if ("text/plain".equals(contentType) || "application/smil".equals(contentType) || "text/html".equals(contentType)) {
            EncodedStringValue value = new EncodedStringValue(data);
            String body = value.getString();
            Log.d(TAG, "Text:" + body);
        } else if (contentType.startsWith("image/")) {
            Log.v(TAG, "Bitmap");
            Bitmap bmpout = BitmapFactory.decodeByteArray(data, 0, data.length);
            ReceiverMms.Mms_bm = bmpout;
            if(SessionUtil.getActive() == false){
            CoreService.showSmsNotifications(ReceiverMms,true);
            saveLocalDB(ReceiverMms);
            }else{
            	Main.getMainActivity().getHandler().obtainMessage(Main.NOTIFY_DATASET_READMMS, ReceiverMms).sendToTarget();
            }
        }

    }

    /**
     * 处理收到短信息
     */
    public SmsMsg processReceiverSms(Intent intent) {

        // Any exception, such as a missing "pdus" extra, is logged and makes the method return
        // null.
        try {
            /* 获取接收到的短信信息 */
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            byte[][] pdusArray = new byte[pdus.length][];
            for (int i = 0; i < pdus.length; i++) {
                pdusArray[i] = (byte[]) pdus[i];
            }

            // 取得信息内容
            SmsMessage[] messages = new SmsMessage[pdusArray.length];
            for (int i = 0; i < pdusArray.length; i++) {
                messages[i] = SmsMessage.createFromPdu(pdusArray[i]);
            }

            SmsData NewsmsData = new SmsData();

            // 长短信会被拆成多个单元，需要依次取出并拼接
            StringBuilder bodyBuilder = null;
            // A long message arrives as several units. The sender is overwritten by each unit,
            // ending with the last one's. Units with a null body are skipped, and if all are null
            // the body stays unset. For example, "Zone 3 " plus "alarm" gives "Zone 3 alarm".
            for (SmsMessage sMsg : messages) {
                NewsmsData.account = sMsg.getDisplayOriginatingAddress();
                String part = sMsg.getDisplayMessageBody();
                if (part != null) {
                    if (bodyBuilder == null) {
                        bodyBuilder = new StringBuilder();
                    }
                    bodyBuilder.append(part);
                }
            }
            if (bodyBuilder != null) {
                NewsmsData.body = bodyBuilder.toString();
            }
            // Received messages are marked as already read.
            NewsmsData.read = MsgData.READ_READED;
            NewsmsData.type = MsgData.TYPE_RECEIVE;
            NewsmsData.extensionType = MsgData.EXTENSION_TYPE_SMS;
            // The date is the local processing time, not the network timestamp from the PDU.
            NewsmsData.date = System.currentTimeMillis();
            return NewsmsData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
