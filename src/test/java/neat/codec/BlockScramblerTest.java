/*
 * Checks that BlockScrambler, made with 8 as its argument, encrypts bytes into a buffer sized by
 * paddedLength and gets them back with the same key. It also checks that it refuses buffers that
 * are too small and a header whose length is wrong. Each test deletes the scrambler when it is
 * done.
 */
package neat.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BlockScramblerTest
{
    /**
     * 43 bytes of text, a length that fills no whole number of 8-byte blocks.
     */
    private static final byte[] DATA = "the quick brown fox jumps over the lazy dog".getBytes();

    private static byte[] encrypt(BlockScrambler scrambler, String key)
    {
        // The output buffer is sized by paddedLength, and encrypt must return true for that size.
        byte[] cipher = new byte[scrambler.paddedLength(DATA, DATA.length)];
        assertTrue(scrambler.encrypt(ResourceStream.fromString(key), DATA, DATA.length, cipher));
        return cipher;
    }

    @Test
    void decryptWithTheSameKeyGivesTheInputBack()
    {
        BlockScrambler scrambler = BlockScrambler.obtain(8);
        byte[] cipher = encrypt(scrambler, "secret");
        // Bytes 4 onward are compared with the input, and the stored header length is 43. So the 4
        // bytes ahead of them carry the length, and the bytes after them are not plain text.
        assertFalse(Arrays.equals(DATA, Arrays.copyOfRange(cipher, 4, 4 + DATA.length)));
        assertEquals(DATA.length, scrambler.readHeaderLength(cipher));

        byte[] plain = new byte[DATA.length];
        assertTrue(scrambler.decrypt(ResourceStream.fromString("secret"), cipher, plain));
        assertArrayEquals(DATA, plain);

        byte[] wrong = new byte[DATA.length];
        // A wrong key still returns true but produces different bytes. Success here does not mean
        // the key was right.
        assertTrue(scrambler.decrypt(ResourceStream.fromString("other"), cipher, wrong));
        assertFalse(Arrays.equals(DATA, wrong));
        scrambler.delete();
    }

    @Test
    void refusesShortBuffers()
    {
        BlockScrambler scrambler = BlockScrambler.obtain(8);
        ResourceStream key = ResourceStream.fromString("secret");
        // An output exactly as long as the input is refused, because it has no room for the header
        // and padding.
        assertFalse(scrambler.encrypt(key, DATA, DATA.length, new byte[DATA.length]));
        assertFalse(scrambler.decrypt(key, new byte[3], new byte[DATA.length]));
        // The output for decrypt must hold the whole length given in the header, and one byte less
        // is refused.
        assertFalse(scrambler.decrypt(key, encrypt(scrambler, "secret"), new byte[DATA.length - 1]));

        byte[] cipher = encrypt(scrambler, "secret");
        // Byte 3 is set to 51, so the header claims more than the length really stored.
        // readHeaderLength reports -1, and decrypt refuses even with 51 bytes of room.
        cipher[3] = (byte) (DATA.length + 8);
        assertEquals(-1, scrambler.readHeaderLength(cipher));
        assertFalse(scrambler.decrypt(key, cipher, new byte[DATA.length + 8]));
        scrambler.delete();
    }

    @Test
    void noBytesFitTheirPaddedLengthAndComeBack()
    {
        BlockScrambler scrambler = BlockScrambler.obtain(8);
        ResourceStream key = ResourceStream.fromString("secret");
        byte[] none = new byte[0];
        // Zero bytes of input still get a non-empty padded buffer, which holds a header that
        // records length 0.
        byte[] cipher = new byte[scrambler.paddedLength(none, 0)];
        assertTrue(scrambler.encrypt(key, none, 0, cipher));
        assertEquals(0, scrambler.readHeaderLength(cipher));
        assertTrue(scrambler.decrypt(key, cipher, none));
        scrambler.delete();
    }
}
