/*
 * Checks that AudioQueueBuffer rounds its capacity down to whole blocks, counts emptiness in whole
 * blocks, and drops appended bytes that go beyond capacity.
 */
package com.valtavik.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioQueueBufferTest {

    @Test
    public void countsInWholeBlocksAndDropsWhatDoesNotFit() {
        // Asked for 10 bytes in blocks of 4, the buffer ends up with a capacity of 8, which is two
        // whole blocks.
        AudioQueueBuffer buffer = new AudioQueueBuffer(10, 4);
        assertEquals(8, buffer.getCapacity());
        buffer.appendData(new byte[] {1, 2, 3}, 3);
        // Three bytes are less than one block of 4, so the buffer still counts as empty.
        assertTrue(buffer.isEmpty());
        assertFalse(buffer.isFull());
        buffer.appendData(new byte[] {4, 5}, 2);
        assertFalse(buffer.isEmpty());
        assertTrue(buffer.isFull());
        // Only 6, 7 and 8 fit within the capacity of 8; 9 is dropped, and the size stops at 8.
        buffer.appendData(new byte[] {6, 7, 8, 9}, 4);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, buffer.getData());
        assertEquals(8, buffer.getSize());
    }
}
