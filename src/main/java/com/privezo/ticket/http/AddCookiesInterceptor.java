/*
 * OkHttp interceptor that adds the cookies ReceivedCookiesInterceptor saved to each request,
 * joined into one Cookie header. When nothing is saved, the request goes out without that header.
 */
package com.privezo.ticket.http;

import android.content.Context;
import android.text.TextUtils;

import com.privezo.ticket.util.ExtensionsKt;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cookies that ReceivedCookiesInterceptor kept.
 */
public class AddCookiesInterceptor implements Interceptor {
    private final Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The set is read from preferences on every request, so cookies saved by the latest
        // response apply to the next request.
        Set<String> cookies = ExtensionsKt.prefs(context).getStringSet(ReceivedCookiesInterceptor.COOKIES, new HashSet<String>());
        Request.Builder builder = chain.request().newBuilder();
        if (!cookies.isEmpty()) {
            // For example, {"a=1", "b=2"} becomes "a=1; b=2", in whatever order the set yields.
            builder.addHeader("Cookie", TextUtils.join("; ", cookies));
        }
        return chain.proceed(builder.build());
    }
}
