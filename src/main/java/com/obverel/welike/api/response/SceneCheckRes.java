package com.obverel.welike.api.response;

import com.obverel.welike.model.serv.ScenePrice;

/**
 * Paged list of T that also carries a checked flag and a ScenePrice. The flag is read through
 * getIsChecked and set through setIsChecked, not the usual isX form.
 */
public class SceneCheckRes<T> extends PageRes<T> {

    private boolean isChecked;
    private ScenePrice price;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public ScenePrice getPrice() {
        return price;
    }

    public void setPrice(ScenePrice price) {
        this.price = price;
    }
}
