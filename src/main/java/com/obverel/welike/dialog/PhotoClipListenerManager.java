/*
 * Static registry of one-shot listeners waiting for a cropped bitmap. Callers register, then
 * notifyClipDoneListener hands the bitmap to each listener in registration order and empties the
 * list, so every listener fires at most once per registration.
 */
package com.obverel.welike.dialog;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PhotoClipListenerManager {

    /**
     * 裁剪完毕监听器
     *
     */
    public interface OnClipDoneListener{
        void onClipDone(Bitmap bitmap);
    }

    //缓存的回调对象
    private static List<OnClipDoneListener> clipDoneListeners=new ArrayList<>();

    /**
     * 开始等待裁剪回调
     * @param listener  回调对象
     */
    public static void registerClipDoneListener(OnClipDoneListener listener){
        // Duplicates, judged by equals, are ignored, so registering twice still yields one
        // callback.
        if(!clipDoneListeners.contains(listener)){
            clipDoneListeners.add(listener);
        }
    }


    /**
     * 通知所有注册者裁剪完毕
     * @param bitmap  裁剪出来的新图片
     */
    public static void notifyClipDoneListener(Bitmap bitmap){
        for(OnClipDoneListener listener:clipDoneListeners){
            listener.onClipDone(bitmap);
        }
        clipDoneListeners.clear();
    }

    /**
     * 检查是否有正在等待裁剪的对象
     * @return  true表示有等待裁剪的对象   false表示没有
     */
    public static boolean hasClipDoneListener(){
        return clipDoneListeners.size()>0;
    }

}
