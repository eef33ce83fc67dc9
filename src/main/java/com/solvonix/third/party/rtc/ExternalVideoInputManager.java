/*
 * Implements the Agora IVideoSource callbacks by keeping the frame consumer passed to onInitialize
 * and clearing it in onDispose. Start always reports success and stop does nothing. It declares a
 * texture buffer type and no content hint.
 */
package com.solvonix.third.party.rtc;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

public class ExternalVideoInputManager implements IVideoSource {

    /**
     * Null before onInitialize and again after onDispose.
     */
    private IVideoFrameConsumer iVideoFrameConsumer;

    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
        this.iVideoFrameConsumer = iVideoFrameConsumer;
        return true;
    }

    @Override
    public boolean onStart() {
        return true;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDispose() {
        this.iVideoFrameConsumer = null;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public int getCaptureType() {
        // A fixed literal, whereas buffer type and content hint come from MediaIO constants.
        return 1;
    }

    @Override
    public int getContentHint() {
        return MediaIO.ContentHint.NONE.intValue();
    }
}
