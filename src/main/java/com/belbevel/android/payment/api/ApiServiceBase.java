package com.belbevel.android.payment.api;

import c.s;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class ApiServiceBase {

	/**
	 * Builds a new client and service proxy on every call and caches nothing, so callers should
	 * keep the returned instance.
	 */
	protected ApiServiceInterface getAPIServiceInterface() {

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// Level NONE makes this interceptor log nothing.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
		httpClient.a(loggingInterceptor);

		httpClient.b(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request original = chain.request();

				// Customize the request
				Request request = original.newBuilder().b("Accept-Encoding", "gzip").build();

				// Proceeds with the rebuilt request, not the original, so the changes made above
				// are the ones that are sent.
				Response response = chain.proceed(request);
				return response;
			}
		});

		httpClient.a(30, TimeUnit.SECONDS);

		s retrofit = new s.a_2().a(
				"https://www.payments.example").a(
				c.a.a.a_2.a()).a(httpClient.build())
				.a();
		return retrofit.a(ApiServiceInterface.class);
	}
}
