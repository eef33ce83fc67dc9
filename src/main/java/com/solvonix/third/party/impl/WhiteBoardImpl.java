/*
 * Lazily created singleton that wraps an interactive-whiteboard SDK room behind WhiteBoardApi.
 * createWhiteSdk must be called first. It builds the SDK on the given view and joins the room
 * asynchronously; only when the join succeeds does it store the Room and set the view mode,
 * operation rights and the default pencil tool. Every drawing, undo/redo, image and app method
 * then acts on that stored room, so each needs the join to have succeeded. A shared RoomListener
 * publishes the undo and redo step counts through LiveData, and disconnect releases the room.
 */
package com.solvonix.third.party.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomListener;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.ConvertedFiles;
import com.herewhite.sdk.domain.ImageInformation;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.Region;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.ViewMode;
import com.herewhite.sdk.domain.WindowAppParam;
import com.herewhite.sdk.domain.WindowParams;
import com.solvonix.third.party.whiteboard.WhiteBoardApi;

import java.util.HashMap;
import java.util.UUID;

public class WhiteBoardImpl implements WhiteBoardApi {

    /**
     * Whether this client created the room. The join callback reads this field to decide whether
     * operations are disabled.
     */
    private boolean isCreate;

    private static WhiteBoardImpl whiteBoardImpl;


    private WhiteSdk whiteSdk;

    /**
     * One configuration object reused across createWhiteSdk calls. The constructor sets its
     * region, and each join sets multi-view, synced-store and cursor flags on it.
     */
    private WhiteSdkConfiguration sdkConfiguration = new WhiteSdkConfiguration("YOUR_APP_IDENTIFIER", true);

    private Room room;

    /**
     * Number of undo steps available, posted from onCanUndoStepsUpdate; redoLiveData below does
     * the same for redo.
     */
    private MutableLiveData<Long> undoLiveData = new MutableLiveData<Long>();

    private MutableLiveData<Long> redoLiveData = new MutableLiveData<Long>();


    private WhiteBoardImpl() {
        sdkConfiguration.setRegion(Region.cn);
    }

    public static WhiteBoardImpl getDefault() {
        if (whiteBoardImpl == null) {
            synchronized (WhiteBoardImpl.class) {
                if (whiteBoardImpl == null) {
                    whiteBoardImpl = new WhiteBoardImpl();
                }
            }
        }
        return whiteBoardImpl;
    }


