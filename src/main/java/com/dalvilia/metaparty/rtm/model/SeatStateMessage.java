package com.dalvilia.metaparty.rtm.model;

import java.util.List;

public class SeatStateMessage extends AbsRtmMessage{
    /**
     * data is a list, and each item pairs a seat's state with the user in it.
     */
    public List<SeatStateMessageDataItem> data;

    public static class SeatStateMessageDataItem {
        public SeatState seat;
        public UserState user;
    }

    public static class SeatState{
        public int state;
        public int no;
    }

    public static class UserState {
        public int uid;
        public String userId;
        public String userName;
        public int enableAudio;
        public int enableVideo;
    }
}
