package com.obvanex.guardian.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for chat messages. The type, extensionType and read fields take the constants
 * declared below.
 */
public abstract class MsgData {
    /**
     * 类别.标示是什么消息
     */
    public static final int CATEGORY_SMS = 1;

    /**
     * 未读
     */
    public static final int READ_UNREAD = 0;
    /**
     * 已读
     */
    public static final int READ_READED = 1;
    /**
     * 短信
     */
    public static final int EXTENSION_TYPE_SMS = -1;
    /**
     * 文本消息
     */
    public static final int EXTENSION_TYPE_TEXT = 0;
    /**
     * 图片消息
     */
    public static final int EXTENSION_TYPE_IMG = 1;
    /**
     * 彩信消息
     */
    public static final int EXTENSION_TYPE_MMS = 2;
 
    public static final int EXTENSION_TYPE_SHOW_BOX = 4;
    public static final int TYPE_SHOW_WINDOWS_MESSAGE = 10;
    /**
     * 正在接收消息
     */
    public static final int EXTENSION_TYPE_RECEIVEING = 7;

    public MsgData() {
    }

    /**
     * Stores the values as given. The id, read, from and expiryDate fields keep their defaults.
     */
    public MsgData(int type, long sessionId, String account, int extensionType, String body, long date) {
        this.date = date;
        this.sessionId = sessionId;
        this.type = type;
        this.extensionType = extensionType;
        this.account = account;
        this.body = body;
    }

    /**
     * Builds a holder that carries only an extension type: account and body are null and date is
     * 0. Because this goes through the full constructor, type ends up 0, not TYPE_SENDING.
     */
    public MsgData(int extensionType) {
        this(0, 0, null, extensionType, null, 0);
    }


    /**
     * 消息id
     */
    public long id;
    
    public Bitmap Mms_bm;
    public String Mms_id;
    /**
     * 消息的类型,见TYPE开头的常量
     */
    public int type = TYPE_SENDING;


    public int from;
    /**
     * 账户.可能是电话或IM账户名
     */
    public String account;
    /**
     * 短信体拥有的扩展类型,见EXTENSION_TYPE_开头的常量
     */
    public int extensionType;

    public String body;
    public long date;
    /**
     * 消息的阅读状态
     */
    public int read;
    /**
     * 会话id
     */
    public long sessionId;

    public static final int PROCESS_UNPROCESS = 0;
    public static final int PROCESS_PROCESSED = 1;

    /**
     * 接收到的消息
     */
    public static final int TYPE_RECEIVE = 0x01;
    /**
     * 已发送
     */
    public static final int TYPE_SENDED = 0x02;
    /**
     * 草稿
     */
    public static final int TYPE_DRAFT = 0x03;
    /**
     * 发件箱
     */
    public static final int TYPE_SEND_BOX = 0x04;
    /**
     * 发送失败
     */
    public static final int TYPE_SEND_FAIL = 0x05;
    /**
     * 正在发送
     */
    public static final int TYPE_SENDING = 0x06;
    /**
     * 标记已读
     */
    public static final int STATUS_READED = 0x05;

    public long expiryDate;

    /**
     * 获取时间戳
     */
    public String getTimeStamp(Context ctx) {
        long nowTime = System.currentTimeMillis();
        long relTime = nowTime - date;

        String timeStr = "2012年2月14日";
        if (relTime > 0) {
            if (relTime < 1000 * 60 * 60) {
                if (relTime < 1000 * 30) {
                    timeStr = "30秒前";
                } else {
                    timeStr = "2012年2月14日";
                }
            }
        }
        return timeStr;
    }

    /**
     * Formats date in the device's default time zone with zero-padded fields, so 9:05:03 becomes
     * 090503. A new formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    public String getdate() {
        Date d = new Date(date);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String s = fmt.format(d);
        return s;
    }

}
