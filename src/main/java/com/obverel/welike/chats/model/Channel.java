/*
 * Gson-mapped channel record. The two-argument constructor creates a new group channel stamped
 * with the current time, and the four-argument one sets every field as given.
 */
package com.obverel.welike.chats.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Channel implements Serializable {

        @SerializedName("channel_id")
        public String channel_id;

        @SerializedName("channel_type")
        public String channel_type;

        @SerializedName("channel_nick")
        public String channel_nick;

        @SerializedName("created")
        public String created;

        public Channel(String channel_id,
                       String nickname) {


            this.channel_id = channel_id;
            // The short constructor always sets the type to "group".
            this.channel_type = "group";
            this.channel_nick = nickname;

            Date date = new Date(System.currentTimeMillis());
            // Local time in the default time zone, written as text in yyyy-MM-dd HH:mm:ss form,
            // with a new formatter each call.
            this.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(date);
        }

    public Channel(String channel_id, String channel_type, String channel_nick, String created) {
        this.channel_id = channel_id;
        this.channel_type = channel_type;
        this.channel_nick = channel_nick;
        this.created = created;
    }
}
