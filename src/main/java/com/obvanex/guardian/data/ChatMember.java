package com.obvanex.guardian.data;

import android.graphics.Bitmap;

/**
 * 保存Chat Activity的信息
 */
public class ChatMember {
    /**
     * 帐号
     */
    public String account = "";
    /**
     * 集群Id
     */
    public String clusterId;
    /**
     * 标示消息类型
     */
    public int sessionType = 0;

    /**
     * 是否接收短信
     */
    public boolean noticeSms = false;

    /**
     * 是否接收即时消息
     */
    public boolean noticeIm = false;

    /**
     * 当前选中的Tab
     */
    public int currentTab = 1;

    /**
     * 即时消息类型
     */
    public int imType = 2;

    /**
     * 好友id
     */
    public long friendId = 0;

    /**
     * 联系人id
     */
    public long contactId = 0;

    /**
     * IM会话id
     */
    public long imSessionId = 0;
    /**
     * SMS会话id
     */
    public long smsSessionId = 0;

    /**
     * 即时消息草稿ID保存
     */
    public long imDraftId = -1;


    /**
     * Notes 短消息草稿ID保存
     */
    public long smsDraftId = -1;

    /**
     * Notes 短消息草稿保存
     */
    public String smsDraft = "";

    /**
     * Notes 即时消息草稿保存
     */
    public String imDraft = "";

    /**
     * Notes 短消息草稿保存
     */
    public String smsDraftChange = "";

    /**
     * Notes 即时消息草稿保存
     */
    public String imDraftChange = "";

    /**
     * 显示名称
     */
    public String name = "";

    /**
     * 电话
     */
    public String phone = "";

    /**
     * 头像
     */
    public Bitmap photo = null;


    /**
     * 服务器返回的好友状态
     */
    public int imStatu = 0;

    /**
     * 当前用户的角色标志位参见 {@link SessionData}
     */
    public int roleFlag = 0;

    /**
     * The constructor overrides the field defaults: sessionType starts at 1 instead of 0, and
     * clusterId starts as an empty string instead of null. Callers can therefore compare clusterId
     * without a null check.
     */
    public ChatMember() {
        sessionType = 1;
        clusterId = "";
    }
}
