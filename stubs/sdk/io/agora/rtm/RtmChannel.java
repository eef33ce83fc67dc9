/*
 * Stand-in for Agora RTM 1.x io.agora.rtm.RtmChannel: a channel of the in-process service (see RtmClient).
 * Joined channels of the same id, across the clients of the process, hear one another's messages and
 * member joined / left / count changes. Callbacks come on the RTM worker thread.
 */
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmChannel {
    private static final Map<String, List<RtmChannel>> joinedById = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private boolean joined;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (client.userId == null) {
                RtmClient.fail(callback, 102, "not logged in");
                return;
            }
            if (joined) {
                RtmClient.fail(callback, 6, "already joined");
                return;
            }
            List<RtmChannel> members = joinedById.get(channelId);
            if (members == null) joinedById.put(channelId, members = new ArrayList<>());
            memberId = client.userId;
            RtmChannelMember me = new RtmChannelMember(memberId, channelId);
            for (RtmChannel c : members) RtmClient.post(() -> c.listener.onMemberJoined(me));
            members.add(this);
            joined = true;
            client.channels.add(this);
            RtmClient.ok(callback, null);
            countChanged(members);
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (!joined) {
                RtmClient.fail(callback, 3, "not in channel");
                return;
            }
            remove();
            RtmClient.ok(callback, null);
        }
    }

    /** Leaves the channel if still joined; the object is not used again. */
    public void release() {
        synchronized (RtmClient.class) {
            if (joined) remove();
        }
    }

    void remove() {
        List<RtmChannel> members = joinedById.get(channelId);
        members.remove(this);
        joined = false;
        client.channels.remove(this);
        RtmChannelMember me = new RtmChannelMember(memberId, channelId);
        for (RtmChannel c : members) RtmClient.post(() -> c.listener.onMemberLeft(me));
        countChanged(members);
        if (members.isEmpty()) joinedById.remove(channelId);
    }

    private static void countChanged(List<RtmChannel> members) {
        int count = members.size();
        for (RtmChannel c : members) RtmClient.post(() -> c.listener.onMemberCountUpdated(count));
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        sendMessage(message, null, callback);
    }

    /** Reaches every other member's channel; nothing is kept for later (options are not used by channels). */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (client.userId == null) {
                RtmClient.fail(callback, 102, "not logged in");
                return;
            }
            if (!joined) {
                RtmClient.fail(callback, 1, "not in channel");
                return;
            }
            message.serverReceivedTs = System.currentTimeMillis();
            RtmChannelMember from = new RtmChannelMember(memberId, channelId);
            for (RtmChannel c : joinedById.get(channelId)) {
                if (c.client == client) continue;
                RtmMessage m = message.copy();
                RtmClient.post(() -> {
                    if (m instanceof RtmImageMessage) c.listener.onImageMessageReceived((RtmImageMessage) m, from);
                    else if (m instanceof RtmFileMessage) c.listener.onFileMessageReceived((RtmFileMessage) m, from);
                    else c.listener.onMessageReceived(m, from);
                });
            }
            RtmClient.ok(callback, null);
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        synchronized (RtmClient.class) {
            if (!joined) {
                RtmClient.fail(callback, 5, "not in channel");
                return;
            }
            List<RtmChannelMember> list = new ArrayList<>();
            for (RtmChannel c : joinedById.get(channelId)) list.add(new RtmChannelMember(c.memberId, channelId));
            RtmClient.ok(callback, list);
        }
    }
}
