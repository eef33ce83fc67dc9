/* Stand-in for Agora RTC 3.x io.agora.rtc.mediaio.MediaIO: the enums of an external video source, with the SDK's values. */
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum ContentHint {
        NONE(0);

        private final int value;

        ContentHint(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
