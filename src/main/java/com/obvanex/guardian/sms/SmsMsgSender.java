/*
 * Runs one queued SMS send: a draft is first deleted from storage through SmsManager, then the
 * body is split into parts and handed to the platform SmsManager with one sent and one delivery
 * PendingIntent. Both intents carry the message id under FIELD_ID, so a receiver of either action
 * can tell which message it concerns. Any exception while building or sending marks the message
 * TYPE_SEND_FAIL through fireSmsType.
 */
package com.obvanex.guardian.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvanex.guardian.Main;
import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.service.CoreService;

import java.util.ArrayList;

/**
 * 
 * @Description: 该类负责发送短信消息
 */
public class SmsMsgSender implements Runnable {
	private static final int FREE_INVITE_SMS_MIN_COUNT = 100;
	private static final int FREE_INVITE_SMS_MAX_COUNT = 1000;
	private SmsMsg smsMsg;
	
	public SmsMsgSender(SmsMsg smsMsg) {
		this.smsMsg = smsMsg;
	}

	@Override
	public void run() {
		sendSmsMsg();
	}
	
	public void sendSmsMsg() {
		// Deleting the draft also records its id in deleteSmsMap through delSmsById.
		if (smsMsg.type == MsgData.TYPE_DRAFT) {
			SmsManager.getInstance().delSmsById(smsMsg.id);
		}
		sendSms();
	}

	private void sendSms(){
		try {
			Context context = Main.getContext();
			// Falls back to the CoreService context when Main has none; a second null is only
			// logged and execution continues.
			if(context == null) {
				Log.v("sendSms", "Main.getContext() = null");
				context = CoreService.getContext();
				if(context == null) {
					Log.v("sendSms", "CoreService.getContext() = null");
				}
			}
			// The request code is the id narrowed to int, giving each message its own
			// PendingIntent; with flags 0 an existing matching PendingIntent is returned with its
			// original extras.
			PendingIntent sendPI = PendingIntent.getBroadcast(context,
					(int) smsMsg.id, new Intent(SmsManager.SMS_SEND_ACTIOIN).putExtra(SmsManager.FIELD_ID, smsMsg.id), 0);
			ArrayList<PendingIntent> piList = new ArrayList<PendingIntent>();
			piList.add(sendPI);
			PendingIntent succeedPI = PendingIntent.getBroadcast(context,
					(int) smsMsg.id, new Intent(SmsManager.SMS_SEND_SUCCEED).putExtra(SmsManager.FIELD_ID, smsMsg.id), 0);
			ArrayList<PendingIntent> succeedPIList = new ArrayList<PendingIntent>();
			succeedPIList.add(succeedPI);
	
			ArrayList<String> divideMessages = android.telephony.SmsManager.getDefault().divideMessage(smsMsg.body);
			android.telephony.SmsManager.getDefault().sendMultipartTextMessage(smsMsg.account, null, divideMessages, piList, succeedPIList);
			
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is reported with the message's own id, so idSendingList is left alone
			// unless that id is 0.
			SmsManager.getInstance().fireSmsType(smsMsg.id, MsgData.TYPE_SEND_FAIL);
		}
	}

}
