/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmStatusCode: the peer message error codes the app checks. */
package io.agora.rtm;

public class RtmStatusCode {
    public static class PeerMessageError {
        public static final int PEER_MESSAGE_ERR_FAILURE = 1;
        public static final int PEER_MESSAGE_ERR_TIMEOUT = 2;
        /** The peer is not logged in and offline messaging was not asked for. */
        public static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
        /** The peer is not logged in; the message is kept and delivered when the peer logs in. */
        public static final int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
        public static final int PEER_MESSAGE_ERR_INVALID_USERID = 6;
        public static final int PEER_MESSAGE_ERR_NOT_LOGGED_IN = 102;
    }
}
