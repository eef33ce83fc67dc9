package com.obverel.welike.api.response;

import java.util.List;

/**
 * A page of rows with the total count of records.
 */
public class PageRes<T> extends BasicRes {

    private List<T> rows;//查询结果
    private int total;//总记录数

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
