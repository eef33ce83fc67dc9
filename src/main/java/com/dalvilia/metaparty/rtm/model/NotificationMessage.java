package com.dalvilia.metaparty.rtm.model;

import java.util.List;

public class NotificationMessage extends AbsRtmMessage {
    public Notification data;

    public static class NotificationItem {
        /**
         * Values for state: 1 means the user entered the room, 0 means the user left.
         */
        public static final int NOTIFICATION_ENTER_ROOM = 1;
        public static final int NOTIFICATION_LEAVE_ROOM = 0;

        public String userName;
        public String userId;
        public int state;
        public int role;
    }

    public static class Notification {
        public List<NotificationItem> list;
        public int total;
    }
}
