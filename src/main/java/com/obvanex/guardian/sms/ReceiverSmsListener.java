/*
 * Callback interface through which a received SmsMsg reaches a listener.
 */
package com.obvanex.guardian.sms;

/**
 * 收到短信的监听器
 */

public interface ReceiverSmsListener {
    void receiverSms(SmsMsg smsMsg);
}
