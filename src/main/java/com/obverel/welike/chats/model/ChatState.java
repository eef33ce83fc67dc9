/*
 * Gson-mapped state of a chat with a peer: a numeric peer id, platform and channel tags, and the
 * selfTalk flag held as an int.
 */
package com.obverel.welike.chats.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
     * peerPlat 平台标识
     * mediaChannel 渠道标识
     * selfTalk  是否是自聊
     * **/

public class ChatState implements Serializable {

    @SerializedName("peer_id")
    public long peer_id;

    //平台
    @SerializedName("peerPlat")
    public String peerPlat;

    //渠道标识
    @SerializedName("mediaChannel")
    public String mediaChannel;

    //是否是自聊字段
    @SerializedName("selfTalk")
    public int selfTalk;
}
