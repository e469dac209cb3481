/*
 * Acts as one shared front for SMS storage and sending: most query and update methods pass
 * straight through to an SmsProvider20 instance, mapping the session wording used here onto the
 * provider's thread methods. Sending records each message id in idSendingList and queues an
 * SmsMsgSender on SendChatThread, and fireSmsType later takes those ids in queue order when a
 * result arrives with id 0. Adds and deletes made here record the message id in addSmsMap or
 * deleteSmsMap, and getAddSmsForMap and getDeleteSmsForMap hand each recorded id back once. Three
 * listener lists receive incoming messages, type changes and database add, delete and update
 * events through the fire methods.
 */
package com.obvanex.guardian.sms;

import android.os.Handler;

import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.data.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 短信管理类
 * 
 */
public class SmsManager {
	/**
	 * Keys shared with SmsMsgSender, which puts the message id under FIELD_ID in the broadcast
	 * intents it builds for the SMS_SEND_ACTIOIN and SMS_SEND_SUCCEED actions.
	 */
	public static final String FIELD_ID = "FIELD_ID";	
	public static final String FIELD_SESSIONID = "FIELD_SESSIONID";	
	public static final String FIELD_STATUS = "FIELD_STATUS";
	public static final String FIELD_TYPE = "FIELD_TYPE";
	public static final String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	public static final String SMS_SEND_SUCCEED = "SMS_SEND_SUCCEED";
	public static Handler handler;
	/**
	 * Created when the class loads, so getInstance needs no null check or locking to create it.
	 */
	private static SmsManager smsManager = new SmsManager();
	/**
	 * Turns true on the first sendUnSendSms call and stays true, so that call does its work at
	 * most once per process.
	 */
	private boolean isSendUnSendMsg = false;
	private SmsProvider20 smsProvider = new SmsProvider20();
	/**
	 * Ids handed to the send queue, kept in the order the tasks were queued; unlike the two maps
	 * it is not guarded by a lock.
	 */
	private List<Long> idSendingList = new ArrayList<Long>();
	/**
	 * Both maps are used as sets with the id as key and value; each entry is one pending record
	 * that the matching add or delete came through this class, and all access locks on the map
	 * itself.
	 */
	private Map<Long, Long> addSmsMap = new HashMap<Long, Long>();
	private Map<Long, Long> deleteSmsMap = new HashMap<Long, Long>();
	/**
	 * Each list has no null entries because the add methods reject null, but one listener added
	 * twice is called twice.
	 */
	private List<ReceiverSmsListener> receiverSmsListeners = new ArrayList<ReceiverSmsListener>();
	private List<SmsTypeListener> smsTypeListeners = new ArrayList<SmsTypeListener>();
	private List<SmsDBListener> smsDBListeners = new ArrayList<SmsDBListener>();
	private static final String MAX_FREE_SMS_COUNT = "MAX_FREE_SMS_COUNT";
	private static final int FREE_SMS_MIN_COUNT = 100;
	private static final int FREE_SMS_MID_COUNT = 500;
	private static final int FREE_SMS_MAX_COUNT = 1000;

	/**
	 * Private, so the eager smsManager field stays the only instance.
	 */
	private SmsManager() {

	}

	/**
	 * Every call also runs sendUnSendSms, which acts only the first time because of
	 * isSendUnSendMsg.
	 */
	public static SmsManager getInstance() {
		smsManager.sendUnSendSms();
		return smsManager;
	}

	/**
	 * Null is rejected with false; otherwise the listener is appended, so fireReceiverSms calls
	 * listeners in registration order.
	 */
	public boolean addReceiverSmsListener(ReceiverSmsListener receiverSmsListener){
		if(receiverSmsListener == null) {
			return false;
		}
		receiverSmsListeners.add(receiverSmsListener);
		return true;
	}
	
	/**
	 * Returns true for any non-null argument, even one that was never registered.
	 */
	public boolean removeReceiverSmsListener(ReceiverSmsListener receiverSmsListener){
		if(receiverSmsListener == null) {
			return false;
		}
		receiverSmsListeners.remove(receiverSmsListener);
		return true;
	}
	
