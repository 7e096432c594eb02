/*
 * Bundles the inputs of a goods query: a name, a channel id, start and limit, and a sort string.
 * All five are nullable and stored exactly as given.
 */
package com.privezo.ticket.model.para;

public class GoodsQueryPara {
    private String name;

    private Long channelId;

    /**
     * start and limit are boxed Integers with no range check; null, zero or negative values are
     * kept unchanged, and whoever sends the query decides what they mean.
     */
    private Integer start;

    private Integer limit;

    private String sort;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
