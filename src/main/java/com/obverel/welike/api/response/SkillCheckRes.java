/*
 * Paged response that also carries a checked flag and a SkillPrice, each exposed through plain
 * getters and setters.
 */
package com.obverel.welike.api.response;

import com.obverel.welike.model.skills.SkillPrice;

public class SkillCheckRes<T> extends PageRes<T> {
    private boolean isChecked;
    private SkillPrice price;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public SkillPrice getPrice() {
        return price;
    }

    public void setPrice(SkillPrice price) {
        this.price = price;
    }
}
