// Stand-in for the DirectX host's sound decoder: Ogg Vorbis through JOrbis, WAV (and what else javax.sound.sampled reads) as it is, into 16-bit PCM in a DxResource.
package neat.system.wrapper.directx;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

public class DxOggDecoder {
    private byte[] data;
    private int end;
    private int headerSize;
    private AudioFormat format;
    private long frames;
    private boolean eos;

    private SyncState sync;
    private StreamState stream;
    private Page page;
    private Packet packet;
    private Info info;
    private DspState dsp;
    private Block block;

    public static DxOggDecoder newDxOggDecoder() {
        return new DxOggDecoder();
    }

    /** Reads the headers; false if the bytes are no sound this decoder knows. */
    public boolean load(byte[] data, int length) {
        this.data = data;
        end = length;
        try {
            if (length > 4 && data[0] == 'O' && data[1] == 'g' && data[2] == 'g' && data[3] == 'S')
                return loadOgg();
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data, 0, length));
            format = in.getFormat();
            if (in.getFrameLength() != AudioSystem.NOT_SPECIFIED)
                headerSize = length - (int) in.getFrameLength() * format.getFrameSize();
            else
                headerSize = length - in.available();
            return headerSize >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean loadOgg() {
        sync = new SyncState();
        sync.init();
        page = new Page();
        packet = new Packet();
        info = new Info();
        info.init();
        Comment comment = new Comment();
        comment.init();
        int headers = 0;
        while (headers < 3) {
            int result = sync.pageout(page);
            if (result == 0) {
                int fed = feed(headerSize, 4096);
                if (fed == 0)
                    return false;
                headerSize += fed;
                continue;
            }
            if (result < 0)
                return false;
            if (stream == null) {
                stream = new StreamState();
                stream.init(page.serialno());
            }
            stream.pagein(page);
            while (headers < 3 && stream.packetout(packet) == 1) {
                if (info.synthesis_headerin(comment, packet) < 0)
                    return false;
                headers++;
            }
        }
        dsp = new DspState();
        dsp.synthesis_init(info);
        block = new Block(dsp);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
        return true;
    }

    private int feed(int offset, int count) {
        count = Math.min(count, end - offset);
        if (count <= 0)
            return 0;
        int index = sync.buffer(count);
        System.arraycopy(data, offset, sync.data, index, count);
        sync.wrote(count);
        return count;
    }

    public int getHeaderSize() {
        return headerSize;
    }

    /** Decodes up to maxBytes of input from inputOffset into the buffer; returns the bytes taken, 0 at the end, -1 at an end before the last page. */
    public int decode2(DxResource buffer, int inputOffset, int maxBytes) {
        if (sync == null) {
            int count = Math.max(0, Math.min(maxBytes, end - inputOffset));
            buffer.write(data, inputOffset, count);
            return count;
        }
        int count = feed(inputOffset, maxBytes);
        float[][][] pcm = new float[1][][];
        int[] index = new int[info.channels];
        while (sync.pageout(page) == 1) {
            stream.pagein(page);
            frames = Math.max(frames, page.granulepos());
            eos |= page.eos() != 0;
            while (stream.packetout(packet) == 1) {
                if (block.synthesis(packet) == 0)
                    dsp.synthesis_blockin(block);
                int samples;
                while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                    byte[] out = new byte[samples * info.channels * 2];
                    for (int i = 0; i < samples; i++)
                        for (int channel = 0; channel < info.channels; channel++) {
                            int value = (int) (pcm[0][channel][index[channel] + i] * 32767);
                            value = Math.max(-32768, Math.min(32767, value));
                            out[(i * info.channels + channel) * 2] = (byte) value;
                            out[(i * info.channels + channel) * 2 + 1] = (byte) (value >> 8);
                        }
                    buffer.write(out, 0, out.length);
                    dsp.synthesis_read(samples);
                }
            }
        }
        return count == 0 && !eos ? -1 : count;
    }

    /** Puts the format of the decoded bytes into the buffer. */
    public boolean getHeader2(DxResource buffer) {
        if (sync != null && frames > 0)
            buffer.length = (int) Math.min(buffer.length, frames * info.channels * 2);
        buffer.format = format;
        return format != null;
    }

    public void close() {
        if (dsp != null) {
            block.clear();
            dsp.clear();
        }
        if (stream != null)
            stream.clear();
        if (sync != null) {
            info.clear();
            sync.clear();
        }
        sync = null;
        stream = null;
        dsp = null;
    }

    public void delete() {
        close();
        data = null;
    }
}
