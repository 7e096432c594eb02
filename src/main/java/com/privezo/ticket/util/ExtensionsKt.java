package com.privezo.ticket.util;

import com.privezo.ticket.http.MyApiEndpointInterface;

public final class ExtensionsKt {
    public static final MyApiEndpointInterface api(android.content.Context receiver) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        return com.privezo.ticket.http.HttpControl.INSTANCE.getInstance(receiver);
    }
}
