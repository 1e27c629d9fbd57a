package neat.codec;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 *  A class that encrypts and decrypts byte arrays block by block.
 *  Each block is scrambled with a key schedule derived from a digest
 *  of the supplied key; the schedule changes after every block.
 */
public class BlockScrambler implements Poolable
    {
    /** The pool to store BlockScrambler objects */
    private static ObjectPool pool;

    private static final int ZERO = 0;

    /** Number of bytes in the header to store the length of the data */
    private static final int HEADER_LEN = 4;

    /** The suffix appended to every key before it is digested */
    private static final ResourceStream SUFFIX;

    /** The size of the buffer holding the key material before it is digested */
    private static final int BUFFER_SIZE = 32;
    private byte[] buffer = new byte[BUFFER_SIZE];

    /** Digest used to obtain the key to scramble each block of data */
    private Digest digest = null;

    /** Size, in bytes, of each block */
    private int blockSize = -1;

    /** A pre-allocated internal buffer used to scramble/descramble
        the bytes */
    private byte[] block = null;

    /** The array of values that modify the bytes as they pass through
	the scrambler. */
    private int[] mix = null;

    /** The permutation to use in scrambling the bytes. */
    private int[] perm = null;

    /** The key schedule derived from the supplied key */
    private int[] schedule = new int[0];

    /** The actual length of the schedule */
    private int scheduleLen = ZERO;


    /**
     * This method resizes the internal buffers.
     *
     * @param blockSize the size, in bytes, of the internal buffer
     *        used in the scrambling operations.
     */
    private void resize(final int blockSize)
	{
	if(blockSize > this.blockSize)
	    {
	    this.block = new byte[blockSize];
	    this.mix = new int[blockSize];
	    this.perm = new int[blockSize];
	    }

	this.blockSize = blockSize;
	}


    /**
       Derives the key used for the block operations: the supplied key
       and the suffix are joined, padded with zeros (or cut) to the
       buffer size, and digested.
       @param key The key supplied by the caller.
       @return The digested key.
    */
    private byte[] deriveKey(final ResourceStream key)
	{
	// Join the key and the suffix.
	TextBuilder builder = TextBuilder.obtain();
	builder.append(key);
	builder.append(SUFFIX);

	ResourceStream payload = builder.build();
	int payloadLen = payload.length();
	if(payloadLen > buffer.length)
	    {
	    payloadLen = buffer.length;
	    }

	int currPosn = payload.getBytes(ZERO, payloadLen, buffer, ZERO);

	// Pad the rest of the buffer with zeros.
	while(currPosn < buffer.length)
	    {
	    buffer[currPosn++] = 0;
	    }

	payload.delete();

	return digest.digest(buffer, buffer.length);
	} //________________________________________________________________


    /**
     * Returns the minimum buffer length of an array used to hold the
     * cipher of data of the specified length.
     *
     * @param data The plain-text bytes.
     * @param length The length of the plain-text array of bytes to encrypt.
     *
     * @return Returns the number of bytes required for the buffer that
     *         to hold the cipher text.
     */
    public int paddedLength(final byte[] data, final int length)
	{
	// Round up the bytes to the next nearest multiple of the block size
	// (at least one block), then add the header length.
	int rval = Math.max(length, 1) + blockSize - 1;
	rval -= rval % blockSize;
	rval += HEADER_LEN;
	return rval;
	} //________________________________________________________________


    /**
    Scramble the bytes in the buffer into the entire buffer. Assumes
    that this method is called by a single thread that ensures only
    one caller at a time.
    @param key The key with which to cipher the bytes.
    @param src An array of bytes containing the bytes to scramble.
    @param bytesUsed The number of bytes in src to scramble.
    @param dest The buffer into which to place the scrambled bytes
    @return True if the data was copied into the buffer without an error.
    */
    public boolean encrypt(
	final ResourceStream key,
	final byte[] src,
	final int bytesUsed,
	final byte[] dest)
	{
	// Generate a key based on the supplied key.
	// The random padding of the last block helps ensure
	// that different cipherings of the same data will
	// look different.
	byte[] newKey = deriveKey(key);

	return encryptBlocks(newKey, src, bytesUsed, dest);
	} //________________________________________________________________


    /**
       Encrypts the array block by block using the specified byte array key.

       @param newKey The derived key with which to scramble the bytes.
       @param src The bytes to scramble.
       @param bytesUsed The number of bytes in the src array to scramble.
       @param dest The buffer into which to place the header and the scrambled bytes.
       @return True if dest was large enough and the data was scrambled into it.
    */
    public boolean encryptBlocks(
	byte[] newKey,
	final byte[] src,
	final int bytesUsed,
	final byte[] dest)
	{
	final int maxLength = paddedLength(src, bytesUsed);
	if(dest.length < maxLength)
	    {
	    return false;
	    }

	boolean rval = false;

	// Create dest containing the length of the encrypted bytes.
	dest[0] = (byte)((bytesUsed >> 24) & 0xff);
	dest[1] = (byte)((bytesUsed >> 16) & 0xff);
	dest[2] = (byte)((bytesUsed >> 8) & 0xff);
	dest[3] = (byte)((bytesUsed) & 0xff);

	// Build the schedule from the key.
	initSchedule(newKey);

	int offset = 0;

	// Scramble the data block by block
	do
	    {
	    // Copy the bytes into an internal buffer
	    // of blockSize bytes.
	    int toCopy = blockSize;
	    if(offset + toCopy > bytesUsed)
		{
		toCopy = bytesUsed - offset;
		}

	    System.arraycopy(src, offset, block, 0, toCopy);

	    // Fill out the rest of the internal buffer with
	    // randomly chosen bytes of the source, if it has any.
	    if(toCopy != blockSize && bytesUsed > ZERO)
		{
		for(int currPos = toCopy; currPos < blockSize; currPos++)
		    {
		    int index = (int)(Math.random() * bytesUsed);
		    if (index < ZERO)
			{
			index = ZERO;
			}
		    if (index >= src.length)
			{
			index = bytesUsed - 1;
			}
		    block[currPos] = src[index];
		    }
		}

	    mixBlock();

	    // Copy the block into the dest array.
	    System.arraycopy(block, 0, dest, HEADER_LEN + offset, blockSize);

	    // Increment
	    offset += blockSize;
	    } while(offset < bytesUsed);

	rval = true;
	return rval;
	} //________________________________________________________________


    /**
    * Reads the data length stored in the header of encrypted bytes.
    *
    * @param srcArray The array containing the encoded data.
    *
    * @return Returns -1 if the array is too short or the stored length
    *                 is not consistent with the array, otherwise the
    *                 stored length.
    */
    public int readHeaderLength(final byte[] srcArray)
	{
	int rval = -1;

	if(srcArray.length > HEADER_LEN)
	    {
	    // Get the length from the header bytes.
	    rval = ZERO;
	    rval += (srcArray[0] & 0xff) << 24;
	    rval += (srcArray[1] & 0xff) << 16;
	    rval += (srcArray[2] & 0xff) << 8;
	    rval += srcArray[3] & 0xff;

	    if(rval < ZERO)
		{
		rval = -1;
		}

	    // Check the resulting length for consistency
	    if(rval >= srcArray.length || paddedLength(srcArray, rval) > srcArray.length)
		{
		rval = -1;
		}
	    }

	return rval;
	} //________________________________________________________________


    /**
     * Decrypts the specified bytes
     *
     * @param key The cipher key used for encryption of the byte buffer.
     * @param srcArray An array of previously encrypted bytes.
     * @param outArray The array into which to place the decrypted bytes.
     *
     * @return True if the decryption was successful.
     */
    public boolean decrypt(
	final ResourceStream key,
	final byte[] srcArray,
	final byte[] outArray)
	{
	// Generate a key based on the supplied key.
	byte[] newKey = deriveKey(key);

	return decryptBlocks(newKey, srcArray, outArray);
	} //________________________________________________________________


    /**
     * Decrypts the specified bytes using the specified key
     *
     * @param key The derived cipher-key used for encryption of the byte buffer.
     * @param srcArray An array of previously encrypted bytes.
     * @param outArray The array into which to place the decrypted bytes.
     *
     * @return True if the decryption was successful.
     */
    public boolean decryptBlocks(
	final byte[] key,
	final byte[] srcArray,
	final byte[] outArray)
	{
	boolean rval = false;

	int dataLen = readHeaderLength(srcArray);
	if(dataLen >= 0)
	    {
	    if(outArray.length >= dataLen)
		{
		// Build the schedule from the key.
		initSchedule(key);

		int offset = 0;

		// Descramble the data block by block
		do
		    {
		    // Copy the bytes into an internal buffer
		    // of blockSize bytes.
		    System.arraycopy(srcArray, HEADER_LEN + offset, block, 0, blockSize);

		    mixBlock();

		    // Determine how much to copy.  We may have randomly
		    // filled the rest of the block, if so, we don't
		    // want to waste copying that data.
		    int toCopy = blockSize;
		    if(offset + toCopy > dataLen)
			{
			toCopy = dataLen - offset;
			}

		    // Copy the block into the dest array.
		    System.arraycopy(block, 0, outArray, offset, toCopy);

		    // Increment
		    offset += blockSize;
		    } while(offset < dataLen);

		rval = true;
		}
	    }

	return rval;
	} //________________________________________________________________


    /**
     * Builds the schedule, the mix values and the permutation from
     * the supplied key.
     *
     * @param key The key to be turned into a schedule.
     */
    private void initSchedule(final byte[] key)
	{
	//-------------------=========================-------------------
	// Sum the key bytes and derive four working offsets from the sum.
	final int MASK = 0xff;
	int keyBytesSum = ZERO;
	for(int currPos = ZERO; currPos < key.length; currPos++)
	    {
	    keyBytesSum += key[currPos] & MASK;
	    }

	int offset1 = tableLookup(keyBytesSum);
	int offset2 = tableLookup(offset1) * keyBytesSum;
	int offset3 = tableLookup(offset2) % keyBytesSum;
	int offset4 = (offset1 + offset2) * tableLookup(offset3);
	final int LEN_MOD = 0x1f;
	int schedCount = offset1 + offset4 * offset3 + offset2;
	schedCount = (schedCount & LEN_MOD) + (LEN_MOD);
	if(schedule.length < schedCount)
	    {
	    schedule = new int[schedCount];
	    }
	scheduleLen = schedCount;

	for(int bitPosn = ZERO; bitPosn < schedCount; bitPosn++)
	    {
	    for(int ch = ZERO; ch < key.length; ch++)
		{
		if((key[ch] & 0x01) != ZERO)
		    {
		    offset1 += tableLookup(offset2);
		    }

		if((key[ch] & 0x02) != ZERO)
		    {
		    offset2 += tableLookup(offset4);
		    }

		if((key[ch] & 0x04) != ZERO)
		    {
		    offset3 += tableLookup(offset1);
		    }

		if((key[ch] & 0x08) != ZERO)
		    {
		    offset4 += tableLookup(offset3);
		    }
		}

	    // Fold the values into 16 bits
	    final int MASK_16_BIT = 0xffff;
	    offset1 = ((offset1 >> 16) & MASK_16_BIT) + (offset1 & MASK_16_BIT);
	    offset2 = ((offset2 >> 16) & MASK_16_BIT) + (offset2 & MASK_16_BIT);
	    offset3 = ((offset3 >> 16) & MASK_16_BIT) + (offset3 & MASK_16_BIT);
	    offset4 = ((offset4 >> 16) & MASK_16_BIT) + (offset4 & MASK_16_BIT);

	    // Combine the offsets into the schedule entry
	    schedule[bitPosn] = offset1 + (offset2<<1) + (offset3>>1) + offset4;
	    }

	//-------------------=========================-------------------
	// Now initialize the block data using the key.
	for(int currPos = ZERO; currPos < blockSize; currPos++)
	    {
	    mix[currPos] = -1;
	    perm[currPos] = currPos;
	    }

	for(int currPos = ZERO; currPos < (blockSize * 3); currPos++)
	    {
	    // Create a key-dependent value for each position in the block
	    int tableKey = currPos + (offset1 << 1) + (offset2 << 2) + offset3 + offset4;

	    int randPerm = tableKey + (tableKey >> 8) + (tableKey >> 16) + (tableKey >> 24);
	    randPerm = randPerm & 0x000000ff;
	    int byteOffset = positiveMod(currPos, blockSize);
	    mix[byteOffset] = randPerm;

	    // Intermix the offsets
	    int keyPos = key[positiveMod(currPos, key.length)];
	    offset1 += tableLookup(offset4) + keyPos;
	    offset2 += tableLookup(offset1) + tableKey;
	    keyPos = key[positiveMod(currPos*3, key.length)];
	    offset3 += tableLookup(offset2) + keyPos;
	    offset4 += tableLookup(offset3) + tableKey;

	    // Use the key to determine which positions to switch
	    int sourceOff = currPos + (offset1<<3) + offset2 + (offset3<<1) + (offset4>>3);
	    byteOffset = positiveMod(currPos, blockSize);
	    int swapOff = positiveMod(sourceOff, blockSize);
	    randPerm = perm[byteOffset];
	    perm[byteOffset] = perm[swapOff];
	    perm[swapOff] = randPerm;

	    // Mutate the key values. Through bitwise operations
	    // ensure a value that will cause bits to be turned on,
	    // yet do not cancel out the mutation results from one
	    // to the next.
	    int mutator = (tableKey * sourceOff) + tableKey;
	    mutator = mutator | sourceOff;

	    // Fold the value (again) into 16 bits before assigning
	    // to the schedule
	    byteOffset = positiveMod(currPos, scheduleLen);
	    schedule[byteOffset] = ((mutator>>16) & 0xffff) + (mutator & 0xffff);
	    }
	} //________________________________________________________________


    /**
     * This method mixes the bytes in the current block based on the
     * schedule created from the key.
     */
    private void mixBlock()
	{
	//-------------------=========================-------------------
	// First scramble the bytes in the current layout
	for(int bytePosn = ZERO; bytePosn < blockSize; bytePosn++)
	    {
	    block[bytePosn] ^= mix[bytePosn];
	    int mixPos = bytePosn;

	    // Change the bitwise value so that we don't
	    // result in the same re-scrambling.  Otherwise,
	    // no matter how often we scramble two bytes,
	    // we'll always get the same result.
	    int sourceValue = (mix[mixPos] + schedule[positiveMod(bytePosn, scheduleLen)]) & 0xff;
	    mix[mixPos] = sourceValue;
	    }

	//-------------------=========================-------------------
	// Swap the mixes
	for(int mixPos = ZERO; mixPos < blockSize; mixPos++)
	    {
	    int key = perm[mixPos];
	    int mixTmp = mix[mixPos];
	    mix[mixPos] = mix[key];
	    mix[key] = mixTmp;
	    }

	//-------------------=========================-------------------
	// Shuffle the permutation using the schedule.
	for(int bytePosn = ZERO; bytePosn < blockSize; bytePosn++)
	    {
	    int oldValue = bytePosn;
	    int newValue = perm[bytePosn];
	    int sourceValue = perm[oldValue];
	    int swapAmt = newValue + schedule[positiveMod(bytePosn, scheduleLen)];
	    newValue = positiveMod(swapAmt, blockSize);
	    perm[oldValue] = perm[newValue];
	    perm[newValue] = sourceValue;
	    }

	//-------------------=========================-------------------
	// Change the schedule for the next call, so that scrambling
	// the same value repeatedly does not show patterns.
	for(int scheduleBit = ZERO; scheduleBit < scheduleLen; scheduleBit++)
	    {
	    int value = schedule[scheduleBit];
	    int lookup1 = tableLookup(value);
	    int lookup2 = tableLookup(value + lookup1);
	    value = (value<<1) + (lookup1<<3) + (lookup2<<5) +
		tableLookup(lookup2 * value);
	    value = ((value>>16) & 0xffff) + (value & 0xffff);

	    schedule[scheduleBit] = value;
	    }
	} //________________________________________________________________


    /**
     * Returns the absolute value of index modulo maxVal.
     *
     * @param index The value to reduce.
     * @param maxVal The modulus.
     *
     * @return The absolute value of index, modulo maxVal.
     */
    private int positiveMod(int index, final int maxVal)
	{
	index = (index < ZERO)?-index:index;
	index %= maxVal;
	return index;
	} //________________________________________________________________


    /** Cyclical lookup into a table of values used to build and
     * change the schedule.
     *
     * @param index The desired position in the table
     *
     * @return The value in the table, an integer
     */
    private int tableLookup(int index)
	{
	final int[] TABLE =
	    {
	    1, 2, 3, 4, 5, 6, 7, 8
	    };

	return TABLE[positiveMod(index, TABLE.length)];
	}


    /** Returns a pooled BlockScrambler with the specified block size.
     *
     * @param scrambleLen The block size in bytes.
    */
    public static BlockScrambler obtain(final int scrambleLen)
	{
	BlockScrambler rval = (BlockScrambler)pool.obtain();
	rval.resize(scrambleLen);
	return rval;
	} //________________________________________________________________


    /**
     * Stores this object in an object pool so it can be reused.
     * This method should always be called when client code is done
     * with a BlockScrambler object.
     */
    public void delete()
	{
	pool.release(this);
	} //________________________________________________________________


    /**
     * This method sets the object into a predefined starting state
     * and any internal data that needs to be initialized, so this
     * is a reusable pool object.
     */
    public void reuse()
	{
	this.digest = Digest.obtain();
	resize(0);
	} //________________________________________________________________


    /**
     * This method is called by an object pool to recycle the object
     * in its resources.
     */
    public void recycle()
	{
	this.digest.delete();
	this.digest = null;
	this.scheduleLen = 0;
	} //________________________________________________________________

    private static Class classRef;

    private static String className =
        decodeString(decodeChars(""));

    static
        {
        pool =
            new ObjectPool(BlockScrambler.class);
        SUFFIX = ResourceStream.fromString(decodeString(decodeChars("")));
        }

    /** Loads the named class, turning a missing class into a
        NoClassDefFoundError.
    */
    static Class loadClass(final String className)
        {
        try
            {
            return Class.forName(className);
            }
        catch(ClassNotFoundException ex)
            {
            throw new NoClassDefFoundError(ex.getMessage());
            }
        } //________________________________________________________________

    /**
     * First stage of decoding a stored string: a single character is
     * XORed with a fixed value, longer strings pass through unchanged.
     *
     * @param parmString The encoded string.
     * @return The characters of the string after the first stage.
     */
    private static char[] decodeChars (final String parmString)
        {
        final char[] cipherBuff = parmString.toCharArray();

        if(cipherBuff.length == 1)
            {
            cipherBuff[0] ^= 0x1F;
            }

        return cipherBuff;
        } //________________________________________________________________

    /**
     * Second stage of decoding a stored string: every character is
     * XORed with a key that cycles through five values.
     *
     * @param buff The characters from the first stage.
     * @return The decoded, interned string.
     */
    private static String decodeString(final char[] buff)
        {
        int i = 0;
        while(i < buff.length)
            {
            int keyChar;
            switch(i % 5)
                {
                case 0: keyChar = 0x28; break;
                case 1: keyChar = 0x5E; break;
                case 2: keyChar = 0x48; break;
                case 3: keyChar = 0x33; break;
                default: keyChar = 0x1F; break;
                }
            buff[i] ^= keyChar;
            i++;
            }

        return (new String(buff)).intern();
        } //________________________________________________________________

    } //End of public class BlockScrambler
