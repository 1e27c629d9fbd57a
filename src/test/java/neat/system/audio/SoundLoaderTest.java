/*
 * Feeds WAV and Ogg bytes to SoundClip, which decodes them on a loader thread into the target
 * GraphicsSurface's DxResource. Tests check that clips decode one after another, that a clip whose
 * wait timed out still decodes after the running one, and that data which is not sound, or a cut
 * Ogg, ends cancelled.
 */
package neat.system.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

import neat.system.graphics.GraphicsSurface;
import neat.system.wrapper.directx.DxResource;

class SoundLoaderTest
{
    /** A mono 16-bit WAV of the given number of frames. */
    private static byte[] wav(int frames) throws Exception
    {
        // 8000 Hz, 16-bit, mono, signed, little-endian: each frame is two bytes of silence, so 400
        // frames give 800 bytes of samples.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** Queues the bytes for the loader's thread and waits until they are no longer loading. */
    private static SoundClip decode(byte[] data, GraphicsSurface target) throws Exception
    {
        SoundClip clip = SoundClip.obtain();
        clip.start(data, data.length, false, 0, 100, target);
        // Allows 500 rounds of 10 ms and returns the clip even if it is still loading.
        for (int i = 0; i < 500 && clip.isLoading(); i++)
            Thread.sleep(10);
        return clip;
    }

    @Test
    void clipsDecodeOneAfterAnother() throws Exception
    {
        GraphicsSurface first = new GraphicsSurface(null);
        GraphicsSurface second = new GraphicsSurface(null);
        SoundClip a = decode(wav(400), first);
        SoundClip b = decode(wav(300), second);

        assertTrue(a.isDecoded());
        assertTrue(b.isDecoded());
        assertEquals(100, b.getProgress());
        // The lengths count bytes of samples: 400 frames × 2 = 800 and 300 × 2 = 600.
        assertEquals(800, first.getDxResource().length);
        assertEquals(600, second.getDxResource().length);
        assertEquals(8000f, second.getDxResource().format.getSampleRate());
    }

    @Test
    void aClipWaitedForPastTheTimeoutIsDecodedAfterTheRunningOne() throws Exception
    {
        CountDownLatch entered = new CountDownLatch(1), end = new CountDownLatch(1);
        // This target blocks inside getDxResource until end is released, holding the loader thread
        // in the first decode. entered tells the test that point was reached.
        GraphicsSurface slow = new GraphicsSurface(null) {
            public DxResource getDxResource() {
                entered.countDown();
                try { end.await(); } catch (InterruptedException e) {}
                return super.getDxResource();
            }
        };
        // wav(100) builds the same bytes each time, so the second call only supplies the length.
        SoundClip.obtain().start(wav(100), wav(100).length, false, 0, 100, slow);
        entered.await();
        SoundClip waited = SoundClip.obtain();
        // Here start waits its whole timeout, because the slow clip holds the loader until end is
        // released below. This clip must stay queued and decode afterwards.
        waited.start(wav(200), wav(200).length, true, 0, 100, new GraphicsSurface(null)); // gives up after 10 s
        end.countDown();
        for (int i = 0; i < 500 && waited.isLoading(); i++)
            Thread.sleep(10);

        assertTrue(waited.isDecoded());
    }

    @Test
    void bytesThatAreNoSoundEndCancelled() throws Exception
    {
        // Plain text in no sound format must not decode.
        SoundClip clip = decode("no sound at all".getBytes(), new GraphicsSurface(null));

        assertTrue(clip.isCancelled());
        assertFalse(clip.isDecoded());
    }

    @Test
    void aCutOggEndsCancelledAndAWholeOneDecodes() throws Exception
    {
        // The tone resource is read from beside this test class. The cut copy lacks its last 100
        // bytes.
        byte[] ogg = SoundLoaderTest.class.getResourceAsStream("tone.ogg").readAllBytes();
        GraphicsSurface whole = new GraphicsSurface(null);
        SoundClip cut = decode(Arrays.copyOf(ogg, ogg.length - 100), new GraphicsSurface(null));

        assertTrue(cut.isCancelled());
        assertFalse(cut.isDecoded());
        assertTrue(decode(ogg, whole).isDecoded());
        // The whole file decodes to 4800 bytes of samples.
        assertEquals(4800, whole.getDxResource().length);
    }
}
