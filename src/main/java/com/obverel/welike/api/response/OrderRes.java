/*
 * Order query response built on BasicRes: one order result plus a tracking list and its total,
 * each with a getter and setter. Fields missing from the reply stay null or 0, so code reading
 * getRows must allow for null.
 */
package com.obverel.welike.api.response;

import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.biz.OrderTrack;

import java.util.List;

public class OrderRes extends BasicRes {
    private Order result;//查询结果
    private List<OrderTrack> rows;//订单跟踪列表
    private int total;//总记录数



    public Order getResult() {
        return result;
    }

    public void setResult(Order result) {
        this.result = result;
    }

    public void setRows(List<OrderTrack> rows) {
        this.rows = rows;
    }

    public List<OrderTrack> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
