/*
 * Uploads a large file in chunks and then asks the server to merge them. uploadBigFile splits the
 * file and tags every request with one random guid. It uploads the pieces one at a time, in list
 * order, and requests the merge only after the last piece succeeds. All network calls run on the
 * io scheduler. Their results arrive on the Android main thread, where they are passed to the
 * caller's callbacks. saveFileInfo is a separate single request that records metadata for a file
 * that is already uploaded.
 */
package com.obverel.welike.uploader;

import android.content.Context;

import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.api.request.ProgressRequestListener;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.UploadChunkRes;
import com.obverel.welike.api.response.UploadMergeRes;
import com.obverel.welike.model.sys.FileUrl;
import com.obverel.welike.utils.FileUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class UpLoaderData {
    public interface UploadCallBack {
        void onSuccess(FileUrl fileUrl);

        void onFail(String error);

        void onThrowable(String error);
    }

    public interface ChunkCallBack {
        void onFinish(int chunkIndex);

        void onFail(String error);

        void onThrowable(String error);
    }

    public interface SaveFileInfoCallBack {
        void onSuccess(String message);

        void onFail(String error);

        void onThrowable(String error);
    }

    public static void uploadBigFile(final Context context, String srcFilePath, String chunkTmpDir, final String srcFileName, final boolean resize, final UploadCallBack uploadCallBack, ProgressRequestListener listener) {
        // The same guid goes with every chunk and with the merge request, which is how the chunks
        // and the merge request are linked.
        final String guid = UUID.randomUUID().toString();
        ChunkCallBack chunkCallBack = new ChunkCallBack() {
            @Override
            public void onFinish(int chunkIndex) {
                // The chunk index is ignored; reaching onFinish already means every chunk
                // succeeded, so the merge can be requested.
                uploadFileMerge(context, guid, srcFileName, resize, uploadCallBack);
            }

            @Override
            public void onFail(String error) {
                uploadCallBack.onFail(error);
            }

            @Override
            public void onThrowable(String error) {
                uploadCallBack.onThrowable(error.toString());
            }
        };
        List<FileItem> list = ChunckFileServiceImpl.getInstance().chunkFile(srcFilePath, chunkTmpDir, srcFileName);
        // Starts the chain at index 0; each later chunk is sent only from the success handler of
        // the one before it. A list of 3 chunks goes 0, 1, 2, then the merge.
        uploadChunkFile(context, guid, list, 0, chunkCallBack, listener);
    }

    /**
     * 上传分片文件
     */
    public static void uploadChunkFile(final Context context, final String guid, final List<FileItem> list, final int currentIndex, final ChunkCallBack chunkCallBack, ProgressRequestListener listener) {
        // The list must not be empty; with zero chunks list.get(0) throws
        // IndexOutOfBoundsException before any request is made.
        final FileItem fileItem = list.get(currentIndex);

        File file = new File(fileItem.getChunkFileName());

        String fileName = FileUtils.getFileNameFromPath(fileItem.getChunkFileName());
        StorageClient.getInstance()
                .uploadChunkFile(guid, fileName, file, listener)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<UploadChunkRes>() {
                    @Override
                    public void accept(UploadChunkRes response) throws Exception {
                        if (response.getStatus()) {
                            // 所有分片上传完成，可以合并
                            if (currentIndex == fileItem.getChunkNum() - 1) {
                                chunkCallBack.onFinish(currentIndex);
                            } else {
                                // Recurses asynchronously, so each chunk waits for the previous
                                // response and the call stack does not grow.
                                uploadChunkFile(context, guid, list, currentIndex + 1, chunkCallBack, listener);
                            }
                        } else {
                            // A failed chunk stops the chain: no further chunks are sent and no
                            // merge is requested.
                            chunkCallBack.onFail(response.getMessage());
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A network or parsing error also ends the chain and is passed on as its
                        // string form.
                        chunkCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    public static void uploadFileMerge(final Context context, String guid, String fileName, final boolean resize, final UploadCallBack uploadCallBack) {
        String resultMd5 = "";
        String newstr = fileName;


        try {
            resultMd5 = fileName;
            // The name is URL-encoded as UTF-8 before it is sent, so "a b.mp4" becomes "a+b.mp4".
            // If encoding throws, the name keeps whatever value it had reached.
            newstr = new String(resultMd5.getBytes(), "utf-8");
            newstr = URLEncoder.encode(newstr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // resize is sent as the text "true" or "false".
        StorageClient.getInstance().uploadFileMerge(guid, newstr, String.valueOf(resize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<UploadMergeRes>() {
                    @Override
                    public void accept(UploadMergeRes uploadMergeRes) throws Exception {
                        if (uploadMergeRes.getStatus()) {
                            List<FileUrl> urls = uploadMergeRes.getUrls();
                            // Only the first returned URL reaches the caller; a null or empty list
                            // counts as a failure even though the status was true.
                            if (urls != null && urls.size() > 0) {
                                uploadCallBack.onSuccess(urls.get(0));
                            } else {
                                uploadCallBack.onFail("response getUrls is null.");
                            }
                        } else {
                            uploadCallBack.onFail(uploadMergeRes.getMessage());
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        uploadCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    /**
     * 保存文件信息
     */
    public static void saveFileInfo(String key, String name, String bucket, long size, String fileHash, SaveFileInfoCallBack callBack) {
        // The sixth argument is a fixed literal supplied on every call, not taken from the
        // parameters.
        StorageClient.getInstance()
                .uploadedSaveFileInfo(key, name, bucket, size, fileHash, "qiniu_east")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        // The server message is passed to both the success and failure callbacks,
                        // chosen by the status flag.
                        if (res.getStatus()) {
                            callBack.onSuccess(res.getMessage());
                        } else {
                            callBack.onFail(res.getMessage());
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        callBack.onThrowable(throwable.toString());
                    }
                });
    }
}
