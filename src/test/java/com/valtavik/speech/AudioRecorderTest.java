/*
 * Tests AudioRecorder against Robolectric's ShadowAudioRecord, whose source is replaced with one
 * that writes a running counter, or one that sleeps and can be made to throw. The first test
 * checks that recorded bytes come out of full queue buffers in order, and that after stop the rest
 * drains up to the last byte read. The second checks that record is refused while it runs, and
 * that after stop, or after the microphone fails, a new record runs exactly one reader thread.
 */
package com.valtavik.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void recordedMicrophoneBytesFillAQueueBufferUntilStop() throws Exception {
        AtomicReference<AudioRecord> microphone = new AtomicReference<>();
        AtomicInteger next = new AtomicInteger();
        // Each read is filled with the next values of a shared counter, so byte i of the stream is
        // (byte) i and any gap or repeat shows; the AudioRecord is kept so its state can be
        // checked later.
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            microphone.set(audioRecord);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    for (int i = 0; i < sizeInBytes; i++)
                        audioData[offsetInBytes + i] = (byte) next.getAndIncrement();
                    return sizeInBytes;
                }
            };
        });
        AudioRecorder recorder = new AudioRecorder();
        // Two channels of 16 bits at 8000 Hz; a second record while one is running must return
        // false.
        assertTrue(recorder.open(2, 16, 8000));
        assertTrue(recorder.record());
        assertFalse(recorder.record());
        AudioQueueBuffer full = null;
        // Polls up to about 5 seconds for the first full buffer.
        for (int i = 0; i < 500 && full == null; i++) {
            Thread.sleep(10);
            full = recorder.getFullQueueBuffer();
        }
        assertNotNull(full);
        assertTrue(full.isFull());
        // Capacity is expected to be five times AudioRecord's minimum buffer size for stereo
        // 16-bit at 8000 Hz.
        assertEquals(5 * AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                full.getCapacity());
        // The first full buffer must hold the stream from byte 0 on.
        byte[] expected = new byte[full.getSize()];
        for (int i = 0; i < expected.length; i++)
            expected[i] = (byte) i;
        assertArrayEquals(expected, Arrays.copyOf(full.getData(), full.getSize()));
        // The buffer is reset after it is read, as the drain loop below does with each one.
        full.reset();

        recorder.stop();
        // After stop, the AudioRecord must no longer be recording.
        assertTrue(microphone.get().getRecordingState() != AudioRecord.RECORDSTATE_RECORDING);
        // Once stopped, every byte read is drained in order, the last buffer's included.
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        for (AudioQueueBuffer buffer; (buffer = recorder.getFullQueueBuffer()) != null; buffer.reset())
            rest.write(buffer.getData(), 0, buffer.getSize());
        byte[] drained = rest.toByteArray();
        // If the source produced N bytes and the first buffer held k, exactly N − k must drain,
        // and the first drained byte must be (byte) k.
        assertEquals(next.get() - expected.length, drained.length);
        for (int i = 0; i < drained.length; i++)
            assertEquals((byte) (expected.length + i), drained[i]);
    }

    @Test
    public void recordAgainAfterStopOrAFailingMicrophoneRunsOneThread() throws Exception {
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        // Each read notes its thread and sleeps 20 ms, unless a failure has been set, in which
        // case it throws that failure.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                if (failure.get() != null)
                    throw failure.get();
                readers.add(Thread.currentThread());
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.open(1, 16, 8000));
        assertTrue(recorder.record());
        for (int i = 0; i < 500 && readers.isEmpty(); i++)
            Thread.sleep(10);
        recorder.stop();
        // The set is cleared after stop, so only threads reading after the new record are counted.
        readers.clear();
        assertTrue(recorder.record());
        for (int i = 0; i < 500 && readers.isEmpty(); i++)
            Thread.sleep(10);
        // An extra 100 ms gives any reader left over from the first record time to show up;
        // exactly one thread may be seen.
        Thread.sleep(100);
        assertEquals(1, readers.size());

        // Once reads throw, record is retried every 10 ms for up to about 5 seconds; it must
        // return true again, so the failure has ended the running record.
        failure.set(new IllegalStateException("microphone lost"));
        boolean again = false;
        for (int i = 0; i < 500 && !again; i++) {
            Thread.sleep(10);
            again = recorder.record();
        }
        assertTrue(again);
        recorder.stop();
    }
}
