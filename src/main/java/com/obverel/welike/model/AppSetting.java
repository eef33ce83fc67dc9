/*
 * Holds two app-level switches, each read and written through a plain getter and setter with no
 * checks.
 */
package com.obverel.welike.model;

public class AppSetting {
    /**
     * Starts true, so the shop shows until a setter turns it off, while freeChat starts false.
     */
    private boolean showShop = true;
    private boolean freeChat;

    public AppSetting() {
    }

    public boolean getShowShop() {
        return showShop;
    }

    public void setShowShop(boolean showShop) {
        this.showShop = showShop;
    }

    public boolean getFreeChat() {
        return freeChat;
    }

    public void setFreeChat(boolean freeChat) {
        this.freeChat = freeChat;
    }
}
