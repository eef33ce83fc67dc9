/*
 * Gson-mapped record of a document conversion with its uuid, type and status, all kept as strings.
 */
package com.obverel.welike.model.clubs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocConversion implements Serializable {
    @SerializedName("uuid")
    public String uuid;

    @SerializedName("type")
    public String type;

    @SerializedName("status")
    public String status;
}
