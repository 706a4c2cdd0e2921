package com.belbevel.android.payment.api;

/**
 * Retrofit service of the payment SDK's API, created by ApiServiceBase. It declares no call.
 */
public interface ApiServiceInterface {
}
