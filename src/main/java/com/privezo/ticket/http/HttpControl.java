package com.privezo.ticket.http;

import com.privezo.ticket.util.Constant;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求
 */
public final class HttpControl {
    private static MyApiEndpointInterface myApiEndpointInterface;
    public static final HttpControl INSTANCE = new HttpControl();

    private final OkHttpClient getClient(android.content.Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor((Interceptor) new ReceivedCookiesInterceptor(context.getApplicationContext())).addInterceptor((Interceptor) new AddCookiesInterceptor(context.getApplicationContext())).connectTimeout(6, java.util.concurrent.TimeUnit.SECONDS).readTimeout(6, java.util.concurrent.TimeUnit.SECONDS).build();
        return client;
    }

    public final MyApiEndpointInterface getInstance(android.content.Context context) {
        if (myApiEndpointInterface != null) {
            return myApiEndpointInterface;
        }
        com.google.gson.Gson gson = GsonBuilderUtil.INSTANCE.create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constant.HOST).addConverterFactory((retrofit2.Converter.Factory) GsonConverterFactory.create(gson)).client(getClient(context)).build();
        myApiEndpointInterface = retrofit.create(MyApiEndpointInterface.class);
        if (myApiEndpointInterface == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        return myApiEndpointInterface;
    }

    public final Request newRequest(java.lang.String url, java.lang.Object tag) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        return request;
    }

    private HttpControl() {
        super();
    }
}
