/*
 * Builds a Retrofit client for ApiServiceInterface that subclasses get from
 * getAPIServiceInterface. The client converts bodies with Gson, adds a gzip Accept-Encoding header
 * to each network request and uses a 30-second connect timeout.
 */
package com.belbevel.android.payment.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiServiceBase {

	/**
	 * Creates a new OkHttpClient and Retrofit on every call, and nothing is cached between calls.
	 */
	protected ApiServiceInterface getAPIServiceInterface() {

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// Level NONE makes this interceptor log nothing.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
		httpClient.addInterceptor(loggingInterceptor);

		// Registered as a network interceptor, so it sees each request actually sent on the wire,
		// including redirects and retries.
		httpClient.addNetworkInterceptor(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request original = chain.request();

				// Customize the request
				Request request = original.newBuilder().header("Accept-Encoding", "gzip").build();

				return chain.proceed(request);
			}
		});

		// Only the connect timeout is set, so read and write timeouts keep OkHttp's defaults.
		httpClient.connectTimeout(30, TimeUnit.SECONDS);

		Retrofit retrofit = new Retrofit.Builder().baseUrl(
				"https://www.payments.example").addConverterFactory(
				GsonConverterFactory.create()).client(httpClient.build())
				.build();
		return retrofit.create(ApiServiceInterface.class);
	}
}
