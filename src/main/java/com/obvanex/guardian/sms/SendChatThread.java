/*
 * Provides one shared SendChatThread, created when the class loads and returned by getInstance.
 */
package com.obvanex.guardian.sms;

public class SendChatThread extends QueueSingleThread {

    private static SendChatThread sendChatThread = new SendChatThread();

    public static SendChatThread getInstance() {
        return sendChatThread;
    }

}
