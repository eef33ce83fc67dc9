/*
 * Holds one mutable application id and a set of fixed string keys and integer room-type codes that
 * other code shares by name rather than by literal.
 */
package com.solvonix.third.party.utils;

public class Constance {
    /**
     * Public and not final, so any code can assign it at run time; it starts out empty until
     * something sets it.
     */
    public static String APP_ID = "";

    /**
     * 群会议 1v1 多人
     */
    public static final String MULTI_ROOM = "is_multi_room";
    /**
     * 是否创建
     */
    public static final String IS_CREATE = "is_create";

    /**
     * 单人群主
     */
    public static final String OWNER_ID = "owner_id";
    /**
     * 群名
     */
    public static final String OWNER_NAME = "owner_name";
    /**
     * 当前用户名
     */
    public static final String USER_NAME_LOCAL = "username_local";

    /**
     * 房间id
     */
    public static final String ROOM_ID = "room_id";
    /**
     * 房间名称
     */
    public static final String ROOM_NAME = "room_name";

    /**
     * 房间token
     */
    public static final String ROOM_TOKEN = "room_token";

    public static final String UUID_RTC = "uuid_rtc";

    public static final String UUID_LOCAL = "uuid_local";

    public static final String UUID_CALL = "uuid_call";

    public static final String ROOM_CHANNEL_NAME = "room_channelName";

    /**
     * 白板uuid
     */
    public static final String ROOM_WHITE_BOARD_UUID = "room_whiteBoard_UUid";

    /**
     * 白板token
     */
    public static final String ROOM_WHITE_BOARD_TOKEN = "room_whiteBoard_Token";



    /**
     * The codes are not numbered in declaration order: single room is 0, the "MIN" type is 1 and
     * the "MULTER" type is 2, so compare against the constants and not against their position.
     */
    public static final int ROOM_TYPE_MIN = 1;
    public static final int ROOM_TYPE_SINGLE = 0;
    public static final int ROOM_TYPE_MULTER = 2;
}
