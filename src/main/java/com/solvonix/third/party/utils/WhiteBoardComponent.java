/*
 * Gives whiteboard controls for one room by delegating to the WhiteBoardImpl singleton, whose SDK
 * the constructor creates on the given view. Tool, size, colour, undo, redo and clearing calls
 * pass straight through. insertCourseware picks a path by file extension: documents go through
 * conversion, images are inserted directly and audio or video opens a media player window. The
 * document path gets a task uuid, then a task token, on an io thread and stores both on the
 * CloudStorageFile. It then starts the converter on the main thread, whose finish callback inserts
 * the converted pages.
 */
package com.solvonix.third.party.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.herewhite.sdk.ConverterCallbacks;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.converter.ConvertType;
import com.herewhite.sdk.converter.ConverterV5;
import com.herewhite.sdk.domain.ConversionInfo;
import com.herewhite.sdk.domain.ConvertException;
import com.herewhite.sdk.domain.ConvertedFiles;
import com.herewhite.sdk.domain.WindowAppParam;
import com.solvonix.third.party.bo.CloudStorageFile;
import com.solvonix.third.party.impl.RtcRtmClientImpl;
import com.solvonix.third.party.impl.WhiteBoardImpl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;
import java.util.ServiceLoader;
import java.util.UUID;

public class WhiteBoardComponent {
    private Context mContext;
    private String roomId;

    public void setCurrentApplianceName(String name) {
        WhiteBoardImpl.getDefault().setCurrentApplianceName(name);
    }

    public void cleanScene(boolean alsoCleanGlobalState) {
        WhiteBoardImpl.getDefault().cleanScene(alsoCleanGlobalState);
    }

    public void setMemberSize(double size) {
        WhiteBoardImpl.getDefault().setMemberSize(size);
    }

    public void setMemberColors(int[] colors) {
        WhiteBoardImpl.getDefault().setMemberColor(colors);
    }

    /**
     * 上一步
     */
    public void undo() {
        // Undo is delegated to the singleton's lastStep.
        WhiteBoardImpl.getDefault().lastStep();
    }

    /**
     * 下一步
     */
    public void redo() {
        WhiteBoardImpl.getDefault().redo();
    }

    public void deleteOperation() {
        WhiteBoardImpl.getDefault().deleteOperation();
    }

    public MutableLiveData<Long> getRedoLiveData() {
        return WhiteBoardImpl.getDefault().getRedoLiveData();
    }

    public MutableLiveData<Long> getUndoLiveData() {
        return WhiteBoardImpl.getDefault().getUndoLiveData();
    }

    public void insertCourseware(CloudStorageFile cloudStorageFile) {
        String filePath = cloudStorageFile.getFileURL();
        // The suffix is the text after the last dot, in lower case, so "a/b.PDF" gives "pdf". With
        // no dot at all, the file is handled as pptx.
        int index = filePath.lastIndexOf('.');
        String fileSuffix = "pptx";
        if (index != -1) {
            fileSuffix = filePath.substring(index + 1).toLowerCase(Locale.ROOT);
        }
        // Suffixes outside these cases, such as "gif", do nothing. Images are always inserted at
        // 300 by 300, and "clip.MP4" gives "mp4", which opens a media player with the file name as
        // its note.
        switch (fileSuffix) {
            case "pptx":
            case "ppt":
            case "docx":
            case "doc":
            case "pdf":
                insertPpt(fileSuffix, cloudStorageFile);
                break;
            case "png":
            case "jpg":
            case "webp":
            case "jpeg":
                insertImage(filePath, 300, 300);
                break;
            case "mp4":
            case "mp3":
                createMediaPlayerApp(filePath, cloudStorageFile.getFileName());
                break;
        }
    }

    public WhiteBoardComponent(WhiteboardView whiteBoardView, Context mContext, String roomId, String boardId, String boardToken, boolean readOnly, int resolutionType) {
        this.mContext = mContext;
        this.roomId = roomId;
        // The singleton's SDK is created here, so the other methods act on the board bound to
        // whiteBoardView.
        WhiteBoardImpl.getDefault().createWhiteSdk(whiteBoardView, mContext, boardId, boardToken, readOnly, resolutionType);
    }

