package com.dalvilia.metaparty.rtm.model;

public class PKStateMessage extends AbsRtmMessage {
    public PKStateMessageBody data;

    /**
     * countDown and startTime are long; the event, rank, result and state codes are int.
     */
    public static class PKStateMessageBody {
        public long countDown;

        public int event;

        public int localRank;

        public int remoteRank;

        public int result;

        public int state;
        public long startTime;
    }
}
