// Stand-in for the DirectX host's sound buffer: keeps the decoded PCM bytes and their format.
package neat.system.wrapper.directx;

import javax.sound.sampled.AudioFormat;

public class DxResource {
    public byte[] data = new byte[0];
    public int length;
    public AudioFormat format;

    void write(byte[] bytes, int offset, int count) {
        if (length + count > data.length) {
            byte[] grown = new byte[(length + count) * 2];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
    }
}
