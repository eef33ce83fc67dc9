/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmClientListener: what a logged-in client hears from the service. */
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    /** state 3 connected (reason 2 login success), 1 disconnected (reason 6 logout), 5 aborted (reason 8: the same user id logged in elsewhere). */
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
