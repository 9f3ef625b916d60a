/*
 * Tests AudioPlayer under Robolectric. open accepts or refuses a channel count, sample bit depth
 * and rate, and a second open is refused. After play, the PCM queued in its buffers must reach the
 * AudioTrack in queue order, and playing must stop on its own once the two filled buffers are
 * written.
 */
package com.valtavik.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Builds length bytes counting up from first and wrapping past 127, so the two buffers'
     * contents differ and any mix-up in order shows in the output.
     */
    private static byte[] pcm(int length, int first) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (first + i);
        return bytes;
    }

    @Test
    public void queuedPcmIsWrittenUntilTheFirstEmptyBuffer() throws Exception {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack in this test.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
        AudioPlayer player = new AudioPlayer();
        assertTrue(player.open(1, 16, 8000));
        AudioQueueBuffer first = player.getEmptyQueueBuffer();
        // Each buffer is filled to its full capacity before play starts.
        byte[] one = pcm(first.getCapacity(), 0);
        first.appendData(one, one.length);
        AudioQueueBuffer second = player.getEmptyQueueBuffer();
        byte[] two = pcm(second.getCapacity(), 7);
        second.appendData(two, two.length);

        assertTrue(player.play());
        // Waits up to about 5 seconds for playing to end by itself.
        for (int i = 0; i < 500 && player.isPlaying(); i++)
            Thread.sleep(10);
        assertFalse(player.isPlaying());
        ByteArrayOutputStream queued = new ByteArrayOutputStream();
        queued.write(one);
        queued.write(two);
        // The written output must be the first buffer, then the second, byte for byte.
        assertArrayEquals(queued.toByteArray(), written.toByteArray());
    }

    @Test
    public void openRefusesUnsupportedFormatsAndASecondOpen() {
        AudioPlayer player = new AudioPlayer();
        // 24-bit samples and 3 channels are refused; 2 channels of 8 bits open once, and a second
        // open on the same player is refused.
        assertFalse(player.open(1, 24, 8000));
        assertFalse(player.open(3, 16, 8000));
        assertTrue(player.open(2, 8, 8000));
        assertFalse(player.open(2, 8, 8000));
    }
}
