package com.obvanex.guardian.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obvanex.guardian.Main;
import com.obvanex.guardian.data.MsgData;
import com.obvanex.guardian.data.SessionData;
import com.obvanex.guardian.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmsProvider20 {

    private static final String TAG = "SmsProvider20";

    private static final String FIELD_ID = "_id";

    private static final String FIELD_BODY = "body";

    private static final String FIELD_ADDRESS = "address";

    private static final String FIELD_DATE = "date";

    private static final String FIELD_READ = "read";

    private static final String FIELD_TYPE = "type";

    private static final String FIELD_THREAD_ID = "thread_id";

    private static final String FIELD_SNIPPET = "snippet";

    private static final String FIELD_HAS_ATTACHMENT = "has_attachment";

    private static final String FIELD_RECIPIENT_IDS = "recipient_ids";

    private static final String FIELD_COUNT = "count(*)";

    private static final String SMS_URI = "content://sms";

    private static final String THREADS_URI = "content://mms-sms/conversations?simple=true";

    private static final String CANONICAL_ADDRESSES_URI = "content://mms-sms/canonical-addresses";

    private final Uri CONTENT_URI = Uri.parse("content://mms/inbox");

    private final Uri CONTENT_URI_PART = Uri.parse("content://mms/part");

    private Uri smsUri;

    private Uri threadsUri;

    private Uri canonicalAddressesUri;

    public SmsProvider20() {
        super();

        smsUri = Uri.parse(SMS_URI);
        threadsUri = Uri.parse(THREADS_URI);
        canonicalAddressesUri = Uri.parse(CANONICAL_ADDRESSES_URI);
    }

    public boolean addSms(SmsMsg data) {
        Log.v(TAG, "addSms");
        boolean ret = false;

        if (data != null && MsgData.EXTENSION_TYPE_SMS == data.extensionType) {
            try {
                ContentValues values = new ContentValues();

                values.put(FIELD_ADDRESS, data.account);
                values.put(FIELD_BODY, data.body);
                values.put(FIELD_READ, data.read);
                values.put(FIELD_TYPE, data.type);
                values.put(FIELD_THREAD_ID, data.sessionId);

                Uri uri = Main.getContext().getContentResolver()
                        .insert(smsUri, values);
                if (uri != null) {
                    data.id = (Long.parseLong(uri.getLastPathSegment()));

                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public long querySmsThreadIdById(long id) {
        Log.v(TAG, "querySmsThreadIdById id =" + id);

        long ret = 0;
        Cursor cursor = null;

        try {
            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri, new String[] { FIELD_THREAD_ID },
                            FIELD_ID + " = " + id, null,
                            FIELD_DATE + " desc");

            if (null == cursor) {
                return ret;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public boolean addSms(List<MsgData> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); ++i) {
                addSms((SmsMsg) data.get(i));
            }

            return true;
        }

        return false;
    }

    public boolean delSmsById(long id) {
        boolean ret = false;

        try {
            Uri uri = Uri.parse(smsUri + "/" + id);

            int count = Main.getContext().getContentResolver()
                    .delete(uri, null, null);
            if (-1 != count) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean delSmsByThreadId(long threadId) {
        boolean ret = false;

        try {
            int count = Main.getContext()
                    .getContentResolver()
                    .delete(smsUri,
                            FIELD_THREAD_ID + " = "
                                    + threadId, null);
            if (-1 != count) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String querySmsBodyById(long id) {
        String ret = "";

        Cursor cursor = null;

        try {
            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri, new String[] { FIELD_BODY },
                            FIELD_ID + " = " + id, null,
                            FIELD_DATE + " desc");

            if (null == cursor) {
                return ret;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public List<MsgData> querySmsByType(int type) {
        Log.v(TAG, "querySmsByType type =" + type);

        List<MsgData> ret = new ArrayList<MsgData>();
        Cursor cursor = null;

        try {
            String selection = null;
            if (0 != type) {
                selection = FIELD_TYPE + " = " + type;
            }

            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { FIELD_ID, FIELD_ADDRESS, FIELD_DATE,
                                    FIELD_READ, FIELD_BODY, FIELD_TYPE,
                                    FIELD_THREAD_ID }, selection, null,
                            FIELD_DATE + " desc");

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                SmsData message = new SmsData();
                message.id = (cursor.getLong(0));
                message.account = (cursor.getString(1));
                message.date = (cursor.getLong(2));
                message.read = (cursor.getInt(3));
                message.body = (cursor.getString(4));
                message.type = (cursor.getInt(5));
                message.sessionId = (cursor.getLong(6));

                ret.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    public List<MsgData> querySmsByThreadId(long threadId, int startRow, int count) {
        Log.v(TAG, "querySmsByThreadId threadId =" + threadId);

        long startTime = System.currentTimeMillis();

        List<MsgData> ret = new ArrayList<MsgData>();
        if (startRow < 0 || count < 1) {
            return ret;
        }
        Cursor cursor = null;

        String limitStr = " limit " + startRow + "," + count;

        try {
            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { FIELD_ID, FIELD_ADDRESS, FIELD_DATE,
                                    FIELD_READ, FIELD_BODY, FIELD_TYPE },
                            FIELD_THREAD_ID + " = " + threadId + " and "
                                    + FIELD_TYPE + " <> 3", null,
                            FIELD_DATE + " desc " + limitStr);

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                SmsData message = new SmsData();
                message.id = (cursor.getLong(0));
                message.account = (cursor.getString(1));
                message.date = (cursor.getLong(2));
                message.read = (cursor.getInt(3));
                message.body = (cursor.getString(4));
                message.type = (cursor.getInt(5));
                message.sessionId = (threadId);
                message.from = (1);

                ret.add(0, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        Log.v(TAG, "时间差:" + (System.currentTimeMillis() - startTime));

        return ret;
    }

    public int queryThreadCount(int read) {
        Log.v(TAG, "queryThreadCount read =" + read);

        int ret = 0;
        Cursor cursor = null;

        try {
            String selection = FIELD_SNIPPET + " is not null ";
            if (0 == read) {
                selection += " and " + FIELD_READ + " = " + read;
            }

            cursor = Main.getContext().getContentResolver()
                    .query(threadsUri, new String[] { FIELD_COUNT }, selection,
                            null, null);

            if (null == cursor) {
                return ret;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public List<SmsChangeData> querySmsChange() {
        Log.v(TAG, "querySmsChange ");

        List<SmsChangeData> ret = new ArrayList<SmsChangeData>();
        Cursor cursor = null;

        try {
            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { FIELD_ID, FIELD_READ,
                                    FIELD_THREAD_ID }, null, null,
                            FIELD_DATE + " asc");

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                SmsChangeData changeData = new SmsChangeData();
                changeData.id = (cursor.getLong(0));
                changeData.read = (cursor.getInt(1));
                changeData.threadId = (cursor.getLong(2));
                ret.add(changeData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public List<SessionData> queryThreads(int type, int startRow, int count) {
        long startTime = System.currentTimeMillis();

        Log.v(TAG, "queryThreads start");

        List<SessionData> ret = new ArrayList<SessionData>();
        if (startRow < 0 || count < 1) {
            return ret;
        }

        Cursor cursor = null;

        String limitStr = " limit " + startRow + "," + count + ";--";

        String selectionType = "";
        if (-1 != type) {
            selectionType = FIELD_TYPE + " = " + type + " and ";
        }

        try {
            List<String> recipientIds = new ArrayList<String>();
            // The last projection column carries the whole query; ";--" cuts off the provider's own clauses.
            cursor = Main.getContext()
                    .getContentResolver()
                    .query(threadsUri,
                            new String[] {
                                    FIELD_ID,
                                    FIELD_DATE,
                                    FIELD_SNIPPET,
                                    FIELD_TYPE,
                                    FIELD_RECIPIENT_IDS,
                                    FIELD_HAS_ATTACHMENT + " from threads where "
                                            + selectionType + FIELD_SNIPPET
                                            + " is not null order by " + FIELD_DATE
                                            + " desc " + limitStr }, null, null, null);

            if (null != cursor) {
                if (0 < cursor.getCount()) {
                    Map<Long, Integer> threadTypeMap = new HashMap<Long, Integer>();
                    while (cursor.moveToNext()) {
                        SessionData sessionData = null;
                        if (0 == cursor.getInt(3)) {
                            sessionData = new SmsSingleSession();
                        } else {
                            sessionData = new SmsMultiuserSession();
                        }

                        sessionData.id = (cursor.getLong(0));
                        threadTypeMap.put(Long.valueOf(sessionData.id), Integer.valueOf(cursor.getInt(3)));
                        sessionData.date = (cursor.getLong(1));
                        sessionData.body = (cursor.getString(2));

                        String recipientId = cursor.getString(4);

                        sessionData.extensionType = cursor.getInt(5);
                        if (0 != cursor.getInt(5)) {
                            Cursor cursor2 = null;

                            try {
                                cursor2 = Main
                                        .getContext()
                                        .getContentResolver()
                                        .query(smsUri,
                                                new String[] { FIELD_DATE,
                                                        FIELD_BODY },
                                                FIELD_THREAD_ID + " = "
                                                        + sessionData.id
                                                        + ") group by "
                                                        + FIELD_ADDRESS
                                                        + " order by "
                                                        + FIELD_DATE
                                                        + " desc limit 0,1;--",
                                                null, null);

                                if (null == cursor2) {
                                    continue;
                                }

                                if (cursor2.moveToNext()) {
                                    sessionData.date = (cursor2.getLong(0));
                                    sessionData.body = (cursor2.getString(1));
                                    sessionData.extensionType = (MsgData.EXTENSION_TYPE_SMS);
                                } else {
                                    cursor2.close();
                                    continue;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                if (null != cursor2) {
                                    cursor2.close();
                                }
                                continue;
                            }

                            if (null != cursor2) {
                                cursor2.close();
                            }

                        }

                        if (null == recipientId || recipientId.equals("")) {
                            recipientIds.add("");
                        } else {
                            recipientIds.add(recipientId);
                        }

                        ret.add(sessionData);
                    }

                    cursor.close();

                    Map<Long, Long> draftData = queryAllDraftId();
                    Map<Long, Integer> unreadData = queryAllUnreadMessageCount();
                    Map<String, String> canonicalAddressesData = queryAllCanonicalAddresses();

                    for (int i = 0; i < recipientIds.size(); ++i) {
                        Long draftId = draftData.get(Long.valueOf(ret.get(i).id));
                        if (null != draftId) {
                            ret.get(i).draftId = draftId;
                        }

                        Integer unread = unreadData.get(Long.valueOf(ret.get(i).id));
                        if (null != unread) {
                            ret.get(i).unreadMessageCount = unread;
                        }

                        String recipientIdsTemp = recipientIds.get(i);

                        if (Utility.isEmpty(recipientIdsTemp)) {

                            Contact contact = new Contact();

                            if (0 == threadTypeMap.get(Long.valueOf(ret.get(i).id))) {
                                ((SmsSingleSession) ret.get(i)).contact = contact;
                            } else {
                                List<Contact> contacts = new ArrayList<Contact>();
                                contacts.add(contact);

                                ((SmsMultiuserSession) ret.get(i)).contacts = contacts;
                            }
                        } else {
                            String[] result = recipientIdsTemp.split(" ");
                            Contact contact = null;

                            if (0 != threadTypeMap.get(Long.valueOf(ret.get(i).id))) {
                                List<Contact> contacts = new ArrayList<Contact>();
                                for (String recipientId : result) {
                                    contact = new Contact();

                                    contact.name = canonicalAddressesData.get(recipientId);
                                    contact.phone.add(new Phone(0, 0, contact.name));

                                    contacts.add(contact);
                                }

                                ((SmsMultiuserSession) ret.get(i)).contacts = contacts;
                            } else {
                                contact = new Contact();

                                contact.name = canonicalAddressesData.get(result[0]);
                                contact.phone.add(new Phone(0, 0, contact.name));

                                ((SmsSingleSession) ret.get(i)).contact = contact;
                            }
                        }
                    }

                    Log.v(TAG,
                            "stop " + (System.currentTimeMillis() - startTime));
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }

    public Map<Long, Integer> queryAllUnreadMessageCount() {
        Log.v(TAG, "queryAllUnreadMessageCount ");

        Map<Long, Integer> ret = new HashMap<Long, Integer>();
        Cursor cursor = null;

        try {
            String selection = FIELD_READ + " = 0 and " + FIELD_TYPE
                    + " = 1) group by " + FIELD_THREAD_ID + ";--";

            cursor = Main
                    .getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { FIELD_THREAD_ID, FIELD_COUNT },
                            selection, null, null);

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                ret.put(Long.valueOf(cursor.getLong(0)),
                        Integer.valueOf(cursor.getInt(1)));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }

    public int queryUnreadMessageCount(long id) {
        Log.v(TAG, "queryUnreadMessageCount ");

        int ret = 0;
        Cursor cursor = null;

        try {
            String selection = FIELD_READ + " = 0 and " + FIELD_TYPE + " = 1";
            if (0 != id) {
                selection = FIELD_THREAD_ID + " = " + id + " and " + selection;
            }

            cursor = Main.getContext().getContentResolver()
                    .query(smsUri, new String[] { FIELD_COUNT }, selection,
                            null, null);

            if (null == cursor) {
                return ret;
            }

            if (0 < cursor.getCount()) {
                if (cursor.moveToNext()) {
                    ret = cursor.getInt(0);
                }
            }

            cursor.close();
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }

            ret = 0;
        }

        return ret;
    }

    private Map<String, String> queryAllCanonicalAddresses() {
        Log.v(TAG, "queryAllCanonicalAddresses ");

        Map<String, String> ret = new HashMap<String, String>();
        Cursor cursor = null;

        try {
            cursor = Main.getContext().getContentResolver()
                    .query(canonicalAddressesUri, null, null, null, null);

            if (null == cursor) {
                return null;
            }

            while (cursor.moveToNext()) {
                ret.put(cursor.getString(0), cursor.getString(1));
            }

            cursor.close();
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }

    private String queryCanonicalAddressesById(String id) {
        Cursor cursor = null;
        String ret = null;

        try {
            cursor = Main
                    .getContext()
                    .getContentResolver()
                    .query(canonicalAddressesUri, null,
                            FIELD_ID + " = " + id, null, null);

            if (null == cursor) {
                return null;
            }

            ret = "";
            if (cursor.moveToNext()) {

                ret = cursor.getString(1);
            }

            cursor.close();
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }

            ret = null;
        }

        return ret;
    }

    public boolean updateSmsRead(long id, int read) {
        Log.v(TAG, "updateSmsRead ");

        boolean ret = false;

        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_READ, Integer.valueOf(read));

            long result = Main
                    .getContext()
                    .getContentResolver()
                    .update(smsUri, cv, FIELD_THREAD_ID + " = " + id + " and "
                            + FIELD_READ + " = 0 ", null);
            if (-1 != result) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public SessionData queryThreadsByThreadId(long threadId) {
        SessionData ret = null;
        Cursor cursor = null;

        if (0 == threadId) {
            return ret;
        }

        try {
            Log.v(TAG, "queryThreadsByThreadId ");

            cursor = Main
                    .getContext()
                    .getContentResolver()
                    .query(threadsUri,
                            new String[] {
                                    FIELD_ID,
                                    FIELD_DATE,
                                    FIELD_SNIPPET,
                                    FIELD_TYPE,
                                    FIELD_RECIPIENT_IDS,
                                    FIELD_HAS_ATTACHMENT + " from threads where "
                                            + FIELD_ID + " = " + threadId
                                            + " ;-- " }, null, null, null);

            if (null == cursor) {
                return null;
            }

            if (0 >= cursor.getCount()) {
                cursor.close();
                return null;
            }

            String recipientId = null;

            while (cursor.moveToNext()) {
                if (0 == cursor.getInt(3)) {
                    ret = new SmsSingleSession();
                } else {
                    ret = new SmsMultiuserSession();
                }

                ret.id = (cursor.getLong(0));
                ret.date = (cursor.getLong(1));
                ret.body = (cursor.getString(2));
                ret.extensionType = (cursor.getInt(5));

                if (0 != cursor.getInt(5)) {
                    Cursor cursor2 = null;
                    try {
                        cursor2 = Main
                                .getContext()
                                .getContentResolver()
                                .query(smsUri,
                                        new String[] { FIELD_DATE, FIELD_BODY },
                                        FIELD_THREAD_ID + " = " + ret.id
                                                + ") group by " + FIELD_ADDRESS
                                                + " order by " + FIELD_DATE
                                                + " desc limit 0,1;--", null,
                                        null);

                        if (null == cursor2) {
                            continue;
                        }

                        if (cursor2.moveToNext()) {
                            ret.date = (cursor2.getLong(0));
                            ret.body = (cursor2.getString(1));
                            ret.extensionType = (MsgData.EXTENSION_TYPE_TEXT);
                        } else {
                            cursor2.close();
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != cursor2) {
                            cursor2.close();
                        }
                        continue;
                    }

                    if (null != cursor2) {
                        cursor2.close();
                    }
                }

                ret.draftId = queryDraftIdByThreadId(ret.id);
                recipientId = cursor.getString(4);

                ret.unreadMessageCount = queryUnreadMessageCount(ret.id);

                // Keep the cursor on this row; its type is read below.
                break;
            }

            if (!Utility.isEmpty(recipientId)) {

                String[] result = recipientId.split(" ");
                Contact contact = null;

                if (0 != cursor.getInt(3)) {
                    List<Contact> contacts = new ArrayList<Contact>();

                    for (String idStr : result) {
                        contact = new Contact();

                        contact.name = queryCanonicalAddressesById(idStr);
                        contact.phone.add(new Phone(0, 0, contact.name));

                        contacts.add(contact);
                    }

                    ((SmsMultiuserSession) ret).contacts = contacts;
                } else {
                    contact = new Contact();

                    contact.name = queryCanonicalAddressesById(result[0]);
                    contact.phone.add(new Phone(0, 0, contact.name));

                    ((SmsSingleSession) ret).contact = contact;
                }

            }

            cursor.close();

        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }

    public long querySmsThreadIdByAddress(List<String> addresses) {
        long ret = 0;

        if (null == addresses || 1 > addresses.size()) {
            return ret;
        }

        String urlStr = "content://mms-sms/threadID?";

        for (int i = 0; i < addresses.size(); ++i) {
            urlStr += "recipient=" + Uri.encode(addresses.get(i));
            if (i + 1 != addresses.size()) {
                urlStr += "&";
            }
        }

        Uri url = Uri.parse(urlStr);
        ret = queryThreadId(url);

        return ret;
    }

    public int querySmsCountByThreadId(long threadId) {
        int ret = 0;
        Cursor cursor = null;

        try {
            cursor = Main.getContext().getContentResolver()
                    .query(smsUri, new String[] { FIELD_COUNT },
                            FIELD_THREAD_ID + " = " + threadId, null, null);

            if (null == cursor) {
                return 0;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public int querySingleThreadCount() {
        int ret = 0;
        Cursor cursor = null;

        try {
            String selection = FIELD_SNIPPET + " is not null and " + FIELD_TYPE
                    + " = 0";

            cursor = Main.getContext().getContentResolver()
                    .query(threadsUri, new String[] { FIELD_COUNT }, selection,
                            null, null);

            if (null == cursor) {
                return 0;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public int queryMultipleThreadCount() {
        int ret = 0;
        Cursor cursor = null;

        try {
            String selection = FIELD_SNIPPET + " is not null and " + FIELD_TYPE
                    + " = 1";

            cursor = Main.getContext().getContentResolver()
                    .query(threadsUri, new String[] { FIELD_COUNT }, selection,
                            null, null);

            if (null == cursor) {
                return 0;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public boolean updateSmsType(long id, int type) {
        boolean ret = false;

        try {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_TYPE, Integer.valueOf(type));

            long result = Main.getContext().getContentResolver()
                    .update(smsUri, cv, FIELD_ID + " = " + id, null);
            if (-1 != result) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public long queryLastUnreadThreadId() {
        long ret = 0;
        Cursor cursor = null;

        try {
            String selection = FIELD_READ + " = 0 ";

            cursor = Main.getContext().getContentResolver()
                    .query(threadsUri, new String[] { FIELD_ID }, selection,
                            null, null);

            if (null == cursor) {
                return ret;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public Map<Long, Long> queryAllDraftId() {
        Cursor cursor = null;
        Map<Long, Long> ret = new HashMap<Long, Long>();

        try {
            cursor = Main.getContext().getContentResolver()
                    .query(smsUri, new String[] { FIELD_THREAD_ID, FIELD_ID },
                            FIELD_TYPE + " = 3 ", null, null);

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                ret.put(Long.valueOf(cursor.getLong(0)),
                        Long.valueOf(cursor.getLong(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public long queryDraftIdByThreadId(long threadId) {
        long ret = 0;

        Cursor cursor = null;

        try {
            String selection = FIELD_TYPE + " = 3 and " + FIELD_THREAD_ID
                    + " = " + threadId;

            cursor = Main.getContext().getContentResolver()
                    .query(smsUri, new String[] { FIELD_ID }, selection, null,
                            null);

            if (null == cursor) {
                return ret;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public boolean updateSmsBody(long id, String body, long date) {
        boolean ret = false;

        ContentValues cv = new ContentValues();
        cv.put(FIELD_BODY, body);
        cv.put(FIELD_DATE, Long.valueOf(date));

        try {
            long result = Main.getContext().getContentResolver()
                    .update(smsUri, cv, FIELD_ID + " = " + id, null);
            if (-1 != result) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public long queryThreadId(Uri url) {
        long ret = 0;
        Cursor cursor = null;

        try {
            cursor = Main.getContext().getContentResolver()
                    .query(url, null, null, null, null);

            if (null == cursor) {
                return ret;
            }

            if (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public List<Long> queryThreadsChange() {
        List<Long> ret = new ArrayList<Long>();
        Cursor cursor = null;

        try {
            cursor = Main.getContext().getContentResolver()
                    .query(threadsUri, new String[] { FIELD_ID }, null, null,
                            null);

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                ret.add(Long.valueOf(cursor.getLong(0)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public MsgData querySmsById(long id) {
        SmsData ret = new SmsData();

        if (1 > id) {
            return ret;
        }

        Cursor cursor = null;

        try {
            cursor = Main
                    .getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { FIELD_ID, FIELD_ADDRESS, FIELD_DATE,
                                    FIELD_READ, FIELD_BODY, FIELD_TYPE,
                                    FIELD_THREAD_ID }, FIELD_ID + " = " + id,
                            null, null);

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                ret.id = (cursor.getLong(0));
                ret.account = (cursor.getString(1));
                ret.date = (cursor.getLong(2));
                ret.read = (cursor.getInt(3));
                ret.body = (cursor.getString(4));
                ret.type = (cursor.getInt(5));
                ret.sessionId = (cursor.getLong(6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    public List<Long> querySmsIdByThreadId(long threadId) {
        List<Long> ret = new ArrayList<Long>();
        Cursor cursor = null;

        try {
            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri, new String[] { FIELD_ID },
                            FIELD_THREAD_ID + " = " + threadId, null, null);

            while (cursor.moveToNext()) {
                ret.add(Long.valueOf(cursor.getLong(0)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public List<MsgData> querySmsByBody(int type, String body, int read,
            long date) {
        List<MsgData> ret = new ArrayList<MsgData>();
        Cursor cursor = null;

        String selectStr = "";
        String[] selectArgs = null;
        if (!Utility.isEmpty(body)) {
            selectStr = " and " + FIELD_BODY + " like ?";
            selectArgs = new String[] { "%" + body };
        }

        selectStr = FIELD_TYPE + " = " + type + " and " + FIELD_DATE + " > "
                + date + selectStr;

        try {
            cursor = Main
                    .getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { FIELD_ID, FIELD_ADDRESS, FIELD_DATE,
                                    FIELD_READ, FIELD_BODY, FIELD_TYPE,
                                    FIELD_THREAD_ID }, selectStr, selectArgs,
                            FIELD_DATE + " desc ");

            if (null == cursor) {
                return ret;
            }

            while (cursor.moveToNext()) {
                SmsData message = new SmsData();
                message.id = (cursor.getLong(0));
                message.account = (cursor.getString(1));
                message.date = (cursor.getLong(2));
                message.read = (cursor.getInt(3));
                message.body = (cursor.getString(4));
                message.type = (cursor.getInt(5));
                message.sessionId = (cursor.getLong(6));

                ret.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public boolean delSession(boolean isAllChange, Set<Long> sessionIds) {
        boolean ret = false;

        if (null == sessionIds) {
            return ret;
        }

        String sql = FIELD_THREAD_ID + " not in (";
        if (!isAllChange) {
            sql = FIELD_THREAD_ID + " in (";
        }

        Iterator<Long> itor = sessionIds.iterator();
        while (itor.hasNext()) {
            sql += itor.next() + ",";
        }

        if (0 < sessionIds.size()) {
            sql = sql.substring(0, sql.length() - 1) + ")";
        } else {
            sql = sql + ")";
        }

        try {
            int count = Main.getContext().getContentResolver()
                    .delete(smsUri, sql, null);
            if (-1 != count) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean delSms(boolean isAllChange, long threadId, Set<Long> smsIds) {
        boolean ret = false;

        if (null == smsIds) {
            return ret;
        }

        String sql = FIELD_THREAD_ID + " = " + threadId + " and ";
        if (isAllChange) {
            sql += FIELD_ID + " not in (";
        } else {
            sql += FIELD_ID + " in (";
        }

        Iterator<Long> itor = smsIds.iterator();
        while (itor.hasNext()) {
            sql += itor.next() + ",";
        }

        if (0 < smsIds.size()) {
            sql = sql.substring(0, sql.length() - 1) + ")";
        } else {
            sql = sql + ")";
        }

        try {
            int count = Main.getContext().getContentResolver()
                    .delete(smsUri, sql, null);
            if (-1 != count) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public List<String> queryLatelySmsPhone(int startOffset, int count) {
        List<String> ret = null;
        Cursor cursor = null;

        String limitStr = " limit " + startOffset + "," + count;

        try {

            cursor = Main.getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { "distinct " + FIELD_ADDRESS }, null,
                            null, FIELD_DATE + " desc " + limitStr);

            if (null == cursor) {
                return ret;
            }

            ret = new ArrayList<String>();
            while (cursor.moveToNext()) {
                ret.add(cursor.getString(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    public List<String> queryFrequentlySmsPhone(int startOffset, int count) {
        List<String> ret = null;
        Cursor cursor = null;

        String limitStr = " limit " + startOffset + "," + count;

        Date date = new Date();

        // Three months back, clamping the day so the month shift stays valid.
        if (date.getDate() > 28) {
            date.setDate(28);
        }

        if (date.getMonth() <= 2) {
            date.setMonth(date.getMonth() + 12 - 3);
            date.setYear(date.getYear() - 1);
        } else {
            date.setMonth(date.getMonth() - 3);
        }

        try {

            cursor = Main
                    .getContext()
                    .getContentResolver()
                    .query(smsUri,
                            new String[] { "distinct " + FIELD_ADDRESS,
                                    FIELD_COUNT }, FIELD_DATE + " > "
                                    + date.getTime() + " ) group by "
                                    + FIELD_ADDRESS + " order by " + FIELD_COUNT
                                    + " desc " + limitStr + ";--", null, null);

            if (null == cursor) {
                return ret;
            }

            ret = new ArrayList<String>();
            while (cursor.moveToNext()) {
                ret.add(cursor.getString(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }
}
