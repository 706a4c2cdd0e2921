/*
 * Receives incoming SMS broadcasts, extracts a four-digit code from each message and hands it to
 * one static OtpListener registered with setOtpListener. The listener is shared by all receiver
 * instances and stays set until clearOtpListener is called, so callers must clear it when they no
 * longer want codes.
 */
package com.alroto.jcb.jcbpart.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.alroto.jcb.jcbpart.util.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getName();
    private static OtpListener otpListener;

    public static void setOtpListener(OtpListener listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Each PDU is one message part and is decoded on its own; a missing pdus extra
                // makes the loop throw, which the catch below logs.
                Object[] pdus = (Object[]) extras.get("pdus");
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String senderPhono = smsMessage.getDisplayOriginatingAddress();
                    String totalMessage = smsMessage.getDisplayMessageBody();
                    // Runs of four digits are matched without overlap, so 123456 yields only 1234,
                    // and in "code 4821, valid 10 min" the code is 4821.
                    Pattern p = Pattern.compile("[0-9]{4}");
                    Matcher m = p.matcher(totalMessage);
                    // The last 4-digit group in the message is taken as the OTP
                    String otp = null;
                    while (m.find()) {
                        otp = m.group();
                    }
                    // Only senders whose display address contains HP-SENDER are passed on, and otp
                    // is null when the message has no four-digit run.
                    if (!TextUtils.isEmpty("HP-SENDER")
                            && senderPhono.contains("HP-SENDER") && otpListener != null) {
                        otpListener.onOtpReceived(otp);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError("Exception receiving OTP", e);
        }
    }

    public static void clearOtpListener() {
        otpListener = null;
    }
}
