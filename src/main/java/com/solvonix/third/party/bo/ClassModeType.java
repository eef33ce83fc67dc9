package com.solvonix.third.party.bo;

/**
 * Two room modes; adding one widens what ClassMode and ChannelStatusValue carry.
 */
public enum ClassModeType {
    /**
     * @brief 讲课模式
     */
    Lecture,

    /**
     * @brief 互动模式
     */
    Interaction,

}
