package com.obvanex.guardian.sms;

/**
 * 短信
 */

public class SmsData extends SmsMsg {

    public SmsData() {
        super(-1);
    }

    public SmsData(long sessionId, String account, String body) {
        super(6, sessionId, account, -1, body, System
                .currentTimeMillis());
    }

}
