/* Stand-in for Agora RTC 3.x io.agora.rtc.Constants: the values the app and the stand-in engine use, as the SDK documents them. */
package io.agora.rtc;

public class Constants {
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int REMOTE_VIDEO_STATE_STOPPED = 0;
    public static final int REMOTE_VIDEO_STATE_STARTING = 1;
    public static final int REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED = 5;
    public static final int REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED = 6;
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
}
