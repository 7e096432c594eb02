// Stand-in for the Baichuan trade page opener: opens the page in the system browser. No payment
// happens here, so no trade is ever reported.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;

public class AlibcTrade {

    public static void openUrl(Activity activity, String url, AlibcTradeCallback callback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-1, e.getMessage());
        }
    }

    public static void openItem(Activity activity, String itemId, AlibcTradeCallback callback) {
        openUrl(activity, "https://item.taobao.com/item.htm?id=" + Uri.encode(itemId), callback);
    }
}
