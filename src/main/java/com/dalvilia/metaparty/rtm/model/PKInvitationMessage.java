package com.dalvilia.metaparty.rtm.model;

public class PKInvitationMessage extends AbsRtmMessage{
    public int version;
    public PKMessageData data;

    public static class PKMessageData {
        public int type;
        public FromRoom fromRoom;
    }

    /**
     * FromRoom and Owner are non-static inner classes, so creating one needs an enclosing
     * PKInvitationMessage instance.
     */
    public class FromRoom {
        public Owner owner;
        public String roomId;
        public String roomName;
    }

    public class Owner {
        public int uid;
        public String userId;
        public String userName;
    }
}