    @Override
    public void createWhiteSdk(WhiteboardView whiteBoard, Context context,
                        String uuId,
                        String token, boolean isCreate, int roomType) {
        // Stored before the join, because the asynchronous callback reads the field.
        this.isCreate = isCreate;
        RoomParams whiteRoomConfig = new RoomParams(uuId, token);

        // CSS placement for the window collector, passed as string key/value pairs.
        HashMap<String, String> collectorStyles = new HashMap<>();
        collectorStyles.put("bottom", "30px");
        collectorStyles.put("right", "44px");
        collectorStyles.put("position", "fixed");
        whiteRoomConfig.setWindowParams(
                new WindowParams()
                        .setChessboard(false)
                        .setDebug(true)
                        .setCollectorStyles(collectorStyles)
        );
        sdkConfiguration.setUseMultiViews(true);
        sdkConfiguration.setEnableSyncedStore(true);
        sdkConfiguration.setUserCursor(true);
        whiteSdk = new WhiteSdk(whiteBoard, context, sdkConfiguration);
        // The join is asynchronous, so the room field is assigned only when then runs.
        whiteSdk.joinRoom(whiteRoomConfig, roomListener, new Promise<Room>() {
            @Override
            public void then(Room room) {
                WhiteBoardImpl.this.room = room;
                // Only a creator in room type 0 gets broadcaster mode with serialization enabled.
                // Every other case, for example roomType 1 or a joiner of type 0, follows the
                // broadcaster with serialization disabled.
                if (roomType == 0 && isCreate) {
                    WhiteBoardImpl.this.room.disableSerialization(false);
                    WhiteBoardImpl.this.room.setViewMode(ViewMode.Broadcaster);
                    WhiteBoardImpl.this.room.disableWindowOperation(false);
                } else {
                    WhiteBoardImpl.this.room.disableSerialization(true);
                    WhiteBoardImpl.this.room.setViewMode(ViewMode.Follower);
                    WhiteBoardImpl.this.room.disableWindowOperation(false);
                }
                // Non-creators have operations disabled, even though the room is then made
                // writable.
                WhiteBoardImpl.this.room.disableOperations(!WhiteBoardImpl.this.isCreate);
                // The result of the writability request is ignored on both success and failure.
                WhiteBoardImpl.this.room.setWritable(true, new Promise<Boolean>() {
                    @Override
                    public void then(Boolean aBoolean) {

                    }

                    @Override
                    public void catchEx(SDKError t) {

                    }
                });

                MemberState memberState = new MemberState();
                // 默认工具为画笔，颜色为蓝色
                memberState.setCurrentApplianceName("pencil");
                // Stroke colour as an RGB triple.
                memberState.setStrokeColor(new int[]{0, 145, 255});
                room.setMemberState(memberState);
            }

            @Override
            public void catchEx(SDKError t) {
                String message = t.getMessage();
                Log.i("catchExcatchEx", message.toString());
                Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    @Override
    public WhiteSdk whiteSdk() {
        return whiteSdk;
    }

    @Override
    public void setMemberSize(double size) {
        // Read-modify-write, so only the stroke width changes and the other member-state fields
        // keep their values; setMemberColor and setCurrentApplianceName follow the same pattern.
        MemberState memberState = room.getMemberState();
        memberState.setStrokeWidth(size);
        room.setMemberState(memberState);
    }

    @Override
    public void setMemberColor(int[] color) {
        MemberState memberState = room.getMemberState();
        memberState.setStrokeColor(color);
        room.setMemberState(memberState);
    }

    @Override
    public void lastStep() {
        room.undo();
    }

    /**
     * Behaves the same as redo below; both call room.redo.
     */
    @Override
    public void nextStep() {
        room.redo();
    }

    @Override
    public void redo() {
        room.redo();
    }

    @Override
    public void cleanScene(boolean retainPpt) {
        room.cleanScene(retainPpt);
    }

    @Override
    public void deleteOperation() {
        room.deleteOperation();
    }

    @Override
    public void disableEraseImage(boolean eraseImage) {
        room.disableEraseImage(eraseImage);
    }

    @Override
    public void setCurrentApplianceName(String member) {
        MemberState memberState = room.getMemberState();
        memberState.setCurrentApplianceName(member);
        room.setMemberState(memberState);
    }


    @Override
    public void createMediaPlayerApp(WindowAppParam mediaPlayer) {

        room.addApp(mediaPlayer, new Promise<String>() {
            @Override
            public void then(String appId) {
                Log.d("createMediaPlayerApp", "then:"+appId);
            }

            @Override
            public void catchEx(SDKError t) {
                t.printStackTrace();
                Log.d("createMediaPlayerApp", "createMediaPlayerApp:"+t.getMessage()
                +"\n"+t.getJsStack());
            }
        });
    }

    /**
     * 以中心点形式插入图片
     *
     * @param imageUrl
     * @param viewWidth
     * @param viewHeight
     */
    @Override
    public void insertImage(String imageUrl, int viewWidth, int viewHeight) {
        // A random UUID links the placeholder inserted below to completeImageUpload, which then
        // fills that placeholder with the URL.
        String uuid = UUID.randomUUID().toString();
        ImageInformation imageInformation = new ImageInformation();
        imageInformation.setUuid(uuid);
        imageInformation.setWidth(viewWidth);
        imageInformation.setHeight(viewHeight);
        // The image is centred on the board origin (0,0), and the given view size is used as its
        // size.
        imageInformation.setCenterX(0);
        imageInformation.setCenterY(0);
        room.insertImage(imageInformation);
        room.completeImageUpload(uuid, imageUrl);
    }

    /**
     * 加载PPT动画
     *
     * @param sdkToken
     * @param title         ppt标题
     * @param convertedList
     */
    @Override
    public void insertPpt(String sdkToken, String title, ConvertedFiles convertedList) {

        // The scenes from the converted files become a docs-viewer window app titled with the
        // given title.
        WindowAppParam docsViewerApp = WindowAppParam.createDocsViewerApp(sdkToken, convertedList.getScenes(), title);
        room.addApp(docsViewerApp, new Promise<String>() {
            @Override
            public void then(String appId) {
                // App 加载成功
                Log.d("room.addApp", "room.addApp");
            }

            @Override
            public void catchEx(SDKError t) {
                Log.d("room.addApp", "room.SDKError");
                t.printStackTrace();
            }
        });


    }

    public MutableLiveData<Long> getRedoLiveData() {
        return redoLiveData;
    }

    public MutableLiveData<Long> getUndoLiveData() {
        return undoLiveData;
    }


    public void disconnect() {
        // releaseRoom runs on the calling thread, while the room's disconnect runs on a new
        // thread.
        whiteSdk.releaseRoom();
        new Thread(() -> {
            // The field is read once into a local, so the null check and the disconnect call use
            // the same value.
            Room room = this.room;
            if (room != null) {
                room.disconnect();
            }
        }).start();
    }

    private RoomListener roomListener = new RoomListener() {
        @Override
        public void onPhaseChanged(RoomPhase phase) {

        }

        @Override
        public void onKickedWithReason(String reason) {

        }

        @Override
        public void onRoomStateChanged(RoomState modifyState) {
            Log.d("onRoomStateChanged", "onRoomStateChanged");
        }

        @Override
        public void onCatchErrorWhenAppendFrame(long userId, Exception error) {

        }

        @Override
        public void onCanUndoStepsUpdate(long canUndoSteps) {
            // postValue lets SDK callback threads update LiveData; if updates arrive quickly,
            // observers may see only the latest count.
            undoLiveData.postValue(canUndoSteps);
        }

        @Override
        public void onCanRedoStepsUpdate(long canRedoSteps) {
            redoLiveData.postValue(canRedoSteps);
        }

        @Override
        public void onDisconnectWithError(Exception e) {

        }
    };


}
