/*
 * Receives a one-time code that SmsReceiver extracted from a message.
 */
package com.alroto.jcb.jcbpart.sms;

public interface OtpListener {

    void onOtpReceived(String otp);
}
