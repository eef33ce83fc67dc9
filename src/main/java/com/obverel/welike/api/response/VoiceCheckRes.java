package com.obverel.welike.api.response;

import com.obverel.welike.model.serv.MinPrice;

/**
 * Paged list of T with a checked flag and a MinPrice. As in the other check responses, the flag is
 * read through getIsChecked.
 */
public class VoiceCheckRes<T> extends PageRes<T> {

    private boolean isChecked;
    private MinPrice price;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public MinPrice getPrice() {
        return price;
    }

    public void setPrice(MinPrice price) {
        this.price = price;
    }
}
