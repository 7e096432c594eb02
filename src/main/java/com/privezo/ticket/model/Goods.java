/*
 * One goods item as the server returns it. GoodsAdaptor shows the picture, name, sell price,
 * coupon and 30-day sales on each row. The same adaptor passes id and thirdId to the detail screen
 * as "goodsId" and "itemId".
 */
package com.privezo.ticket.model;

public class Goods {
    private Long id;

    private String thirdId;

    private String name;

    private String pic;

    /**
     * Prices and the coupon are strings and are displayed exactly as received.
     */
    private String price;

    private String sellPrice;

    private String coupon;

    /**
     * A boxed Integer, so it can be null; GoodsAdaptor then shows it as "null" after its prefix.
     */
    private Integer biz30day;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public Integer getBiz30day() {
        return biz30day;
    }

    public void setBiz30day(Integer biz30day) {
        this.biz30day = biz30day;
    }
}
