/*
 * Converts real-time message events to and from JSON text with Gson. toText serializes any
 * RTMEvent together with its type tag t. parseRTMEvent reads t back, picks the matching class and
 * lets Gson fill it; any type without its own branch is wrapped as raw text in a ChannelMessage.
 */
package com.solvonix.third.party.rtcm;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvonix.third.party.bo.AcceptRaiseHand;
import com.solvonix.third.party.bo.BanText;
import com.solvonix.third.party.bo.CancelHandRaising;
import com.solvonix.third.party.bo.ChannelMessage;
import com.solvonix.third.party.bo.ChannelStatus;
import com.solvonix.third.party.bo.ClassMode;
import com.solvonix.third.party.bo.Notice;
import com.solvonix.third.party.bo.RaiseHand;
import com.solvonix.third.party.bo.RequestChannelStatus;
import com.solvonix.third.party.bo.RoomStatus;
import com.solvonix.third.party.bo.Speak;

public class RTMEventUtil {

    /**
     * Gson serializes by runtime class, so subclass fields such as v are written along with t.
     */
    public static String toText(RTMEvent rtmEvent) {
        Gson gson = new Gson();
        return gson.toJson(rtmEvent);
    }

    public static RTMEvent parseRTMEvent(String text) {
        // Malformed or non-object text throws from Gson here. A missing "t" key makes get return
        // null, and the next line then throws NullPointerException.
        JsonObject jsonObject = JsonParser.parseString(text).getAsJsonObject();
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name, so an
        // unrecognized tag never reaches the ChannelMessage fallback.
        RTMessageType type = RTMessageType.valueOf(jsonObject.get("t").getAsString());

        if (type == RTMessageType.Notice) {
            return new Gson().fromJson(jsonObject, Notice.class);
        } else if (type == RTMessageType.RaiseHand) {
            return new Gson().fromJson(jsonObject, RaiseHand.class);
        } else if (type == RTMessageType.AcceptRaiseHand) {
            return new Gson().fromJson(jsonObject, AcceptRaiseHand.class);
        } else if (type == RTMessageType.CancelHandRaising) {
            return new Gson().fromJson(jsonObject, CancelHandRaising.class);
        } else if (type == RTMessageType.BanText) {
            return new Gson().fromJson(jsonObject, BanText.class);
        } else if (type == RTMessageType.Speak) {
            return new Gson().fromJson(jsonObject, Speak.class);
        } else if (type == RTMessageType.DeviceState) {
            return new Gson().fromJson(jsonObject, DeviceState.class);
        } else if (type == RTMessageType.ClassMode) {
            return new Gson().fromJson(jsonObject, ClassMode.class);
        } else if (type == RTMessageType.RoomStatus) {
            // RoomStatus here is the class imported from the bo package, not the enum of the same
            // name in the rtc package.
            return new Gson().fromJson(jsonObject, RoomStatus.class);
        } else if (type == RTMessageType.RequestChannelStatus) {
            return new Gson().fromJson(jsonObject, RequestChannelStatus.class);
        } else if (type == RTMessageType.ChannelStatus) {
            return new Gson().fromJson(jsonObject, ChannelStatus.class);
        } else
            // 其他类型按频道消息处理
            return new ChannelMessage(text);
    }
}
