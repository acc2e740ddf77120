/*
 * Reads each message carried by an incoming SMS broadcast, takes the first run of digits in its
 * body and passes it to whichever listener was bound last. With no listener bound, the messages
 * are read and dropped.
 */
package com.tordaria.nzpsurvey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Takes the OTP out of an incoming SMS and hands it to the bound listener
public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so a screen can register through bindListener without holding the receiver; a new
     * bind replaces the old listener.
     */
    private static SmsListener mListener;

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher otp = Pattern.compile("\\d+").matcher(sms.getMessageBody());
            // Only the first match is sent: for a body "code 4821 for 5 min", 4821 is sent, and a
            // body with no digits sends nothing.
            if (mListener != null && otp.find()) {
                mListener.messageReceived(otp.group());
            }
        }
    }
}
