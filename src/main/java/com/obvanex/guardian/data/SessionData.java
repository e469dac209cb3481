package com.obvanex.guardian.data;

import android.graphics.Bitmap;
import android.os.Parcelable;

/**
 * 会话信息的包装类
 */
public abstract class SessionData implements Parcelable {
    /**
     * 发送单条短信
     */
    public static final int TYPE_SMS_SINGLE = 0x00;
    /**
     * 发送多条短信
     */
    public static final int TYPE_SMS_MULTIUSER = 0x01;
    /**
     * 单人即时消息
     */
    public static final int TYPE_IM_SINGLE = 0x02;
    /**
     * 群组即时消息
     */
    public static final int TYPE_IM_MULTIUSER = 0x03;
    /**
     * 集群即时消息
     */
    public static final int TYPE_IM_CLUSTER = 0x04;

    /**
     * 好友
     */
    public static final int CONTACT_IM = 1;
    /**
     * 好友（不支持即时消息）
     */
    public static final int CONTACT_NOT_IM = 2;
    /**
     * 非好友支持即时消息
     */
    public static final int NOT_CONTACT_IM = 3;
    /**
     * 非好友不支持即时消息
     */
    public static final int NOT_CONTACT_NOT_IM = 4;
    /**
     * 群组
     */
    public static final int GROUP = 5;
    /**
     * 可能的好友
     */
    public static final int MAYBE_FRIEND = 6;
    /**
     * IM集群
     */
    public static final int IM_CLUSTER = 7;

    /**
     * 会话 ID
     */
    public long id;
    /**
     * 会话类型
     */
    public int type;
    /**
     * 会话草稿Id
     */
    public long draftId;
    /**
     * 会话内容摘要
     */
    public String body;
    /**
     * 消息体的类型,由{MsgData}中的静态类型标示决定
     */
    public int extensionType;
    /**
     * 未读数
     */
    public int unreadMessageCount;

    /**
     * 最后一次沟通时间
     */
    public long date;

    /**
     * 最后更新时间
     */
    public String strDate;


    /**
     * 即时消息在线状态
     */
    public int imStatu;


    /**
     * 图像
     */
    public Bitmap photo;


    /**
     * The type should be one of TYPE_SMS_SINGLE to TYPE_IM_CLUSTER. The value is stored without a
     * check.
     */
    public SessionData(final int type) {
        super();
        this.type = type;
    }

    /**
     * 是否是单人会话
     */
    public boolean isSingleSession() {
        // Only the two single-party kinds count. Multiuser and cluster sessions, whether SMS or
        // IM, return false.
        return type == TYPE_IM_SINGLE || type == TYPE_SMS_SINGLE;
    }

    /**
     * 是否是单人会话
     *
     * @param type {@link #type}
     */
    public static boolean isSingleSession(final int type) {
        // Static form for when only the type value is at hand. For example,
        // isSingleSession(TYPE_SMS_SINGLE) is true and isSingleSession(TYPE_IM_CLUSTER) is false.
        return type == TYPE_IM_SINGLE || type == TYPE_SMS_SINGLE;
    }


    /**
     * Role flag of the current user. ChatMember.roleFlag refers to this method for its meaning.
     */
    public abstract int getRoleFlag();
}
