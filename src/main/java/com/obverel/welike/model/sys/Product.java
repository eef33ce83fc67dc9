/*
 * Serializable purchasable product with group, type, base flag, money amount, quantity, currency
 * key, language and name, bound by Gson to JSON keys. getCurText maps the currency key to a
 * display label.
 */
package com.obverel.welike.model.sys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("group")
    public String group;
    @SerializedName("type")
    public String type;
    @SerializedName("isbase")
    public boolean isbase;
    /**
     * A double, with curkey naming its currency.
     */
    @SerializedName("money")
    public double money;
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("curkey")
    public String curkey;
    @SerializedName("lang")
    public String lang;
    @SerializedName("name")
    public String name;

    // Display label for the currency key; unknown keys fall back to the CNY label.
    public String getCurText() {
        String text = "人民币¥";
        // A switch on a string compares with equals, so keys are case-sensitive: "USD" gives
        // "USD$", but "usd" takes the default branch and keeps the starting label.
        switch (curkey) {
            case "CNY":
                // Keeps the starting label, which gives the same result as the default branch.
                text = text;
                break;
            case "USD":
                text = "USD$";
                break;
            case "EUR":
                text = "EUR€";
                break;
            case "HKD":
                text = "HK$";
                break;
            case "JPY":
                text = "JPY¥";
                break;
            default:
                break;
        }
        return text;
    }

}
