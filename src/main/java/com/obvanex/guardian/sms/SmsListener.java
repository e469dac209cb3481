/*
 * Implements both listener interfaces by posting added and received messages to a Handler as
 * RECEIVE_SMS, carrying the session id. Delete and update events are only logged.
 */
package com.obvanex.guardian.sms;

import android.os.Handler;
import android.util.Log;

public class SmsListener implements ReceiverSmsListener, SmsDBListener {

    private static final String TAG = "SmsListener";
    private Handler handler;

    /**
     * This is the message what-code, and the session id travels as a boxed Long in obj.
     */
    public static final int RECEIVE_SMS = 5;

    /**
     * The handler must be non-null before any add or receive callback arrives.
     */
    public SmsListener(Handler handel){
        handler = handel;
    }

    @Override
    public void addSms(long smsid, long sessionId) {

        Log.v(TAG, "数据库监听到一条短信添加sessionId=" + sessionId);
        handler.obtainMessage(RECEIVE_SMS, sessionId).sendToTarget();
    }

    @Override
    public void deleteSms(long smsid, long sessionId) {
        Log.v(TAG, "数据库监听到一条短信删除sessionId=" + sessionId);
    }

    @Override
    public void updateSms(long smsid, long sessionId) {
        Log.v(TAG, "数据库监听到一条短信更新sessionId=" + sessionId);
    }

    @Override
    public void receiverSms(SmsMsg smsMsg) {
        Log.v(TAG, "收到一条短信" + smsMsg.sessionId);
        handler.obtainMessage(RECEIVE_SMS, smsMsg.sessionId).sendToTarget();
    }

}
