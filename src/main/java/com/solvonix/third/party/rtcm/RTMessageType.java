package com.solvonix.third.party.rtcm;

/**
 * Names are sent as text and parsed with valueOf, so renaming breaks existing messages.
 */
public enum RTMessageType {
    ChannelMessage, // 频道内消息
    Notice, // 通知
    RaiseHand, // 举手
    AcceptRaiseHand, // 同意用户举手
    CancelHandRaising, // 取消举手
    BanText,// 禁止发言
    Speak, // 发言
    DeviceState, // 设备状态
    ClassMode, // 课堂模式
    RoomStatus, // 房间状态
    RequestChannelStatus, // 请求频道状态
    ChannelStatus, // 频道状态
    VideoPlay, // 视频播放
    ;
}
