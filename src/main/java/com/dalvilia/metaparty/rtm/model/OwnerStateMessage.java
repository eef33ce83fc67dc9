package com.dalvilia.metaparty.rtm.model;

/**
 * enableAudio and enableVideo are int flags here, not booleans.
 */
public class OwnerStateMessage extends AbsRtmMessage {
    public OwnerState data;

    public static class OwnerState {
        public int uid;
        public String userId;
        public String userName;
        public int enableAudio;
        public int enableVideo;
    }
}
