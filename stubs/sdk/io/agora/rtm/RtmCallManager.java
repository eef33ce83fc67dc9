/*
 * Stand-in for Agora RTM 1.x io.agora.rtm.RtmCallManager: call invitations between logged-in clients of the
 * in-process service (see RtmClient). The caller sends a LocalInvitation to a callee id; the callee's manager
 * hears onRemoteInvitationReceived and accepts or refuses it, or the caller cancels it; each side hears its
 * callback. A callee that is not logged in fails the call (1), an unanswered one fails after 60 s (2 / 3).
 * onRemoteInvitationReceived comes on the RTM worker thread (the app blocks in it); the other call events come
 * on the main looper (the call screen finishes inside them). API call results come on the worker thread.
 */
package io.agora.rtm;

public class RtmCallManager {
    private static final long EXPIRY_SECONDS = 60;
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    private interface Event {
        void on(RtmCallEventListener l);
    }

    private void hear(boolean onMain, Event e) {
        RtmCallEventListener l = listener;
        if (l == null) return;
        if (onMain) RtmClient.postMain(() -> e.on(l));
        else RtmClient.post(() -> e.on(l));
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (invitation.sent) {
                RtmClient.fail(callback, 5, "invitation already sent");
                return;
            }
            invitation.sent = true;
            invitation.caller = this;
            RtmClient.ok(callback, null);
            RtmClient callee = client.userId == null ? null : RtmClient.online.get(invitation.getCalleeId());
            if (callee == null) {
                invitation.ended = true;
                int code = client.userId == null ? 4 : 1;
                hear(true, l -> l.onLocalInvitationFailure(invitation, code));
                return;
            }
            RemoteInvitation remote = new RemoteInvitation(client.userId, invitation, callee.getRtmCallManager());
            invitation.remote = remote;
            hear(true, l -> l.onLocalInvitationReceivedByPeer(invitation));
            remote.callee.hear(false, l -> l.onRemoteInvitationReceived(remote));
            RtmClient.postLater(() -> {
                synchronized (RtmClient.class) {
                    if (invitation.ended) return;
                    invitation.ended = true;
                    hear(true, l -> l.onLocalInvitationFailure(invitation, 2));
                    remote.callee.hear(true, l -> l.onRemoteInvitationFailure(remote, 3));
                }
            }, EXPIRY_SECONDS);
        }
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (!end(invitation, callback)) return;
            RtmClient.ok(callback, null);
            invitation.caller.hear(true, l -> l.onLocalInvitationCanceled(invitation));
            RemoteInvitation remote = invitation.remote;
            if (remote != null) remote.callee.hear(true, l -> l.onRemoteInvitationCanceled(remote));
        }
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            LocalInvitation local = invitation.local;
            if (!end(local, callback)) return;
            local.accepted = true;
            local.setResponse(invitation.getResponse());
            RtmClient.ok(callback, null);
            invitation.callee.hear(true, l -> l.onRemoteInvitationAccepted(invitation));
            local.caller.hear(true, l -> l.onLocalInvitationAccepted(local, local.getResponse()));
        }
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            LocalInvitation local = invitation.local;
            if (!end(local, callback)) return;
            local.setResponse(invitation.getResponse());
            RtmClient.ok(callback, null);
            invitation.callee.hear(true, l -> l.onRemoteInvitationRefused(invitation));
            local.caller.hear(true, l -> l.onLocalInvitationRefused(local, local.getResponse()));
        }
    }

    /** Ends a pending invitation; false (and the callback's failure) when it was not sent or is over. */
    private static boolean end(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null) {
            RtmClient.fail(callback, 1, "no invitation");
            return false;
        }
        if (!invitation.sent) {
            RtmClient.fail(callback, 2, "invitation not sent");
            return false;
        }
        if (invitation.ended) {
            RtmClient.fail(callback, invitation.accepted ? 4 : 3, invitation.accepted ? "already accepted" : "already ended");
            return false;
        }
        invitation.ended = true;
        return true;
    }
}
