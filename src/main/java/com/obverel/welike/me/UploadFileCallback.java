/*
 * Relays QiNiuManager upload events to SelfVoiceActivity, holding the recorded duration fixed at
 * creation. Progress fractions become percentage text, for example 0.5 as "50%", for the dialog.
 * Completion stores the returned name and saves it with that duration and "qiniu_east". Failure
 * closes the dialog and shows a toast.
 */
package com.obverel.welike.me;

import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.utils.QiNiuManager;

import java.text.DecimalFormat;

class UploadFileCallback implements QiNiuManager.QiNiuUpkloadFile {
    final SelfVoiceActivity activity;
    final int timeCount;


    UploadFileCallback(SelfVoiceActivity activity, int timeCount) {
        this.activity = activity;
        this.timeCount = timeCount;
    }

    @Override
    public void complete(String key, String voice_name) {
        activity.voice_name=voice_name;
        activity.saveVoice(activity.voice_name, timeCount,"qiniu_east");
        activity.dialogClose();
    }

    @Override
    public void fail(String err) {
        activity.dialogClose();
        ToastUtils.s(activity, "语音上传失败");
    }

    @Override
    public void progress(String key, double percent) {
        DecimalFormat format = new DecimalFormat("0%");
        String prog = format.format(percent);
        activity.setStringProgress(prog);
    }
}
