// Stand-in for the Baichuan trade SDK's payment result: the ids of paid and failed orders.
package com.alibaba.baichuan.trade.biz.context;

import java.util.ArrayList;
import java.util.List;

public class AlibcPayResult {
    public List<String> paySuccessOrders = new ArrayList<>();
    public List<String> payFailedOrders = new ArrayList<>();
}
