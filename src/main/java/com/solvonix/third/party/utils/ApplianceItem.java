/*
 * Maps each drawing-toolbox tool to a drawable selector resource and a type string, both fixed per
 * constant and readable through the two getters.
 */
package com.solvonix.third.party.utils;

import com.solvonix.third.party.R;

public enum ApplianceItem {
    CLICKER(R.drawable.ic_toolbox_clicker_selector, "clicker"),
    SELECTOR(R.drawable.ic_toolbox_selector_selector, "selector"),
    PENCIL(R.drawable.ic_toolbox_pencil_selector, "pencil"),
    RECTANGLE(R.drawable.ic_toolbox_rectangle_selector, "rectangle"),
    ELLIPSE(R.drawable.ic_toolbox_circle_selector, "ellipse"),
    TEXT(R.drawable.ic_toolbox_text_selector, "text"),
    ERASER(R.drawable.ic_toolbox_eraser_selector, "eraser"),
    LASER_POINTER(R.drawable.ic_toolbox_laser_selector, "laserPointer"),
    ARROW(R.drawable.ic_toolbox_arrow_selector, "arrow"),
    STRAIGHT(R.drawable.ic_toolbox_line_selector, "straight"),
    HAND(R.drawable.ic_toolbox_hand_selector, "hand"),
    OTHER_CLEAR(R.drawable.ic_toolbox_clear_normal, "");

    private String type;
    private int resId;

    /**
     * Takes the resource id first and the type second, the reverse of the field order above, so
     * new constants must list the drawable before the string.
     */
    ApplianceItem(int resId, String type) {
        this.type = type;
        this.resId = resId;
    }

    public String getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }
}
