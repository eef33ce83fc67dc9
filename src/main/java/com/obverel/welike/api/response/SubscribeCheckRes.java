package com.obverel.welike.api.response;

import com.obverel.welike.model.serv.PeriodPrice;

/**
 * Paged list of T extended with a checked flag and a PeriodPrice. Its accessors follow the same
 * getIsChecked and setIsChecked naming as the other check responses.
 */
public class SubscribeCheckRes<T> extends PageRes<T> {

    private boolean isChecked;
    private PeriodPrice price;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public PeriodPrice getPrice() {
        return price;
    }

    public void setPrice(PeriodPrice price) {
        this.price = price;
    }
}
