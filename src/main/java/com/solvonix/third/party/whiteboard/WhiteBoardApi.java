/*
 * Contract for a wrapper around a WhiteSdk whiteboard. createWhiteSdk takes the WhiteboardView,
 * context, app id, token, debug flag and cache size, and whiteSdk() returns the resulting SDK. The
 * remaining methods cover clearing scenes, stepping, the media player app, tool selection, stroke
 * size and color, deletion, redo, and inserting images or converted PPT files.
 */
package com.solvonix.third.party.whiteboard;

import android.content.Context;

import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.ConvertedFiles;
import com.herewhite.sdk.domain.WindowAppParam;

public interface WhiteBoardApi {

    // 加入公共属性
    void createWhiteSdk(WhiteboardView whiteboardView, Context context, String appID, String token, boolean debugger,int cacheSize);

    // 获取
    WhiteSdk whiteSdk();

    // 清除
    void cleanScene(boolean clearPpt);


    /**
     * Paired with nextStep to move backward and forward through steps.
     */
    void lastStep();

    void nextStep();


    // 播放操作初始化
    void createMediaPlayerApp(WindowAppParam mediaPlayerParam);


    // 设置是否可以修改插入的背景图片
    void disableEraseImage(boolean erase);

    // 删除选中
    void deleteOperation();

    /**
     * Selects the active drawing tool by its name string.
     */
    void setCurrentApplianceName(String currentApplianceName);

    // 设置画笔属性
    void setMemberSize(double strokeWidth);
    void setMemberColor(int[] colors);


    // 重做
    void redo();


    //插入图片
    public void insertImage(String imageUrl, int width, int height);


    //插入PPT
    public void insertPpt(String pptPath,String title, ConvertedFiles convertedFiles);
}
