/*
 * SmsMsg fixed to the SMS extension type. The three-argument form creates a sending-state message
 * timestamped now.
 */
package com.obvanex.guardian.sms;

/**
 * 短信
 */

public class SmsData extends SmsMsg {

    public SmsData() {
        super(EXTENSION_TYPE_SMS);
    }

    public SmsData(long sessionId, String account, String body) {
        super(TYPE_SENDING, sessionId, account, EXTENSION_TYPE_SMS, body, System
                .currentTimeMillis());
    }

}
