// Stand-in for the Baichuan trade SDK's initialisation: keeps the application and reports success.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    private static Application application;

    public static void asyncInit(Application app, final AlibcTradeInitCallback callback) {
        application = app;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The application given to asyncInit. */
    public static Application getApplication() {
        return application;
    }
}
