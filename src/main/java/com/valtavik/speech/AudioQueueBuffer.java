/*
 * Fixed-capacity byte buffer filled and drained in whole blocks: capacity is rounded down to a
 * multiple of blockSize, and a buffer counts as empty until it holds a full block.
 */
package com.valtavik.speech;

import android.util.Log;

public class AudioQueueBuffer {
	
	private byte[] data;
	private volatile int size;
	private int capacity;
	private int blockSize;
	
	public AudioQueueBuffer(int bufSize, int blockSize) {
		capacity = bufSize;
		this.blockSize = blockSize;
		// For example, bufSize 7000 and blockSize 2000 give capacity 6000.
		capacity = (capacity / this.blockSize) * this.blockSize;
		data = new byte[capacity];
		size = 0;
	}
	
	public synchronized void appendData(final byte[] data, int len) {
		if (len > (capacity - size)) {
			// Bytes beyond the remaining space are dropped rather than resized for.
			len = capacity - size;
			Log.e("AudioQueueBuffer", "No more space for appending data, some data may be lost!");
		}
		System.arraycopy(data, 0, this.data, size, len);
		size += len;
	}
	
	
	public boolean isFull() {
		return (capacity - size) < blockSize;
	}
	
	public boolean isEmpty() {
		// A partial block still counts as empty: with blockSize 1000, size 999 is empty.
		return size < blockSize;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	public synchronized void setSize(int size) {
		this.size = size;
		if (this.size > capacity) {
			this.size = capacity;
		}
	}
	
	public byte[] getData() {
		return data;
	}
	
	public synchronized void reset() {
		size = 0;
	}
	
}
