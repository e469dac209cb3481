/*
 * Three callbacks, each receiving a record id and a session id.
 */
package com.obvanex.guardian.sms;

/**
 * 数据库监听器
 */

public interface SmsDBListener {
    void addSms(long id,long sessionId);

    void deleteSms(long id,long sessionId);

    void updateSms(long id,long sessionId);
}
