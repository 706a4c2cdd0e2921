/*
 * Checks how ApiServiceBase assembles its Retrofit service under Robolectric. The test reads the
 * Retrofit instance by reflection out of the invocation handler of the returned service proxy. It
 * then asserts that instance's base URL, its Gson converter, the OkHttp connect timeout and the
 * first application interceptor. Last, it runs the first network interceptor against a hand-built
 * Interceptor.Chain proxy to see which Accept-Encoding header would go out.
 */
package com.belbevel.android.payment.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServiceBaseTest {

    @Test
    public void buildsTheServiceAtThePaymentHostOnOkHttpWithItsInterceptorsAndTimeout() throws Exception {
        ApiServiceInterface service = new ApiServiceBase() {
        }.getAPIServiceInterface();
        // Proxy.getInvocationHandler throws IllegalArgumentException unless the service is a
        // java.lang.reflect.Proxy instance, so this line also requires that the interface object
        // came from a dynamic proxy.
        Object handler = Proxy.getInvocationHandler(service);
        Retrofit retrofit = null;
        // The Retrofit is found by field type, not by field name; if no field has that type,
        // retrofit stays null and the base URL assertion fails with a NullPointerException.
        for (Field field : handler.getClass().getDeclaredFields()) {
            if (field.getType() == Retrofit.class) {
                field.setAccessible(true);
                retrofit = (Retrofit) field.get(handler);
            }
        }
        assertEquals("https://www.payments.example/", retrofit.baseUrl().toString());
        assertTrue(retrofit.converterFactories().stream().anyMatch(factory -> factory instanceof GsonConverterFactory));
        OkHttpClient client = (OkHttpClient) retrofit.callFactory();
        // 30_000 ms is a 30-second connect timeout.
        assertEquals(30_000, client.connectTimeoutMillis());
        assertEquals(HttpLoggingInterceptor.Level.NONE, ((HttpLoggingInterceptor) client.interceptors().get(0)).getLevel());

        Request original = new Request.Builder().url("https://www.payments.example/banks").header("Accept-Encoding", "identity").build();
        Request[] sent = new Request[1];
        Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return original;
                    }
                    sent[0] = (Request) args[0];
                    return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
                });
        client.networkInterceptors().get(0).intercept(chain);
        // A single "gzip" value means the interceptor replaced the "identity" header rather than
        // adding a second value next to it.
        assertEquals(Collections.singletonList("gzip"), sent[0].headers("Accept-Encoding"));
    }
}
