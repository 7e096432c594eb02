package com.privezo.ticket.util;

import a.j_2;

import com.privezo.ticket.http.MyApiEndpointInterface;

@j_2(a = "\0\f\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u001a\n\u0010\0\u001a\u00020\u0001*\u00020\u0002\u00a8\u0006\u0003", b = {"api", "Lcom/privezo/ticket/http/MyApiEndpointInterface;", "Landroid/content/Context;", "fenshen_xiaomiPurpleRelease"})
public final class ExtensionsKt {
    public static final MyApiEndpointInterface api(android.content.Context receiver) {
        a.f.b.j.b(receiver, "$receiver");
        return com.privezo.ticket.http.HttpControl.INSTANCE.getInstance(receiver);
    }
}
