/*
 * Subscription period response on BasicRes: an integer price, and the start and close times kept
 * as raw text rather than parsed into a date.
 */
package com.obverel.welike.api.response;

public class PeriodRes extends BasicRes {

    private int price;//订阅价格
    private String startClose;//开始截至时间

    public String getStartClose() {
        return startClose;
    }

    public void setStartClose(String startClose) {
        this.startClose = startClose;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
