/*
 * Extends Goods with seven nullable string fields, a detail picture, address, tag, desc and three
 * links (quanUrl, goodsUrl, orderUrl), each with a plain getter and setter that stores or returns
 * the value unchanged.
 */
package com.privezo.ticket.model;

/**
 * Every inherited Goods field stays available, so a GoodsVO can be passed wherever a Goods is
 * expected.
 */
public class GoodsVO extends Goods {
    private String detailPic;

    private String address;

    private String tag;

    private String desc;

    /**
     * The three link fields are stored exactly as given; nothing here checks, builds or encodes
     * them, so empty or null values pass through.
     */
    private String quanUrl;

    private String goodsUrl;

    private String orderUrl;

    public String getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(String detailPic) {
        this.detailPic = detailPic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getQuanUrl() {
        return quanUrl;
    }

    public void setQuanUrl(String quanUrl) {
        this.quanUrl = quanUrl;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }
}
