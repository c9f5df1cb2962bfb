/*
 * Checks that TVDecoder passes each setting through to ShadowTVDecoder unchanged and returns 0
 * once connected. It also checks that reset restores the shadow's defaults, and that every call
 * gives -1 before connect.
 */
package com.meltelin.tvdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import device.ShadowTVDecoder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVDecoderTest {
    private final TVDecoder decoder = new TVDecoder();

    @Test
    public void connectSetUpDecodeResetAndDisconnect() {
        // A real Surface, so that the assertSame below can check that the same object reaches the
        // shadow.
        Surface surface = new Surface(new SurfaceTexture(0));
        assertEquals(0, decoder.connect(1, 2, 0, 3));
        assertEquals(0, decoder.setParameter(2, 1, 0, 3, 0));
        assertEquals(0, decoder.setSize(0, 0, 800, 480));
        assertEquals(0, decoder.setPreviewDisplay(surface));
        assertEquals(0, decoder.setColor(100, 90, 80, 10));
        assertEquals(0, decoder.startDecoder());
        assertEquals(Arrays.asList(2, 1, 0, 3, 0), ShadowTVDecoder.parameter);
        assertEquals(Arrays.asList(0, 0, 800, 480), ShadowTVDecoder.size);
        assertSame(surface, ShadowTVDecoder.previewDisplay);
        assertEquals(Arrays.asList(100, 90, 80, 10), ShadowTVDecoder.color);
        assertTrue(ShadowTVDecoder.decoding);
        assertEquals(0, decoder.stopDecoder());
        assertFalse(ShadowTVDecoder.decoding);
        assertEquals(0, decoder.resetTVDecoder());
        // After reset the color is back to 128, 128, 128, 0 and the size is cleared to null, while
        // disconnect still succeeds.
        assertEquals(Arrays.asList(128, 128, 128, 0), ShadowTVDecoder.color);
        assertNull(ShadowTVDecoder.size);
        assertEquals(0, decoder.disconnect());
    }

    @Test
    public void callsBeforeConnectGiveMinusOne() {
        // The decoder was never connected. Each call gives -1, even with a null surface, and even
        // disconnect.
        assertEquals(-1, decoder.setParameter(2, 1, 0, 3, 0));
        assertEquals(-1, decoder.setSize(0, 0, 800, 480));
        assertEquals(-1, decoder.setPreviewDisplay(null));
        assertEquals(-1, decoder.startDecoder());
        assertEquals(-1, decoder.stopDecoder());
        assertEquals(-1, decoder.setColor(100, 90, 80, 10));
        assertEquals(-1, decoder.resetTVDecoder());
        assertEquals(-1, decoder.disconnect());
    }
}
