// Stand-in for the recorder library's RecordManager (com.zlw.main.recorderlib, not served). It captures
// no sound: it times the recording (start, pause, stop) and on stop writes a valid MP3 of silence as long
// as the time recorded, in the folder and format set, then hands the file to the RecordResultListener on
// the main thread.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {

    private static final String TAG = "RecordManager";
    // MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono, no CRC: 96 bytes and 24 ms a frame. With all side
    // information and main data zero, every frame decodes to silence.
    private static final byte[] MP3_FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x14, (byte) 0xC0};
    private static final int MP3_FRAME_BYTES = 96;
    private static final int MP3_FRAME_MS = 24;

    private enum State { IDLE, RECORDING, PAUSED }

    private static final RecordManager instance = new RecordManager();

    private final RecordConfig config = new RecordConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private RecordResultListener recordResultListener;
    private State state = State.IDLE;
    private long startedAt;
    private long elapsed;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean showLog) {
        this.application = application;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void changeRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.recordResultListener = listener;
    }

    /** Begins a new recording; one that was running or paused is dropped. */
    public synchronized void start() {
        elapsed = 0;
        startedAt = SystemClock.elapsedRealtime();
        state = State.RECORDING;
    }

    public synchronized void pause() {
        if (state == State.RECORDING) {
            elapsed += SystemClock.elapsedRealtime() - startedAt;
            state = State.PAUSED;
        }
    }

    /** Ends the recording, writes its file and reports it. Does nothing when nothing is recording. */
    public synchronized void stop() {
        if (state == State.IDLE) {
            return;
        }
        if (state == State.RECORDING) {
            elapsed += SystemClock.elapsedRealtime() - startedAt;
        }
        state = State.IDLE;
        final File file = writeSilence(elapsed);
        final RecordResultListener listener = recordResultListener;
        if (file != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(file);
                }
            });
        }
    }

    private File writeSilence(long millis) {
        String dirPath = config.getRecordDir() != null ? config.getRecordDir() : application.getFilesDir().getPath();
        File dir = new File(dirPath);
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, name + config.getFormat().getExtension());
        long frames = Math.max(1, (millis + MP3_FRAME_MS - 1) / MP3_FRAME_MS);
        byte[] frame = new byte[MP3_FRAME_BYTES];
        System.arraycopy(MP3_FRAME_HEADER, 0, frame, 0, MP3_FRAME_HEADER.length);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return null;
        }
    }
}
