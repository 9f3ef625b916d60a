/*
 * Captures microphone PCM into a ring of three AudioQueueBuffers of five blocks each, where a
 * block is the minimum AudioRecord buffer size. open sets the format. record clears the ring and
 * starts RecordThread, which reads block-sized chunks into the current buffer and moves on once
 * less than a block of space remains. A consumer polls getFullQueueBuffer and resets what it
 * reads. If the next buffer is still unread when one fills, recording stops.
 */
package com.valtavik.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {
	private int audioFormatSampleRate;
	private int audioFormatChannel;
	private int audioFormatEncoding;
	private boolean isOpened;
	private volatile boolean isRecording;
	private int minAudioBufSize;
	
	private AudioQueueBuffer[] bufferQueue;
	
	private int curBufferIndex;
	private AudioQueueBuffer curWorkingBuffer;
	private Thread recordThread;
	
	public boolean open(int channel, int bitSample, int sampleRate) {
		if (isOpened) {
			Log.e("AudioRecorder", "Recorder has been opened, can't open again!");
			return false;
		}
		
		audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
		if (bitSample == 16) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if (bitSample == 8) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			Log.e("AudioRecorder", "Unsuppoted bits per sample " + bitSample);
			return false;
		}
		
		audioFormatChannel = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
		if (channel == 1) {
			audioFormatChannel = AudioFormat.CHANNEL_IN_MONO;
		} else if (channel == 2) {
			audioFormatChannel = AudioFormat.CHANNEL_IN_STEREO;
		} else {
			Log.e("AudioRecorder", "Unsuppoted audio channel " + channel);
			return false;
		}
		
		audioFormatSampleRate = sampleRate;
		minAudioBufSize = AudioRecord.getMinBufferSize(audioFormatSampleRate, audioFormatChannel, audioFormatEncoding);
		
		bufferQueue = new AudioQueueBuffer[3];
		for(int i = 0; i < bufferQueue.length; i++) {
			bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize*5, minAudioBufSize);
		}
		
		isOpened = true;
		return true;
	}
	
	public boolean record() {
		if (!isOpened) {
			Log.e("AudioRecorder", "Recorder can't play before open!");
			return false;
		}
		
		if (isRecording) {
			Log.e("AudioRecorder", "Recorder is running, can't start record!");
			return false;
		}
		
		
		// Leftover data from an earlier session is discarded so the ring starts empty.
		for (int i = 0; i < bufferQueue.length; i++) {
			bufferQueue[i].reset();
		}
		
		curBufferIndex = 0;
		curWorkingBuffer = bufferQueue[curBufferIndex];
		isRecording = true;
		recordThread = new RecordThread();
		recordThread.start();
		return true;
	}
	
	public void stop() {
		// The thread only checks this flag between reads, so stop waits for a blocking read to end
		// before a new record() can start another thread.
		isRecording = false;
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public AudioQueueBuffer nextQueueBuffer() {
		// The index advances only when the next buffer is free, so a null return leaves
		// curBufferIndex on the full buffer.
		int idx = (curBufferIndex + 1) % bufferQueue.length;
		if (bufferQueue[idx].isEmpty()) {
			curBufferIndex = idx;
			return bufferQueue[curBufferIndex];
		} else {
			return null;
		}
	}

	/**
	 * Skips the buffer being filled while recording, and gives it last once stopped; the consumer
	 * must reset a buffer after reading it so recording can reuse it.
	 */
	public AudioQueueBuffer getFullQueueBuffer() {
		int i = 1;
		// While recording the bound is 3, checking cur+1 and cur+2; once stopped it is 4, so i=3
		// wraps to cur itself.
		for (; i < bufferQueue.length + (isRecording ? 0 : 1); i++) {
			int idx = (curBufferIndex + i) % bufferQueue.length;
			if (!bufferQueue[idx].isEmpty()) {
				return bufferQueue[idx];
			}
		}
		return null;
	}
	
	class RecordThread extends Thread {
		@Override
		public void run() {
			AudioRecord audioRecord = null;
			try {
				byte[] buf = new byte[minAudioBufSize];
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
					audioFormatSampleRate, audioFormatChannel, audioFormatEncoding, minAudioBufSize);
				audioRecord.startRecording();
				while(isRecording) {
					// Each read asks for one block; with full reads, five reads fill a buffer, and
					// a short read is appended as it is.
					int nread = audioRecord.read(buf, 0, minAudioBufSize);
					if (nread > 0) {
						curWorkingBuffer.appendData(buf, nread);
						if (curWorkingBuffer.isFull()) {
							// When the next buffer is still unread this becomes null, and the
							// cleared flag ends the loop before it is used again.
							curWorkingBuffer = nextQueueBuffer();
							if (curWorkingBuffer == null) {
								Log.e("RecordThread", "No empty queue buffer to queue audio data! Stop!");
								isRecording = false;
							}
						}
					}
				}
				audioRecord.stop();
				audioRecord.release();
			} catch (Throwable t) {
				// A recorder that fails ends the recording and frees the microphone.
				isRecording = false;
				if (audioRecord != null)
					audioRecord.release();
				t.printStackTrace();
			}
		}
	}
	
	
	
	
}
