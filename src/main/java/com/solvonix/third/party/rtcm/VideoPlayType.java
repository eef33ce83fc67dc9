/*
 * Actions for a shared video player, carried inside VideoPlayValue.
 */
package com.solvonix.third.party.rtcm;

public enum VideoPlayType {
    PLAY,
    PAUSE,
    /**
     * 关闭播放器
     */
    CLOSE,
    /**
     * 移动播放器
     */
    MOVE,
    /**
     * 下一个选集
     */
    NEXT,
    ;
}
