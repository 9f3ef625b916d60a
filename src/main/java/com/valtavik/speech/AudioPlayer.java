/*
 * Streams PCM audio to an AudioTrack from a ring of three AudioQueueBuffers: a producer fills
 * buffers it gets from getEmptyQueueBuffer, and PlayThread writes them in ring order, resetting
 * each after writing. open must succeed before play starts the thread. Playback ends on stop, or
 * when the next buffer in the ring holds less than one block. A static volume and a static list of
 * live tracks are shared by every player and guarded by the class lock, while setVolume overrides
 * the level for one player's track.
 */
package com.valtavik.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AudioPlayer {
	
	/**
	 * Process-wide level applied to every track in audioTrackList, and to new tracks unless
	 * customVolume is zero or more.
	 */
	private static float volume = 1;
	
	public static void setAudioVolume(float v){
		volume = v;
		// Runs under the class lock, so the iteration cannot overlap an add or remove from
		// createAudioTrack or destroyAudioTrack.
		operationAudioTrackList(new Runnable() {
			@Override
			public void run() {
				ListIterator<AudioTrack> iterator = audioTrackList.listIterator();
				while (iterator.hasNext()){
					AudioTrack at = iterator.next();
					at.setStereoVolume(volume, volume);
				}
			}
		});
	}
	
	
	private int audioFormatSampleRate;
	private int audioFormatChannel;
	private int audioFormatEncoding;
	private boolean isOpened;
	private volatile boolean isPlaying;
	private int minAudioBufSize;
	
	private AudioQueueBuffer[] bufferQueue;
	
	private volatile int curBufferIndex;
	private AudioQueueBuffer curWorkingBuffer;	
	private Thread playThread;
	
    private AudioTrack mAudioTrack;
    
	/**
	 * A negative value means unset, so createAudioTrack falls back to the shared static volume.
	 */
	private float customVolume = -1; 
	
	public boolean open(int channel, int bitSample, int sampleRate) {
		if (isOpened) {
			Log.e("AudioPlayer", "Player has been opened, can't open again!");
			return false;
		}
		
		audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
		if (bitSample == 16) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if (bitSample == 8) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			Log.e("AudioPlayer", "Unsuppoted bits per sample " + bitSample);
			return false;
		}
		
		audioFormatChannel = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
		if (channel == 1) {
			audioFormatChannel = AudioFormat.CHANNEL_OUT_MONO;
		} else if (channel == 2) {
			audioFormatChannel = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			Log.e("AudioPlayer", "Unsuppoted audio channel " + channel);
			return false;
		}
		
		audioFormatSampleRate = sampleRate;
		minAudioBufSize = AudioTrack.getMinBufferSize(audioFormatSampleRate, audioFormatChannel, audioFormatEncoding);
		
		// Each buffer gets two blocks, where a block is the minimum track buffer size, so a buffer
		// holds one or two writes' worth of data.
		bufferQueue = new AudioQueueBuffer[3];
		for(int i = 0; i < bufferQueue.length; i++) {
			bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize*2, minAudioBufSize);
		}
		
		isOpened = true;
		return true;
	}
	
	public boolean play() {
		if (!isOpened) {
			Log.e("AudioPlayer", "Player can't play before open!");
			return false;
		}
		
		if (isPlaying) {
			Log.e("AudioPlayer", "Player is running, can't start playing!");
			return false;
		}
		
		
		// Buffer 0 is written first whatever its size, because the loop only checks for null
		// before writing.
		curBufferIndex = 0;
		curWorkingBuffer = bufferQueue[curBufferIndex];
		isPlaying = true;
		playThread = new PlayThread();
		playThread.start();
		return true;
	}
	
	public void resetQueueBuffer() {
		for (int i = 0; i < bufferQueue.length; i++) {
			bufferQueue[i].reset();
		}
	}
	
	public void stop() {
		if (isPlaying) {
			// Only signals the thread: the interrupt ends its 50 ms sleep and the loop sees the
			// cleared flag; stop does not wait for the track to be released.
			isPlaying = false;
			playThread.interrupt();
		}
	}

	public AudioQueueBuffer nextQueueBuffer() {
		// The index advances even when null is returned, so the finished loop leaves
		// curBufferIndex on the empty buffer; from index 2 the next index is 0.
		curBufferIndex = (curBufferIndex + 1) % bufferQueue.length;
		return bufferQueue[curBufferIndex].isEmpty() ? null : bufferQueue[curBufferIndex];
	}
	
	public AudioQueueBuffer getEmptyQueueBuffer() {
		// While playing, only the two buffers after curBufferIndex are searched, so the one being
		// written is never offered; when stopped, cur is -1, so i=1 and i=2 check only buffers 0
		// and 1.
		int i = 1, cur = curBufferIndex;
		if (!isPlaying) {
			cur = -1;
		}
		for (; i < bufferQueue.length; i++) {
			int idx = (cur + i) % bufferQueue.length;
			if (bufferQueue[idx].isEmpty()) {
				return bufferQueue[idx];
			}
		}
		return null;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
	
	public void setVolume(float v){
		customVolume = v;
		if (mAudioTrack != null){
			mAudioTrack.setStereoVolume(customVolume, customVolume);
		}
	}
	
	
	/**
	 * Holds every initialized track from any player so setAudioVolume can reach them all; it is
	 * touched only inside operationAudioTrackList.
	 */
	private static List<AudioTrack> audioTrackList = new LinkedList<AudioTrack>();
	
	public AudioTrack createAudioTrack(){
		AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, audioFormatSampleRate, audioFormatChannel,
				audioFormatEncoding, minAudioBufSize, AudioTrack.MODE_STREAM);
		if (at != null && at.getState() == AudioTrack.STATE_INITIALIZED){
			final AudioTrack ft = at;
			operationAudioTrackList(new Runnable() {
				@Override
				public void run() {
					audioTrackList.add(ft);
				}
			});
			// customVolume -1 selects the shared volume; any value of zero or more overrides it.
			at.setStereoVolume(customVolume < 0 ? volume : customVolume, customVolume < 0 ? volume : customVolume);
			at.play();
		} else {
			// A track that failed to initialize is released and null is returned, which PlayThread
			// treats as failure.
			at.release();
			at = null;
		}
		return at;
	}
	
	public void destroyAudioTrack(final AudioTrack at) {
		if (at != null){
			// The track leaves the shared list before it is stopped, so setAudioVolume never
			// adjusts a released track.
			operationAudioTrackList(new Runnable() {
				@Override
				public void run() {
					audioTrackList.remove(at);
				}
			});
			at.stop();
			at.release();
		}
	}

	
	public static synchronized void operationAudioTrackList(Runnable runnable){
		runnable.run();
	}
	
	/**
	 * Writes buffers in ring order every 50 ms until the flag is cleared, the sleep is
	 * interrupted, or nextQueueBuffer finds the next buffer below one block.
	 */
	public synchronized void playAudioLoop(AudioTrack audioTrack){
		while (isPlaying) {
			if (curWorkingBuffer == null) {
				isPlaying = false;
				break;
			}
			// At least one minimum-size block is always written; a shorter buffer sends stale
			// bytes from its tail. The buffer is held meanwhile, so no append lands between the
			// write and the reset.
			synchronized (curWorkingBuffer) {
				audioTrack.write(curWorkingBuffer.getData(), 0, 
					curWorkingBuffer.getSize() > minAudioBufSize ? curWorkingBuffer.getSize() : minAudioBufSize);
				curWorkingBuffer.reset();
			}
			curWorkingBuffer = nextQueueBuffer();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	class PlayThread extends Thread {
		@Override
		public void run() {
			AudioTrack audioTrack = createAudioTrack();
			if (audioTrack == null){
				Log.e("AudioPalyer", "Create audio track failed!");
				isPlaying = false;
				return;
			}
			// Published so setVolume can adjust the live track; cleared once the track is
			// destroyed.
			mAudioTrack = audioTrack;
			playAudioLoop(audioTrack);
			destroyAudioTrack(audioTrack);
			
			
			mAudioTrack = null;
		}
	}
}
