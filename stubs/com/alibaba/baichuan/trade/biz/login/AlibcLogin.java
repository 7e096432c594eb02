// Stand-in for the Baichuan login: signs in as a local user whose id is made once on the device,
// so the same device always signs in as the same user.
package com.alibaba.baichuan.trade.biz.login;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;

import java.util.UUID;

public class AlibcLogin {

    private static final String PREFS = "alibc_login_standin";
    private static final String KEY_OPEN_ID = "openId";
    private static AlibcLogin instance;

    public static class Session {
        public String nick;
        public String openId;
        public String avatarUrl;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) instance = new AlibcLogin();
        return instance;
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    /**
     * The Baichuan SDK opens a Taobao login page. This stub shows no page, never calls onFailure,
     * and always reports success on the main looper.
     */
    public void showLogin(final AlibcLoginCallback callback) {
        SharedPreferences prefs = AlibcTradeSDK.getApplication().getSharedPreferences(PREFS, 0);
        String openId = prefs.getString(KEY_OPEN_ID, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_OPEN_ID, openId).apply();
        }
        Session s = new Session();
        s.openId = openId;
        s.nick = "淘宝用户" + openId.substring(openId.length() - 4);
        session = s;
        succeed(callback);
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        succeed(callback);
    }

    private void succeed(final AlibcLoginCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(0);
            }
        });
    }
}