	public boolean addSmsTypeListener(SmsTypeListener smsTypeListener){
		if(smsTypeListener == null) {
			return false;
		}
		smsTypeListeners.add(smsTypeListener);
		return true;
	}
	
	public boolean removeSmsTypeListener(SmsTypeListener smsTypeListener){
		if(smsTypeListener == null) {
			return false;
		}
		smsTypeListeners.remove(smsTypeListener);
		return true;
	}
	
	public boolean addSmsDBListener(SmsDBListener smsDBListener){
		if(smsDBListener == null) {
			return false;
		}
		smsDBListeners.add(smsDBListener);
		return true;
	}
	
	public boolean removeSmsDBListener(SmsDBListener smsDBListener){
		if(smsDBListener == null) {
			return false;
		}
		smsDBListeners.remove(smsDBListener);
		return true;
	}
	
	/**
	 * A sessionId below 1 counts as unknown and is looked up from the account, which gives 0 for a
	 * null or empty account. The cast needs msgData to be an SmsMsg, otherwise ClassCastException
	 * is thrown.
	 */
	public void addSms(MsgData msgData) {
		if(msgData.sessionId < 1) {
			msgData.sessionId = querySessionIdByPhone(msgData.account);
		}
		smsProvider.addSms((SmsMsg) msgData);
		// The id is read after the provider call, so whatever id the provider leaves in msgData is
		// the one recorded.
		putAddSmsForMap(msgData.id);
	}
	
	/**
	 * All accounts are resolved together to one thread, so the whole batch shares one session;
	 * when the lookup returns 0 nothing is stored and no id is recorded.
	 */
	public void addSms(List<MsgData> msgDatas) {
		List<String> addressList = new ArrayList<String>();
		for(int i = 0; i < msgDatas.size(); i++) {
			addressList.add(msgDatas.get(i).account);
		}
		long sessionId = smsProvider.querySmsThreadIdByAddress(addressList);
		if(sessionId != 0) {
			for(MsgData msgData : msgDatas) {
				msgData.sessionId = sessionId;
			}
			smsProvider.addSms(msgDatas);
			for(MsgData msgData : msgDatas) {
				putAddSmsForMap(msgData.id);
			}
		}
	}
	
	public void delSmsById(long id) {
		// The id is recorded before the provider deletes, under the same lock, so a
		// getDeleteSmsForMap call waiting on that lock finds it once the delete returns.
		synchronized (deleteSmsMap) {
			deleteSmsMap.put(id, id);	
			smsProvider.delSmsById(id);
		}
	}
	
	public void delSmsBySessionId(long sessionId) {
		synchronized (deleteSmsMap) {
			// Ids are collected before the thread is deleted, since afterwards they can no longer
			// be looked up by thread.
			List<Long> ids = smsProvider.querySmsIdByThreadId(sessionId);
			for(Long id : ids) {
				deleteSmsMap.put(id, id);	
			}
			smsProvider.delSmsByThreadId(sessionId);
		}
	}
	
	public String querySmsBodyById(long id){
		return smsProvider.querySmsBodyById(id);
	}

	public List<MsgData> querySmsByType(int type) {
		return smsProvider.querySmsByType(type);
	}
	
	public List<MsgData> querySmsBySessionId(long sessionId, int startIndex,
			int smsCount) {
		return smsProvider.querySmsByThreadId(sessionId, startIndex, smsCount);
	}
	
	public int querySessionCount() {
		return smsProvider.queryThreadCount(1);
	}
	
	public int queryUnreadSessionCount() {
		return smsProvider.queryThreadCount(0);
	}

	public List<SmsChangeData> querySmsChange() {
		return smsProvider.querySmsChange();
	}
	
	public List<Long> queryThreadsChange(){
		return smsProvider.queryThreadsChange();
	}
	
	public List<SessionData> querySession(int startIndex, int smsCount) {
		return smsProvider.queryThreads(-1, startIndex, smsCount);
	}
	
	public List<SessionData> querySingleSession(int startIndex, int smsCount) {
		return smsProvider.queryThreads(0, startIndex, smsCount);
	}
	
