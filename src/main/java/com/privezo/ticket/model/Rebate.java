/*
 * Holds one rebate entry: a goods name, a money amount and a creation time, each with a getter and
 * setter.
 */
package com.privezo.ticket.model;

public class Rebate {
    private String goodsName;

    /**
     * Boxed Double: null until set, and unboxing a null throws.
     */
    private Double money;

    private String createTime;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
