/*
 * Records microphone audio as AMR into a cache-directory file and, while recording, can send
 * scaled loudness levels to a Handler. A caller starts with startRecording, then ends with
 * stopRecoding, which keeps the file and reports its length, or discardRecording, which deletes
 * it; both release the MediaRecorder. The recorder, file, start time and recording flag are shared
 * between these calls and the polling thread.
 */
package com.obverel.welike.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;

import java.io.File;
import java.util.Date;

public class VoiceRecorderUtils {
	static final String EXTENSION = ".amr";

	MediaRecorder recorder;
	private File file;
	private boolean isRecording = false;
	private long startTime;
	private String voiceFilePath = null;
	private String voiceFileName = null;
	private Handler handler;

	public VoiceRecorderUtils(Handler handler) {
		this.handler = handler;
	}

	/**
	 * start recording to the file
	 */
	public String startRecording(Context context) {
		// Reset first so a failed start returns null rather than the previous path.
		file = null;
		try {
			// release any previous recorder and create a fresh one
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);

			recorder.setAudioEncodingBitRate(96 * 108 * 1000);
			recorder.setAudioSamplingRate(44100);
			voiceFileName = getVoiceFileName("temp");
			voiceFilePath = FileUtils.getCachePath() + voiceFileName;
			file = new File(voiceFilePath);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			isRecording = true;
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			isRecording = false;
			file = null;
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
		// The poller starts even if setup failed; isRecording is then false, so its loop exits at
		// once.
		if(handler != null) {
			new Thread(() -> {
				try {
					while (isRecording) {
						Message msg = new Message();
						// getMaxAmplitude peaks at 0x7FFF, so this maps it to 0 through 13 in
						// integer steps: a peak of 16384 gives 212992 / 32767 = 6.
						msg.what = recorder.getMaxAmplitude() * 13 / 0x7FFF;
						handler.sendMessage(msg);
						SystemClock.sleep(100);
					}
				} catch (Exception e) {
					// the recorder may already be released while polling
				}
			}).start();
		}
		startTime = new Date().getTime();
		return file != null ? file.getAbsolutePath() : null;
	}

	/**
	 * stop the recoding
	 * 
	 * @return seconds of the voice recorded, 401 if no usable file was written
	 */
	public int stopRecoding() {
		if (recorder != null) {
			isRecording = false;
			try {
				recorder.stop();
			} catch (RuntimeException e1){
                e1.printStackTrace();
            }
			recorder.release();
			recorder = null;
			// A missing or empty file yields 401 instead of a duration.
			if (file == null || !file.exists() || !file.isFile()) {
				return 401;
			}
			if (file.length() == 0) {
				file.delete();
				return 401;
			}
			// Whole seconds since startRecording, truncated: 2500 ms gives 2.
			int seconds = (int) (new Date().getTime() - startTime) / 1000;
			return seconds;
		}
		// 0 when no recorder is held, before a start or after a stop or discard.
		return 0;
	}

	public void discardRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			if (file != null && file.exists() && !file.isDirectory()) {
				file.delete();
			}
			isRecording = false;
		}
	}

	/**
	 * Releases a recorder still held if the object is collected without a stop or discard.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (recorder != null) {
			recorder.release();
		}
	}
	
	private String getVoiceFileName(String uid) {
		Time now = new Time();
		now.setToNow();
		// The first 15 characters of Time.toString hold the date and time to the second, so
		// recordings started in the same second share a name.
		return uid + now.toString().substring(0, 15) + EXTENSION;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public String getVoiceFilePath() {
		return voiceFilePath;
	}

	public String getVoiceFileName() {
		return voiceFileName;
	}
}
