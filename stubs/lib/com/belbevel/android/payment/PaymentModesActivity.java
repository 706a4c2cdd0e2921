// Stands in for the payment SDK's payment screen (the SDK is not served; a billing stand-in): it
// shows the order and its amount with Pay and Cancel. It answers unpaid: Cancel or Back returns
// RESULT_CANCELED, Pay returns RESULT_OK with a declined transaction, unless a test has called
// setApprovesPayments(true), when Pay returns status "0300" with the gateway's and the bank's ids.
// A request without "checkoutData" or "belbevel.payment.publicKey" returns -2 with "error_code"
// and "error_description", as the real screen does.
package com.belbevel.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevel.android.payment.model.Checkout;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentModesActivity extends Activity {
    public static final int RESULT_ERROR = -2;
    private static volatile boolean approvesPayments;
    private final SecureRandom random = new SecureRandom();
    private Checkout checkout;

    /**
     * Only tests call this, to have Pay approve the payment.
     */
    public static void setApprovesPayments(boolean approves) {
        approvesPayments = approves;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        if (checkout == null || getIntent().getStringExtra("belbevel.payment.publicKey") == null) {
            setResult(RESULT_ERROR, new Intent().putExtra("error_code", "ERROR_PAYMENT_REQUEST")
                    .putExtra("error_description", "The payment request has no checkout data or no public key."));
            finish();
            return;
        }
        Checkout.Transaction transaction = checkout.getMerchantRequestPayload().getTransaction();
        TextView order = new TextView(this);
        order.setText("Order " + transaction.getIdentifier() + "\n" + transaction.getCurrency() + " " + transaction.getAmount());
        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setOnClickListener(view -> pay());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> finish());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(order);
        layout.addView(pay);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void pay() {
        String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        if (approvesPayments) {
            checkout.setMerchantResponsePayload("0300", "SUCCESS", "", newIdentifier(), newIdentifier(), dateTime);
        } else {
            checkout.setMerchantResponsePayload("0399", "FAILURE", "Transaction declined", newIdentifier(), "", dateTime);
        }
        setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        finish();
    }

    private String newIdentifier() {
        return String.valueOf(1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L);
    }
}
