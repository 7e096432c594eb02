/*
 * A channel as the server returns it. It is Serializable so it can travel in an Intent extra from
 * DiscoverActivity to DiscoverListActivity.
 */
package com.privezo.ticket.model;

import java.io.Serializable;

public class Channel implements Serializable {
    private Long id;

    private String name;

    /**
     * DiscoverActivity puts type 1 in the main grid, type 2 in the special row, and skips any
     * other value.
     */
    private Integer type;

    private String listPic;

    /**
     * May be null; ChannelComparator orders a null sort after every set value.
     */
    private Integer sort;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getListPic() {
        return listPic;
    }

    public void setListPic(String listPic) {
        this.listPic = listPic;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
