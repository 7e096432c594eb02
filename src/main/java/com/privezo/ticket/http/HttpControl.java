package com.privezo.ticket.http;

import a.j_2;

import com.privezo.ticket.util.Constant;

import d.aa;
import d.u;
import d.x;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求
 */
@j_2(a = "\0.\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0002J\u000e\u0010\t\u001a\u00020\u00042\u0006\u0010\u0007\u001a\u00020\bJ\u001a\u0010\n\u001a\u0004\u0018\u00010\u000b2\u0006\u0010\f\u001a\u00020\r2\b\u0010\u000e\u001a\u0004\u0018\u00010\u0001R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f", b = {"Lcom/privezo/ticket/http/HttpControl;", "", "()V", "myApiEndpointInterface", "Lcom/privezo/ticket/http/MyApiEndpointInterface;", "getClient", "Lokhttp3/OkHttpClient;", "context", "Landroid/content/Context;", "getInstance", "newRequest", "Lokhttp3/Request;", "url", "", "tag", "fenshen_xiaomiPurpleRelease"})
public final class HttpControl {
    private static MyApiEndpointInterface myApiEndpointInterface;
    public static final HttpControl INSTANCE = new HttpControl();

    private final x getClient(android.content.Context context) {
        x client = new x.a_2().a((u) new ReceivedCookiesInterceptor(context.getApplicationContext())).a((u) new AddCookiesInterceptor(context.getApplicationContext())).a(6, java.util.concurrent.TimeUnit.SECONDS).b(6, java.util.concurrent.TimeUnit.SECONDS).a();
        return client;
    }

    public final MyApiEndpointInterface getInstance(android.content.Context context) {
        if (myApiEndpointInterface != null) {
            return myApiEndpointInterface;
        }
        com.a.a.f gson = GsonBuilderUtil.INSTANCE.create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constant.HOST).addConverterFactory((retrofit2.Converter.Factory) GsonConverterFactory.create(gson)).client(getClient(context)).build();
        myApiEndpointInterface = retrofit.create(MyApiEndpointInterface.class);
        if (myApiEndpointInterface == null) {
            a.f.b.j.a();
        }
        return myApiEndpointInterface;
    }

    public final aa newRequest(java.lang.String url, java.lang.Object tag) {
        aa request = new aa.a_2().a(url).a(tag).a();
        return request;
    }

    private HttpControl() {
        super();
    }
}
