/*
 * Shows short toasts while dropping an identical message repeated within one second.
 */
package com.privezo.ticket.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    /**
     * Zero means no toast has passed the filter yet; once it is nonzero, lastText has been set
     * too.
     */
    private static long lastTimeInMillis;
    private static String lastText;

    // 避免弹出多个相同的Toast
    private static boolean isShowMsg(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return false;
        }
        long currentTimeInMillis = System.currentTimeMillis();
        // A suppressed call still moves the timestamp forward, so a steady repeat stays hidden:
        // calls at 0, 800 and 1600 ms show only the first.
        if (0L != lastTimeInMillis && currentTimeInMillis - lastTimeInMillis < 1000L && lastText.equals(msg)) {
            lastTimeInMillis = currentTimeInMillis;
            return false;
        }
        lastTimeInMillis = currentTimeInMillis;
        lastText = msg;
        return true;
    }


    public static void showToast(Context context, int resId) {
        // Non-positive resource ids are ignored without showing anything.
        if (resId <= 0) {
            return;
        }
        String msg = context.getResources().getString(resId);
        if (!isShowMsg(msg)) {
            return;
        }
        // The check uses the resolved text, so the same message given as a resource id or as a
        // string is suppressed either way.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        if (!isShowMsg(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