	public List<SessionData> queryMultipleSession(int startIndex, int smsCount) {
		return smsProvider.queryThreads(1, startIndex, smsCount);
	}

	public void updateSmsRead(long sessionId, int isRead) {
		smsProvider.updateSmsRead(sessionId, isRead);
	}

	/**
	 * Null is ignored. The id goes onto idSendingList before the task is queued, keeping the list
	 * in queue order; this overload does not store the message first.
	 */
	public void sendSms(SmsMsg smsMsg) {
		if (smsMsg != null) {
			idSendingList.add(smsMsg.id);
			SendChatThread.getInstance().addTask(new SmsMsgSender(smsMsg));
		}
	}
	
	public void sendSms(List<MsgData> smsMsgs){
		if (smsMsgs != null && smsMsgs.size() >= 0) {
			// Storing first gives every message its session and id before those ids are recorded
			// and the senders queued.
			addSms(smsMsgs);
			for (int i = 0; i < smsMsgs.size(); i++) {
				idSendingList.add(smsMsgs.get(i).id);
			}
			for(MsgData smsMsg : smsMsgs) {
				SendChatThread.getInstance().addTask(new SmsMsgSender((SmsMsg) smsMsg));
			}
		}
	}
	
	public void sendUnSendSms() {
		if (isSendUnSendMsg) {
			return;
		}
		isSendUnSendMsg = true;
	}
	
	/**
	 * The thread id from the address lookup is passed on to queryThreadsByThreadId even when it is
	 * 0.
	 */
	public SessionData querySessionByPhone(String phone) {
		List<String> addressList = new ArrayList<String>();
		addressList.add(phone);
		return smsProvider.queryThreadsByThreadId(smsProvider.querySmsThreadIdByAddress(addressList));
	}
	
	public SessionData queryInboxSessionByPhone(String phone) {
		List<String> addressList = new ArrayList<String>();
		addressList.add(phone);
		return smsProvider.queryThreadsByThreadId(smsProvider.querySmsThreadIdByAddress(addressList));
	}
	
	public long querySmsSessionIdById(long id) {
		return smsProvider.querySmsThreadIdById(id);
	}
	
	public SessionData querySessionById(long id) {
		return smsProvider.queryThreadsByThreadId(id);
	}
	
	public int querySmsCountBySessionId(long sessionId) {
		return smsProvider.querySmsCountByThreadId(sessionId);
	}
	
	public int querySingleSessionCount() {
		return smsProvider.querySingleThreadCount();
	}

	public int queryMultipleSessionCount() {
		return smsProvider.queryMultipleThreadCount();
	}
	
	public int queryUnreadMessageCount() {
		return smsProvider.queryUnreadMessageCount(0);
	}
	
	public boolean updateSmsType(long id, int smsType) {
		return smsProvider.updateSmsType(id, smsType);
	}
	
	public List<MsgData> queryMsgByPhone(String phone, int startIndex, int smsCount) {
		List<String> addressList = new ArrayList<String>();
		addressList.add(phone);
		long sessionId = smsProvider.querySmsThreadIdByAddress(addressList);
		List<MsgData> msgDatas = new ArrayList<MsgData>();
		// 0 is the value this class treats as no session, so an unmatched phone gives an empty
		// list rather than null.
		if(sessionId != 0) {
			msgDatas = smsProvider.querySmsByThreadId(sessionId, startIndex, smsCount);
		}
		return msgDatas;
	}
	
	public long queryLastUnreadSessionId() {
		return smsProvider.queryLastUnreadThreadId();
	}

	public List<SessionData> queryContactByPhone(
			List<SessionData> sessionDatas) {
		// Null becomes an empty list, so callers never get null back.
		if(sessionDatas == null) {
			sessionDatas = new ArrayList<SessionData>();
		}
		for(SessionData sessionData : sessionDatas) {
		}
		return sessionDatas;
	}
	
	public long queryDraftIdBySessionId(long sessionId){
		return smsProvider.queryDraftIdByThreadId(sessionId);
	}
	
	public boolean updateSmsBodyById(long id, String body, long date){
		return smsProvider.updateSmsBody(id, body, date);
	}
	
