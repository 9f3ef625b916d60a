package com.valtavik.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void recordedMicrophoneBytesFillAQueueBufferUntilStop() throws Exception {
        AtomicReference<AudioRecord> microphone = new AtomicReference<>();
        ShadowAudioRecord.AudioRecordSource counting = new ShadowAudioRecord.AudioRecordSource() {
            private int next;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++)
                    audioData[offsetInBytes + i] = (byte) next++;
                return sizeInBytes;
            }
        };
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            microphone.set(audioRecord);
            return counting;
        });
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.open(1, 16, 8000));
        assertTrue(recorder.record());
        assertFalse(recorder.record());
        AudioQueueBuffer full = null;
        for (int i = 0; i < 500 && full == null; i++) {
            Thread.sleep(10);
            full = recorder.getFullQueueBuffer();
        }
        assertNotNull(full);
        assertTrue(full.isFull());
        byte[] expected = new byte[full.getSize()];
        for (int i = 0; i < expected.length; i++)
            expected[i] = (byte) i;
        assertArrayEquals(expected, Arrays.copyOf(full.getData(), full.getSize()));

        recorder.stop();
        for (int i = 0; i < 500 && microphone.get().getRecordingState() == AudioRecord.RECORDSTATE_RECORDING; i++)
            Thread.sleep(10);
        assertTrue(microphone.get().getRecordingState() != AudioRecord.RECORDSTATE_RECORDING);
    }
}
