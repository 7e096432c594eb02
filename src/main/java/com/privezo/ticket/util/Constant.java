package com.privezo.ticket.util;

import com.privezo.ticket.BuildConfig;

public final class Constant {
    /**
     * The API server; the system property "quank.server" points it elsewhere.
     */
    public static final String HOST = System.getProperty("quank.server", BuildConfig.SERVER_URL);

    public static final String WEB_SITE = BuildConfig.H5_URL;

    public static final String H5_SHARE = WEB_SITE + "share.html";

    public static final String H5_SHARE_QRCODE = WEB_SITE + "qrcode.html?userId=";

    private Constant() {
    }
}
