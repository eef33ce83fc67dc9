/*
 * Stand-in for the whiteboard SDK's com.herewhite.sdk.Room: keeps the state the app sets (member state, view
 * mode, writable, disabled operations, inserted images with their uploaded urls, app windows) and reads it back.
 * With serialization enabled (disableSerialization(false)) each change of the board's images (insert, clean,
 * delete) is a step that undo / redo walk; the counts go to the RoomListener. Listener calls and promise answers
 * come on the main looper.
 */
package com.herewhite.sdk;

import android.os.Handler;
import android.os.Looper;

import com.herewhite.sdk.domain.ImageInformation;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.ViewMode;
import com.herewhite.sdk.domain.WindowAppParam;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {
    private final String uuid;
    private final WhiteboardView view;
    private final RoomListener listener;
    private MemberState memberState = new MemberState();
    private ViewMode viewMode = ViewMode.Freedom;
    private RoomPhase phase = RoomPhase.connected;
    private boolean writable, serializationDisabled = true, operationsDisabled, windowOperationDisabled, eraseImageDisabled;
    private List<ImageInformation> images = new ArrayList<>();
    private final Map<String, String> imageUrls = new HashMap<>();
    private final Deque<List<ImageInformation>> undoSteps = new ArrayDeque<>(), redoSteps = new ArrayDeque<>();
    private final List<WindowAppParam> apps = new ArrayList<>();

    Room(String uuid, WhiteboardView view, RoomListener listener) {
        this.uuid = uuid;
        this.view = view;
        this.listener = listener;
    }

    private interface Event {
        void on(RoomListener l);
    }

    private void hear(Event e) {
        if (listener != null) main(() -> e.on(listener));
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized List<ImageInformation> images() {
        return new ArrayList<>(images);
    }

    public synchronized void setMemberState(MemberState state) {
        MemberState s = new MemberState();
        s.setCurrentApplianceName(state.getCurrentApplianceName());
        s.setStrokeColor(state.getStrokeColor());
        s.setStrokeWidth(state.getStrokeWidth());
        memberState = s;
        hear(l -> l.onRoomStateChanged(new RoomState(getMemberState())));
    }

    /** A copy: change it and hand it back with setMemberState. */
    public synchronized MemberState getMemberState() {
        MemberState s = new MemberState();
        s.setCurrentApplianceName(memberState.getCurrentApplianceName());
        s.setStrokeColor(memberState.getStrokeColor());
        s.setStrokeWidth(memberState.getStrokeWidth());
        return s;
    }

    public synchronized void setWritable(boolean writable, Promise<Boolean> promise) {
        this.writable = writable;
        main(() -> promise.then(writable));
    }

    public synchronized void setViewMode(ViewMode viewMode) {
        // Only stored in this stub and read by no other member, so nothing changes on screen; in
        // the SDK the view mode decides whether this member's view follows the broadcaster's.
        this.viewMode = viewMode;
    }

    public synchronized void disableSerialization(boolean disable) {
        serializationDisabled = disable;
    }

    public synchronized void disableOperations(boolean disable) {
        // Only the flag is set in this stub and no other member reads it, so inserting, cleaning
        // and deleting still work; the SDK's disableOperations stops the local user's operations
        // on the board.
        operationsDisabled = disable;
    }

    public synchronized void disableWindowOperation(boolean disable) {
        // Stored only in this stub, with nothing reading it; in the SDK this flag stops the local
        // user operating on app windows.
        windowOperationDisabled = disable;
    }

    public synchronized void disableEraseImage(boolean disable) {
        // Stored only in this stub, with nothing reading it; in the SDK this flag keeps the eraser
        // from erasing images.
        eraseImageDisabled = disable;
    }

    /** Records the board before a change as an undo step (when serialization is on). */
    private void step() {
        if (serializationDisabled) return;
        undoSteps.push(new ArrayList<>(images));
        redoSteps.clear();
        steps();
    }

    private void steps() {
        long undo = undoSteps.size(), redo = redoSteps.size();
        hear(l -> l.onCanUndoStepsUpdate(undo));
        hear(l -> l.onCanRedoStepsUpdate(redo));
        view.postInvalidate();
    }

    public synchronized void undo() {
        if (serializationDisabled || undoSteps.isEmpty()) return;
        redoSteps.push(images);
        images = undoSteps.pop();
        steps();
    }

    public synchronized void redo() {
        if (serializationDisabled || redoSteps.isEmpty()) return;
        undoSteps.push(images);
        images = redoSteps.pop();
        steps();
    }

    public synchronized void insertImage(ImageInformation image) {
        step();
        images = new ArrayList<>(images);
        images.add(image);
        view.postInvalidate();
    }

    public synchronized void completeImageUpload(String uuid, String url) {
        imageUrls.put(uuid, url);
    }

    public synchronized String getImageUrl(String uuid) {
        return imageUrls.get(uuid);
    }

    public synchronized List<ImageInformation> getImages() {
        return images();
    }

    /** Clears the board's images; app windows (documents) stay when retainPpt. */
    public synchronized void cleanScene(boolean retainPpt) {
        if (!images.isEmpty()) {
            step();
            images = new ArrayList<>();
        }
        if (!retainPpt) apps.clear();
        view.postInvalidate();
    }

    /** Deletes the selection: the image inserted last. */
    public synchronized void deleteOperation() {
        if (images.isEmpty()) return;
        step();
        images = new ArrayList<>(images.subList(0, images.size() - 1));
        view.postInvalidate();
    }

    public synchronized void addApp(WindowAppParam app, Promise<String> promise) {
        if (phase != RoomPhase.connected) {
            main(() -> promise.catchEx(new SDKError("room disconnected")));
            return;
        }
        apps.add(app);
        String appId = app.getKind() + "-" + apps.size();
        main(() -> promise.then(appId));
    }

    public synchronized List<WindowAppParam> getApps() {
        return new ArrayList<>(apps);
    }

    public synchronized void disconnect() {
        if (phase == RoomPhase.disconnected) return;
        phase = RoomPhase.disconnected;
        hear(l -> l.onPhaseChanged(RoomPhase.disconnected));
    }
}
