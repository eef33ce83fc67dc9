/* Stand-in for Agora RTC 3.x io.agora.rtc.mediaio.IVideoFrameConsumer (only held by the app's video source). */
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
}
