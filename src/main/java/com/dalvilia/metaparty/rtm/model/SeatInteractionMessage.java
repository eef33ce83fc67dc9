package com.dalvilia.metaparty.rtm.model;

public class SeatInteractionMessage extends AbsRtmMessage {
    public int version;
    public SeatInteractionInfo data;

    /**
     * Non-static inner classes: creating one needs an enclosing SeatInteractionMessage instance,
     * unlike static nested ones.
     */
    public class SeatInteractionInfo {
        public int type;
        public int no;
        public long processId;
        public SeatInteractionFromUser fromUser;
    }

    public class SeatInteractionFromUser {
        public int uid;
        public String userId;
        public String userName;
        public int role;
    }
}
