/*
 * Stand-in for Agora RTM 1.x io.agora.rtm.RtmClient: a small in-process replacement of the messaging service.
 * Clients of one process that logged in with a user id reach one another: peer messages (kept for a peer that is
 * not logged in when offline messaging is asked for, and handed over when it logs in), online status, and a media
 * store for uploaded files (media id -> bytes). Channels are in RtmChannel, call invitations in RtmCallManager.
 * The service's state is static (one per process). Callbacks run in order on one worker thread, never while the
 * service is locked; RtmCallManager hands most call events to the main looper.
 */
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class RtmClient {
    private static final long MAX_MEDIA_SIZE = 30L * 1024 * 1024;
    static final Map<String, RtmClient> online = new HashMap<>();
    private static final Map<String, List<Object[]>> offline = new HashMap<>(); // user id -> {from, message}
    private static final Map<String, byte[]> media = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong();
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rtm-callbacks");
        t.setDaemon(true);
        return t;
    });

    final RtmClientListener listener;
    String userId;
    final List<RtmChannel> channels = new ArrayList<>();
    private RtmCallManager callManager;
    private String logFile;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /**
     * context and appId are ignored; the SDK sets up the client with the app id and can fail
     * there.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    static void post(Runnable r) {
        worker.execute(r);
    }

    static void postLater(Runnable r, long seconds) {
        worker.schedule(r, seconds, TimeUnit.SECONDS);
    }

    static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> void ok(ResultCallback<T> callback, T value) {
        if (callback != null) post(() -> callback.onSuccess(value));
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) post(() -> callback.onFailure(new ErrorInfo(code, description)));
    }

    /**
     * The path is only kept; no log is written.
     */
    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    /** Any non-empty token is taken. A second client logging in with the same user id pushes this one out. */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (this.userId != null) {
                fail(callback, 8, "already logged in");
                return;
            }
            if (userId == null || userId.trim().isEmpty()) {
                fail(callback, 3, "invalid user id");
                return;
            }
            if (token == null || token.isEmpty()) {
                fail(callback, 5, "invalid token");
                return;
            }
            RtmClient before = online.put(userId, this);
            if (before != null) before.drop(5, 8);
            this.userId = userId;
            post(() -> listener.onConnectionStateChanged(3, 2));
            ok(callback, null);
            List<Object[]> kept = offline.remove(userId);
            if (kept != null) {
                for (Object[] m : kept) deliver(this, (String) m[0], (RtmMessage) m[1]);
            }
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, 102, "not logged in");
                return;
            }
            online.remove(userId);
            drop(1, 6);
            ok(callback, null);
        }
    }

    public void release() {
        synchronized (RtmClient.class) {
            if (userId != null) logout(null);
        }
    }

    private void drop(int state, int reason) {
        for (RtmChannel c : new ArrayList<>(channels)) c.remove();
        userId = null;
        post(() -> listener.onConnectionStateChanged(state, reason));
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (channelId == null || channelId.isEmpty()) return null;
        return new RtmChannel(this, channelId, channelListener);
    }

    public synchronized RtmCallManager getRtmCallManager() {
        if (callManager == null) callManager = new RtmCallManager(this);
        return callManager;
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (peerId == null || peerId.isEmpty()) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
                return;
            }
            message.serverReceivedTs = System.currentTimeMillis();
            RtmClient peer = online.get(peerId);
            if (peer != null) {
                deliver(peer, userId, message.copy());
                ok(callback, null);
            } else if (options != null && options.enableOfflineMessaging) {
                List<Object[]> kept = offline.get(peerId);
                if (kept == null) offline.put(peerId, kept = new ArrayList<>());
                // Kept in this process's memory with no cap on count or age, and lost when the
                // process ends.
                kept.add(new Object[]{userId, message.copy()});
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_CACHED_BY_SERVER, "peer offline, message cached");
            } else {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
            }
        }
    }

    private static void deliver(RtmClient to, String from, RtmMessage m) {
        RtmClientListener l = to.listener;
        post(() -> {
            if (m instanceof RtmImageMessage) l.onImageMessageReceivedFromPeer((RtmImageMessage) m, from);
            else if (m instanceof RtmFileMessage) l.onFileMessageReceivedFromPeer((RtmFileMessage) m, from);
            else l.onMessageReceived(m, from);
        });
    }

    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, 102, "not logged in");
                return;
            }
            Map<String, Boolean> status = new HashMap<>();
            for (String id : peerIds) status.put(id, online.containsKey(id));
            ok(callback, status);
        }
    }

    public void createFileMessageByUploading(String filePath, RtmRequestId requestId, ResultCallback<RtmFileMessage> callback) {
        upload(filePath, requestId, new RtmFileMessage(), callback);
    }

    public void createImageMessageByUploading(String filePath, RtmRequestId requestId, ResultCallback<RtmImageMessage> callback) {
        upload(filePath, requestId, new RtmImageMessage(), callback);
    }

    /** Keeps the file's bytes in the media store under a new media id and answers with a message that carries it. */
    private <T extends RtmMessage> void upload(String filePath, RtmRequestId requestId, T message, ResultCallback<T> callback) {
        long id = ids.incrementAndGet();
        if (requestId != null) requestId.requestId = id;
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, 102, "not logged in");
                return;
            }
        }
        post(() -> {
            File file = new File(filePath == null ? "" : filePath);
            if (!file.isFile()) {
                callback.onFailure(new ErrorInfo(2, "no such file: " + filePath));
                return;
            }
            if (file.length() > MAX_MEDIA_SIZE) {
                callback.onFailure(new ErrorInfo(4, "file larger than 30 MB"));
                return;
            }
            byte[] data;
            try {
                data = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                callback.onFailure(new ErrorInfo(1, e.toString()));
                return;
            }
            message.mediaId = UUID.randomUUID().toString();
            message.fileName = file.getName();
            message.size = data.length;
            synchronized (RtmClient.class) {
                media.put(message.mediaId, data);
            }
            // Progress is reported once, at full size, after the whole file is read, rather than
            // as the transfer goes.
            listener.onMediaUploadingProgress(progress(data.length), id);
            callback.onSuccess(message);
        });
    }

    /** Writes the bytes kept under mediaId to filePath (folders made as needed). */
    public void downloadMediaToFile(String mediaId, String filePath, RtmRequestId requestId, ResultCallback<Void> callback) {
        long id = ids.incrementAndGet();
        if (requestId != null) requestId.requestId = id;
        byte[] data;
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, 102, "not logged in");
                return;
            }
            data = mediaId == null ? null : media.get(mediaId);
        }
        if (data == null) {
            fail(callback, 4, "no such media: " + mediaId);
            return;
        }
        post(() -> {
            File file = new File(filePath);
            try {
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                Files.write(file.toPath(), data);
            } catch (IOException e) {
                callback.onFailure(new ErrorInfo(1, e.toString()));
                return;
            }
            // Likewise one progress report at full size, made after the write.
            listener.onMediaDownloadingProgress(progress(data.length), id);
            callback.onSuccess(null);
        });
    }

    private static RtmMediaOperationProgress progress(long size) {
        RtmMediaOperationProgress p = new RtmMediaOperationProgress();
        p.totalSize = size;
        p.currentSize = size;
        return p;
    }
}
