/* Stand-in for Agora RTM 1.x io.agora.rtm.RtmCallEventListener: what the caller (local) and the callee (remote) hear of a call invitation. */
package io.agora.rtm;

public interface RtmCallEventListener {
    void onLocalInvitationReceivedByPeer(LocalInvitation invitation);

    void onLocalInvitationAccepted(LocalInvitation invitation, String response);

    void onLocalInvitationRefused(LocalInvitation invitation, String response);

    void onLocalInvitationCanceled(LocalInvitation invitation);

    /** errorCode 1 callee offline, 2 no answer within 60 s, 4 caller not logged in. */
    void onLocalInvitationFailure(LocalInvitation invitation, int errorCode);

    void onRemoteInvitationReceived(RemoteInvitation invitation);

    void onRemoteInvitationAccepted(RemoteInvitation invitation);

    void onRemoteInvitationRefused(RemoteInvitation invitation);

    void onRemoteInvitationCanceled(RemoteInvitation invitation);

    /** errorCode 3: the invitation expired unanswered. */
    void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode);
}