	public long querySessionIdByPhone(String phone) {
		// Null or empty phone returns 0 without querying the provider.
		if(phone == null || phone.equals("")) {
			return 0;
		}
		List<String> list = new ArrayList<String>();
		list.add(phone);
		return smsProvider.querySmsThreadIdByAddress(list);
	}
	
	public long querySessionIdByPhone(List<String> phones) {
		// Null or empty list returns 0; otherwise all phones are resolved together to one thread.
		if(phones == null || phones.size()< 1) {
			return 0;
		}
		return smsProvider.querySmsThreadIdByAddress(phones);
	}

	/**
	 * Read-once check: returns the id and removes it when present, else null. Example: after
	 * putAddSmsForMap(7), getAddSmsForMap(7) returns 7 and a second call returns null.
	 */
	public Long getAddSmsForMap(long id) {
		synchronized (addSmsMap) {
			Long	changeData = addSmsMap.get(id);
			if(changeData != null) {
				addSmsMap.remove(id);
			}
			return changeData;
		}
	}

	public void putAddSmsForMap(Long id) {
		synchronized (addSmsMap) {
			addSmsMap.put(id, id);
		}
	}
	
	/**
	 * Same read-once rule as getAddSmsForMap, applied to ids recorded by the delete methods.
	 */
	public Long getDeleteSmsForMap(long id) {
		synchronized (deleteSmsMap) {
			Long	changeData = deleteSmsMap.get(id);
			if(changeData != null) {
				deleteSmsMap.remove(id);
			}
			return changeData;
		}
	}

	public void putDeleteSmsForMap(Long id) {
		synchronized (deleteSmsMap) {
			deleteSmsMap.put(id, id);
		}
	}

	public List<MsgData> querySmsByBody(int type, String body, int read,
			long date) {
		return smsProvider.querySmsByBody(type, body, read, date);
	}
	
	public boolean delSession(boolean isAllChange, Set<Long> sessionIds){
		return smsProvider.delSession(isAllChange, sessionIds);
	}
	
	public boolean delSms(boolean isAllChange, long sessionId, Set<Long> ids){
		return smsProvider.delSms(isAllChange, sessionId, ids);
	}
	
	/**
	 * Listeners run on the caller's thread in registration order.
	 */
	public void fireReceiverSms(SmsMsg smsMsg) {
		for(ReceiverSmsListener receiverSmsListener : receiverSmsListeners) {
			receiverSmsListener.receiverSms(smsMsg);
		}
	}

	public void fireSmsType(long id, int type) {
		//ID为0时取最早加入发送队列的短信ID
		if(id == 0) {
			// Example: with ids 12 then 15 queued, this picks 12 and leaves 15 for the next
			// zero-id result; with an empty list get(0) throws IndexOutOfBoundsException.
			id = idSendingList.get(0);
			idSendingList.remove(0);
		}
		// The type is written to storage before listeners run, so a listener that reads the
		// message back sees the new type.
		updateSmsType(id, type);
		for(SmsTypeListener smsTypeListener : smsTypeListeners) {
			smsTypeListener.processSmsType(id, type);
		}
	}
	
	/**
	 * The id and session pair is forwarded unchanged to each database listener, as fireDBDeleteSms
	 * and fireDBUpdateSms also do for their events.
	 */
	public void fireDBAddSms(long id, long sessionId) {
		for(SmsDBListener smsDBListener : smsDBListeners) {
			smsDBListener.addSms(id, sessionId);
		}
	}
	
	public void fireDBDeleteSms(long id, long sessionId) {
		for(SmsDBListener smsDBListener : smsDBListeners) {
			smsDBListener.deleteSms(id, sessionId);
		}
	}
	
	public void fireDBUpdateSms(long id, long sessionId) {
		for(SmsDBListener smsDBListener : smsDBListeners) {
			smsDBListener.updateSms(id, sessionId);
		}
	}
	
	public List<String> queryLatelySmsPhone(int start, int count) {
		return smsProvider.queryLatelySmsPhone(start, count);
	}
	
	public List<String> queryFrequentlySmsPhone(int start, int count) {
		return smsProvider.queryFrequentlySmsPhone(start, count);
	}

}
