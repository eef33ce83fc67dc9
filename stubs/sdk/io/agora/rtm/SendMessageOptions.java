/* Stand-in for Agora RTM 1.x io.agora.rtm.SendMessageOptions. */
package io.agora.rtm;

public class SendMessageOptions {
    /** When the peer is not logged in, keep the message for it (error 4, cached) instead of failing (error 3). */
    public boolean enableOfflineMessaging;
}
