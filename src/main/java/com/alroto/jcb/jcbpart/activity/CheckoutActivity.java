/*
 * Activity that inflates the checkout layout when created and keeps fixed merchant ID, currency
 * code and access code strings as final fields.
 */
package com.alroto.jcb.jcbpart.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jcb.genuineparts.R;

public class CheckoutActivity extends AppCompatActivity {

    private final String merchantId = "YOUR_MERCHANT_ID";
    private final String currencyCode = "INR";

    private final String accessCode = "YOUR_ACCESS_CODE";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
    }
}
