/*
 * A response with one page of rows plus a total count. loadPage uses the rows' size, and
 * DiscoverActivity checks the total.
 */
package com.privezo.ticket.base.model;

import java.util.List;

public class ListResult<T> extends BaseResult {
    private List<T> list;

    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
