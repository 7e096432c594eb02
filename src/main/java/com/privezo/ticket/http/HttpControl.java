/*
 * Builds and caches the single Retrofit implementation of MyApiEndpointInterface that the app uses
 * for network requests. The first getInstance call sets up an OkHttp client with two cookie
 * interceptors and 6-second timeouts, plus a Gson converter, and every later call returns that
 * same object. newRequest builds a plain OkHttp request carrying a tag.
 */
package com.privezo.ticket.http;

import android.content.Context;

import com.google.gson.Gson;
import com.privezo.ticket.util.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求
 */
public final class HttpControl {
    /**
     * Static and lazily filled, so whichever context first calls getInstance supplies the cookie
     * interceptors kept for the process.
     */
    private static MyApiEndpointInterface myApiEndpointInterface;
    public static final HttpControl INSTANCE = new HttpControl();

    /**
     * Passing the application context to the interceptors keeps them from holding an Activity that
     * they outlive.
     */
    private OkHttpClient getClient(Context context) {
        return new OkHttpClient.Builder().addInterceptor(new ReceivedCookiesInterceptor(context.getApplicationContext())).addInterceptor(new AddCookiesInterceptor(context.getApplicationContext())).connectTimeout(6, TimeUnit.SECONDS).readTimeout(6, TimeUnit.SECONDS).build();
    }

    public MyApiEndpointInterface getInstance(Context context) {
        // The check-then-assign has no locking, so two threads calling at once can each build a
        // client; the last one assigned wins.
        if (myApiEndpointInterface != null) {
            return myApiEndpointInterface;
        }
        Gson gson = GsonBuilderUtil.INSTANCE.create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constant.HOST).addConverterFactory(GsonConverterFactory.create(gson)).client(getClient(context)).build();
        myApiEndpointInterface = retrofit.create(MyApiEndpointInterface.class);
        return myApiEndpointInterface;
    }

    /**
     * The tag lets callers find or cancel this request later through OkHttp.
     */
    public Request newRequest(String url, Object tag) {
        return new Request.Builder().url(url).tag(tag).build();
    }

    private HttpControl() {
    }
}
