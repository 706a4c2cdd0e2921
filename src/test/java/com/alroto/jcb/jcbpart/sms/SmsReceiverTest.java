/*
 * Builds SMS-DELIVER PDUs by hand and broadcasts them as received SMS while the login screen's OTP
 * dialog is open. The test logs in with a mobile number so that the server issues an OTP and the
 * dialog appears. It then sends one SMS from another sender, which must leave the field empty, and
 * one from the OTP sender. That second message must fill the field with the OTP, enable the
 * validate button and show the submit message.
 */
package com.alroto.jcb.jcbpart.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.TextView;

import com.alroto.jcb.jcbpart.ServerTest;
import com.alroto.jcb.jcbpart.activity.LoginActivity;
import com.jcb.genuineparts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/** L16: an SMS from the OTP sender fills the open OTP field. */
public class SmsReceiverTest extends ServerTest {

    /** GSM 7-bit packing of ASCII letters, digits, spaces and hyphens, which the GSM alphabet keeps as they are. */
    private static byte[] pack(String text) {
        // Every character takes 7 bits, so the array length is the total bits rounded up to whole
        // bytes, e.g. 8 characters give (56 + 7) / 8 = 7 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Writes the low bits of the character at its bit offset; the byte cast drops what
            // does not fit in this byte.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // When the offset in the byte is 2 or more, the 7 bits cross into the next byte and
            // the rest goes there. E.g. "AB": 'A' fills bits 0-6 of byte 0; 'B' at offset 7 puts
            // its lowest bit in byte 0 and 'B' >> 1 into byte 1.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
        }
        return packed;
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender. */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);  // no service centre
        pdu.write(0x04);  // SMS-DELIVER, no more messages
        // The packed alphanumeric address is counted in half-bytes: 9 characters are 63 bits, and
        // (63 + 3) / 4 = 16 semi-octets, the 8 packed bytes.
        pdu.write((sender.length() * 7 + 3) / 4);  // address length in semi-octets
        pdu.write(0xD0);  // alphanumeric address
        pdu.writeBytes(pack(sender));
        pdu.write(0x00);  // protocol
        pdu.write(0x00);  // GSM 7-bit alphabet
        pdu.writeBytes(new byte[]{0x52, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00});  // time stamp
        // For the 7-bit alphabet the user data length is the number of characters, not bytes.
        pdu.write(body.length());
        pdu.writeBytes(pack(body));
        return pdu.toByteArray();
    }

    private static void receiveSms(String sender, String body) {
        // The "pdus" and "format" extras carry the message the way the platform delivers it, so a
        // receiver can rebuild it from the PDU.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(sender, body)}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Runs the main looper's queued work so the broadcast reaches the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otpFromTheSenderFillsTheOpenOtpField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_guest_login, "9000000001");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // The login reply is what opens the OTP dialog, so the dialog is read only after
        // waitForServer.
        waitForServer();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView otp = dialog.findViewById(R.id.et_otp);

        // A message from another sender that also holds digits must not be taken as an OTP.
        receiveSms("AD-OFFERS", "Sale 2024 ends 3112");
        assertEquals("", otp.getText().toString());
        receiveSms("HP-SENDER", "Your OTP is " + server.lastOtp("9000000001"));
        assertEquals(server.lastOtp("9000000001"), otp.getText().toString());
        assertTrue(dialog.findViewById(R.id.tv_validate_otp).isEnabled());
        assertEquals(login.getString(R.string.submit_otp), ((TextView) dialog.findViewById(R.id.tv_otp_message)).getText());
    }
}
