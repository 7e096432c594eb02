// Stand-in for the Baichuan login callback.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int type);

    void onFailure(int code, String msg);
}
