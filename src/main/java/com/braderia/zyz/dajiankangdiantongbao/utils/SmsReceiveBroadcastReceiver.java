/*
 * Listens for incoming SMS, joins the parts of the message, finds the first standalone run of 4 to
 * 6 digits and sends it to the handler as message what 1 with the code string as obj.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//接收短信, 取出其中的验证码以 what=1 发给 handler
public class SmsReceiveBroadcastReceiver extends BroadcastReceiver {

    /**
     * The lookarounds forbid a neighbouring digit, so in "code 123456, valid 5 min" the match is
     * 123456, while a 7-digit run matches nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private final Handler handler;

    public SmsReceiveBroadcastReceiver(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // A long message arrives in several parts; appending them in order keeps a code split
        // across parts whole.
        for (SmsMessage message : messages) {
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            handler.obtainMessage(1, matcher.group()).sendToTarget();
        }
    }
}
