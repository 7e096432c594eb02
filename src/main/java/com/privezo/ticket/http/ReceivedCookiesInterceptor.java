/*
 * OkHttp interceptor that stores the name=value part of each Set-Cookie header in preferences
 * under COOKIES. A new cookie replaces any stored cookie with the same name, and the set is
 * written before the response is returned.
 */
package com.privezo.ticket.http;

import android.content.Context;

import com.privezo.ticket.util.ExtensionsKt;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies that the server sets, one per name, for AddCookiesInterceptor.
 */
public class ReceivedCookiesInterceptor implements Interceptor {
    /**
     * The preference key shared with AddCookiesInterceptor.
     */
    static final String COOKIES = "cookies";

    private final Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> received = response.headers("Set-Cookie");
        if (!received.isEmpty()) {
            // Works on a copy, because the set returned by SharedPreferences must not be changed
            // in place.
            Set<String> cookies = new HashSet<>(ExtensionsKt.prefs(context).getStringSet(COOKIES, new HashSet<String>()));
            for (String header : received) {
                // Keeps only the part before the first ';', so "sid=abc; Path=/" is stored as
                // "sid=abc".
                String cookie = header.split(";")[0].trim();
                // The name keeps its '=', so "sid=" does not match a stored "sidx=…". A cookie
                // with no '=' gives an empty name, which removes every stored cookie.
                String name = cookie.substring(0, cookie.indexOf('=') + 1);
                for (Iterator<String> it = cookies.iterator(); it.hasNext(); ) {
                    if (it.next().startsWith(name)) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
            // commit writes synchronously before the response is returned.
            ExtensionsKt.prefs(context).edit().putStringSet(COOKIES, cookies).commit();
        }
        return response;
    }
}
