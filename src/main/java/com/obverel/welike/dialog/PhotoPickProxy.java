/*
 * Lets the user pick an image from the gallery or take one with the camera, then delivers it as a
 * Bitmap or as a file path to whichever listener is set. showDialog starts the chosen activity for
 * result, and the host activity must forward its onActivityResult here, which routes by request
 * code into checkData or checkPhotoNeedRotate. Those reject images under width pixels on either
 * side, scale to screen width and rotate by the degree reported for the file before calling back.
 * imgFile is shared state: getCameraPath sets it when a capture starts, and onActivityResult reads
 * it back when the capture returns.
 */
package com.obverel.welike.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class PhotoPickProxy implements PhotoClipListenerManager.OnClipDoneListener {

    /**
     * Request codes are static, so setRequestCode changes them for every instance; the three must
     * differ because onActivityResult tells the flows apart only by them.
     */
    private static int IMAGE_REQUEST_CODE = 0;
    private static int CAMERA_REQUEST_CODE = 1;
    private static int RESULT_REQUEST_CODE = 2;
    public static final String DIR = Environment.getExternalStorageDirectory() + File.separator + "com.obverel.welike";
    /**
     * 拍照或剪裁后图片存放目录
     */
    public static final String DIR_BITMAP_CACHES = DIR + File.separator + "bitmap_caches";
    /**
     * needCrop is set by the caller; isUseCrop records whether the gallery intent itself asked for
     * cropping and is reset on every selection.
     */
    private boolean needCrop = false;
    private boolean isUseCrop = false;
    private File imgFile;
    private BackgroundSelectDialog dialog;
    private PicSelectBmpListener listener;
    private PicSelectPathListener pathListener;
    private Activity activity;
    /**
     * Minimum width and height in pixels; for example a 100x400 image is rejected because its
     * width is under 120.
     */
    int width = 120;

    public PhotoPickProxy(Activity activity) {
        this.activity = activity;
    }

    public void setCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public void setRequestCode(int imageRequestCode, int cameraRequestCode, int resultRequestCode) {
        IMAGE_REQUEST_CODE = imageRequestCode;
        CAMERA_REQUEST_CODE = cameraRequestCode;
        RESULT_REQUEST_CODE = resultRequestCode;
    }

    public void showDialog() {
        // The dialog and its select listener are built once and reused on later calls.
        if (dialog == null) {
            dialog = new BackgroundSelectDialog(activity);
            dialog.hideDefaultBtn();
            dialog.setOnSelectListener(new BackgroundSelectDialog.OnSelectListener() {
                @Override
                public void onSelect(int num) {
                    isUseCrop = false;
                    switch (num) {
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Crop extras are requested unless Build.DEVICE is "mx5"; isUseCrop
                            // remembers this so checkPhotoNeedRotate delivers the bitmap directly
                            // instead of calling startPhotoZoom.
                            if (!("mx5".equals(Build.DEVICE))) {
                                isUseCrop = true;
                                intent.putExtra("crop", "true");
                            }
                            intent.setType("image/*");
                            intent.putExtra("noFaceDetection", true); // no face detection
                            intent.putExtra("scale", true);
                            intent.putExtra("scaleUpIfNeeded", true);
                            //aspectX aspectY 是宽高的比例
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("return-data", true);
                            activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                            break;

                        case 2:
                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent1.putExtra("noFaceDetection", true);
                            intent1.putExtra("scale", true);
                            intent1.putExtra("scaleUpIfNeeded", true);
                            //aspectX aspectY 是宽高的比例
                            intent1.putExtra("aspectX", 1);
                            intent1.putExtra("aspectY", 1);
                            intent1.putExtra("return-data", true);
                            // The camera writes to a fresh timestamped file, and its parent
                            // directory is created first so the output path exists before the
                            // capture app writes to it.
                            File file = getCameraPath();
                            if (!(file.getParentFile().exists())){
                                file.getParentFile().mkdirs();
                            }
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            activity.startActivityForResult(intent1, CAMERA_REQUEST_CODE);
                            break;
                    }
                    // Runs after either option, so the dialog closes on every selection.
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * 获取拍照获取的图片路径
     * DIR_BITMAP_CACHES + 时间戳
     */
    private File getCameraPath() {
        imgFile = new File(DIR_BITMAP_CACHES, System.currentTimeMillis() + ".png");
        return imgFile;
    }

    /**
     * Cancelled or failed results are ignored; only RESULT_OK is routed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE) {//从相册选择图片后
                if (data != null) {
                    checkData(data);
                }
            } else if (requestCode == CAMERA_REQUEST_CODE) {//选择拍照后获取图片
                if (DeviceUtils.hasSdcard()) {
                    // imgFile was set by getCameraPath when the capture intent was built, so this
                    // reads back the file the camera wrote.
                    checkPhotoNeedRotate(imgFile.getAbsolutePath());
                } else {
                    Toast.makeText(activity, "没有SD卡", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == RESULT_REQUEST_CODE && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    callback(photo);
                }
            }

        }
    }

    /**
     * 当选择的是照片时候，需要检测
     *
     * @param data
     */
    private void checkData(Intent data) {
        Uri uri = data.getData();//从相册获取图片地址
        if (uri != null) {
            try {
                String path = ImageGetUtils.getImageAbsolutePath(activity, uri);

                if (checkImgSizeInValid(path)) {
                    Toast.makeText(activity, "无效图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkPhotoNeedRotate(path);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "无效图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The picker returned no URI, so the inline bitmap from the data extra is used; if it
            // is null nothing happens.
            Bundle extras = data.getExtras();
            Bitmap photo = extras != null ? (Bitmap) extras.getParcelable("data") : null;
            if (photo != null) {
                if (photo.getWidth() < width || photo.getHeight() < width) {
                    Toast.makeText(activity, "无效图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                callback(photo);
            }
        }
    }

    /**
     * The bitmap listener wins when both are set; for the path listener the bitmap is first saved
     * to a new timestamped file, which getCameraPath also stores in imgFile so that path is the
     * one passed on.
     */
    private void callback(Bitmap photo) {
        if (listener != null) {//如果是BMP监听
            listener.OnSelectFinished(this, photo);
        } else if (pathListener != null) {   //如果是切换监听，需要进行保存
            BitmapUtils.saveImage(photo, getCameraPath().toString());
            pathListener.OnSelectPicPathFinished(this, imgFile.getAbsolutePath());
        }
    }

    private boolean checkImgSizeInValid(String path) {
        // inJustDecodeBounds reads only the dimensions without allocating pixels; an undecodable
        // file leaves outWidth at -1, so it also counts as invalid, and 1080x100 returns true
        // because the height is under 120.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth < width || opts.outHeight < width) {
            return true;
        } else {
            return false;
        }
    }

    private void checkPhotoNeedRotate(String imageFilePath) {
        // With needCrop a path listener receives the raw path untouched; otherwise the bitmap is
        // scaled, rotated and either delivered or sent to startPhotoZoom.
        if (needCrop) {
            if (pathListener != null) {
                pathListener.OnSelectPicPathFinished(this, imageFilePath);
            } else {
                Bitmap bp = BitmapUtils.scaleBitmapFile(imageFilePath, DeviceUtils.getScreenWidth(activity));
                int degree = DeviceUtils.getPhotoDegree(imageFilePath);
                if (degree != 0) {
                    bp = BitmapUtils.rotaingImageView(degree, bp);
                }
                if (isUseCrop) {
                    if (listener != null) {
                        listener.OnSelectFinished(this, bp);
                    }
                } else {
                    startPhotoZoom(bp);
                }
            }

        } else {
            // Without needCrop the bitmap listener takes precedence over the path listener, which
            // is the reverse of the needCrop branch.
            if (listener != null) {
                Bitmap bp = BitmapUtils.scaleBitmapFile(imageFilePath, DeviceUtils.getScreenWidth(activity));
                int degree = DeviceUtils.getPhotoDegree(imageFilePath);
                if (degree != 0) {
                    bp = BitmapUtils.rotaingImageView(degree, bp);
                }
                listener.OnSelectFinished(this, bp);
            } else {
                if (pathListener != null) {
                    pathListener.OnSelectPicPathFinished(this, imageFilePath);
                }
            }
        }

    }

    public PhotoPickProxy setListener(PicSelectBmpListener listener) {
        this.listener = listener;
        return this;
    }

    public PhotoPickProxy setListener(PicSelectPathListener listener) {
        this.pathListener = listener;
        return this;
    }

    public interface PicSelectBmpListener {
        void OnSelectFinished(PhotoPickProxy proxy, Bitmap path);
    }

    public interface PicSelectPathListener {
        void OnSelectPicPathFinished(PhotoPickProxy proxy, String path);
    }


    private void startPhotoZoom(Bitmap bp) {
    }

    /**
     * Clip results are delivered through the same callback as the other flows.
     */
    @Override
    public void onClipDone(Bitmap bitmap) {
        callback(bitmap);
    }
}
