/*
 * Receives QiNiuManager upload callbacks for AppealActivity and applies them to its
 * package-private fields and dialog helpers.
 */
package com.obverel.welike.users;

import android.view.View;
import android.widget.Toast;

import com.obverel.welike.model.sys.FileUrl;
import com.obverel.welike.utils.QiNiuManager;

import java.text.DecimalFormat;

class AppealUploadListener implements QiNiuManager.QiNiuUpkloadFile {

    final AppealActivity activity;

    AppealUploadListener(AppealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void complete(String key, String filePath) {
        // 删除图片后会置空，重新上传时需要新建
        if (activity.remoteFileUrl == null) {
            activity.remoteFileUrl = new FileUrl();
        }
        activity.remoteFileUrl.fileName = filePath;
        activity.remoteFileUrl.thumbImg = filePath;
        activity.ivAdd.setVisibility(View.INVISIBLE);
        activity.dialogClose();
    }

    @Override
    public void progress(String key, double percent) {
        // The "0%" pattern multiplies by 100, so a value of 0.42 shows as 42%.
        DecimalFormat df = new DecimalFormat("0%");
        String result = df.format(percent);
        activity.setStringProgress(result);
    }

    @Override
    public void fail(String key) {
        // After a failure remoteFileUrl keeps its earlier value.
        activity.dialogClose();
        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
    }
}
