package com.solvonix.third.party.rtc;

/**
 * Separate from the bo.RoomStatus class that RTMEventUtil deserializes into.
 */
public enum  RoomStatus {
    Idle, // 空闲状态
    Started, // 进行中
    Paused, // 已暂停
    Stopped, // 已结束
    ;
}
