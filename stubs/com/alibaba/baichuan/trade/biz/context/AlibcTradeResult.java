// Stand-in for the Baichuan trade SDK's trade result.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public AlibcPayResult payResult;
}