    /**
     * 在新线程中创建播放音视频的窗口
     */
    public void createMediaPlayerApp(String filePath, String noteContent) {
        // Each call starts its own thread, so the media player window is created off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WindowAppParam windowAppParam = WindowAppParam.createMediaPlayerApp(filePath, noteContent);
                WhiteBoardImpl.getDefault().createMediaPlayerApp(windowAppParam);
            }
        }).start();
    }

    /**
     * 插入图片
     */
    public void insertImage(String imageUrl, int width, int height) {
        WhiteBoardImpl.getDefault().insertImage(imageUrl, width, height);
    }

    /**
     * 插入ppt
     */
    public void insertPpt(String fileSuffix, CloudStorageFile cloudStorageFile) {
        // Uses the first implementation registered through ServiceLoader for the conversion
        // requests.
        ServiceLoader<RtcRtmClientImpl> load = ServiceLoader.load(RtcRtmClientImpl.class);
        final RtcRtmClientImpl impl = load.iterator().next();
        if (impl != null) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Throwable {
                    // The first step emits a conversion task uuid, which is stored on the file
                    // before the token is requested with it.
                    impl.work2File(roomId, cloudStorageFile.getFileURL(), emitter);
                }
            }).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String s) throws Throwable {
                    cloudStorageFile.setTaskUUID(s);
                }
            }).flatMap((Function<String, ObservableSource<String>>) s -> Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<String> e) throws Throwable {
                    impl.getWorkToken(s, e);
                }
            })).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Throwable {
                            cloudStorageFile.setTaskToken(s);
                        }
                    }).doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Throwable {
                            // toPptWork reads the task uuid and token back from the file, so it
                            // must run after both setters above.
                            toPptWork(fileSuffix, cloudStorageFile);
                        }
                    })
                    .subscribe(new EmRxjava<>());
        }
    }

    private void toPptWork(String filesuffix, CloudStorageFile cloudStorageFile) {
        ConverterV5.Builder builder = new ConverterV5.Builder();
        builder.setResource(cloudStorageFile.getFileURL());
        ConvertType convertType = ConvertType.Static;
        // Only "pptx" gets a dynamic conversion; ppt, docx, doc and pdf are converted as static
        // pages.
        if (TextUtils.equals(filesuffix, "pptx")) {
            convertType = ConvertType.Dynamic;
        }
        builder.setType(convertType)
                .setTaskUuid(cloudStorageFile.getTaskUUID())
                .setTaskToken(cloudStorageFile.getTaskToken())
                .setCallback(new ConverterCallbacks() {
                    @Override
                    public void onProgress(Double progress, ConversionInfo conversionInfo) {
                        // Progress is only logged and is not reported to callers.
                        Log.d("onFailure", "progress" + progress);
                    }

                    @Override
                    public void onFinish(ConvertedFiles result, ConversionInfo conversionInfo) {
                        Log.d("onFailure", "onFinishppt");
                        String scenePath = UUID.randomUUID().toString();
                        // Pages go under "/<taskUUID>/<random uuid>", so each finished insertion
                        // gets its own scene path within the task's directory.
                        String scenePath2 = "/" + cloudStorageFile.getTaskUUID() + "/" + scenePath;
                        WhiteBoardImpl.getDefault().insertPpt(scenePath2, cloudStorageFile.getFileName(), result);
                    }

                    @Override
                    public void onFailure(ConvertException e) {
                        // A failure is logged only; nothing is inserted and callers are not told.
                        Log.d("onFailure", "onFailure" + e.getMessage());
                    }
                });
        ConverterV5 converter = builder.build();
        // Conversion runs asynchronously, and its results arrive only through the callbacks above.
        converter.startConvertTask();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        WhiteBoardImpl.getDefault().disconnect();
    }
}
