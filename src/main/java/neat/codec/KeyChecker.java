package neat.codec;

/** Validates string keys.  A key is decoded from its alphabet into a
 * number, scrambled, and accepted when the modifier field and the
 * checksum field of the scrambled value match.
 */
public class KeyChecker
    {
    /** Widths, in bits, of the fields of a key value */
    protected final static long LOW_FIELD_BITS = 17L;
    protected final static long MID_FIELD_BITS = 10L;
    protected final static long MOD_FIELD_BITS = 12L;
    protected final static long SUM_FIELD_BITS = 8L;
    protected final static long FLAG_FIELD_BITS = 1L;

    /** Number of bits below the top bit */
    protected final static long TOTAL_BITS = 47L;

    /** Bit offsets of the fields of a key value */
    protected final static long ZERO_SHIFT = 0L;
    protected final static long MID_FIELD_SHIFT = 17L;
    protected final static long MOD_FIELD_SHIFT = 27L;
    protected final static long SUM_FIELD_SHIFT = 39L;
    protected final static long FLAG_FIELD_SHIFT = 47L;

    /** Masks selecting the fields of a key value */
    protected final static long LOW_MASK = 0x1ffffL;
    protected final static long MID_MASK = 0x7fe0000L;
    protected final static long MOD_MASK = 0x7ff8000000L;
    protected final static long SUM_MASK = 0x7f8000000000L;
    protected final static long TOP_BIT = 0x800000000000L;

    /** Number of bits of a key value, including the top bit */
    protected final static long KEY_BITS = 48L;

    /** Table of values used by the scrambling algorithm */
    protected final static int[] PERM_TABLE =
        {
        };

    /** Chars used in encoding/decoding keys */
    protected final static char[] ALPHABET =
        {
        };

    /** The length of the specified alphabet */
    protected final static long ALPHABET_LEN = ALPHABET.length;

    /** Cyclical lookup into the permutation table using the absolute
     * value of the index.
     */
    private static int tableAt(int index)
        {
        if (index < 0)
            {
            index = -index;
            }
        return PERM_TABLE[index%PERM_TABLE.length];
        } //_________________________________________________________


    /** Scramble the 47 low bits of a value in a reversible way.  The top
     * bit selects the direction: when it is clear, the bits are permuted
     * and then inverted, and the top bit is set on the result; when it is
     * set, the steps run in reverse order and the top bit is cleared.
     * 
     * @param value The 48-bit value to scramble
     * 
     * @param hexMod The modifier that seeds the scrambling.
     *
     * @return The scrambled value.
     */
    protected final static long scramble (long value, final int hexMod)
        {
        int v = 0;

        final boolean isHigh = ((value & TOP_BIT) == 0)?false:true;           
        value = value & (~TOP_BIT); 

        // Obtain a mash of bits, used to permute the bits in the value, 
        // and generate a bitmap by which to invert bit semantics.
        EXTRACTOR:
            {
            final int MAX_BITS  = (int)(TOTAL_BITS);

            // Accumulate a seed from the table and the modifier.
            final int endIteration = (hexMod + tableAt(hexMod)) % 16 + 8;
            for (int i = 0; i < endIteration; i++)
                {
                v += tableAt(i) * hexMod;
                v += tableAt(i+hexMod);
                }

            final int[] MIN_BUFF = new int[MAX_BITS];

            // Expand the seed into a buffer of values, folding each
            // into 16 bits.
            final int FOLD_MASK = 0xffff;
            MIN_BUFF[0] = ((v>>16)&FOLD_MASK) + (v&FOLD_MASK);
            for(int i = 1; i < 149; i++)
                {
                final int mashVal = MIN_BUFF[(i-1)%MIN_BUFF.length];
                final int lookup1 = tableAt(mashVal);
                final int lookup2 = tableAt(mashVal + lookup1);

                final int mixed = (mashVal<<1) + (lookup1<<3) + 
                    (lookup2<<5) + tableAt(lookup2 * mashVal);
                MIN_BUFF[i % MIN_BUFF.length] = 
                    ((mixed>>16) & FOLD_MASK) + (mixed & FOLD_MASK);        
                }

            // Split the value into its bits.
            final boolean[] BITS_1 = new boolean[MAX_BITS];
            for(int i = 0; i < BITS_1.length; i++)
                {
                BITS_1[i] = (value & (1L<<i))!=0;
                }

            // Create a key-based permutation for the bit field.
            final int[] ORDER = new int[MAX_BITS];
            for(int i = 0; i < ORDER.length; i++)
                {
                ORDER[i] = i;
                }

            // Permute the bits
            for(int i = 0; i < ORDER.length; i++)
                {
                final int mutator1 = (MIN_BUFF[i] * tableAt(i+MIN_BUFF[i])) & 0xfffffff;
                final int mutator2 = tableAt(mutator1 * 
                    MIN_BUFF[(i*3+5) % MIN_BUFF.length] + 
                    mutator1 + i) & 0xfffffff;
                final int bitPos1st = mutator1 % ORDER.length;
                final int bitPos2nd = mutator2 % ORDER.length;
                int tempVal = ORDER[bitPos1st];
                ORDER[bitPos1st] = ORDER[bitPos2nd];
                ORDER[bitPos2nd] = tempVal;
                }

            // Create another set of bits with which to conditionally
            // invert the bits in this bitfield.
            final boolean[] BITS_2 = new boolean[MAX_BITS];
            for(int i = 0; i < BITS_2.length; i++)
                {
                final int TEST_BIT = MIN_BUFF[(i+(i*7)+11) % MIN_BUFF.length];
                BITS_2[i] = (0 != (TEST_BIT & 1));
                }

            // If isHigh is true, the values are inverted first and
            // then the positions change.  Otherwise, the positions
            // change first and then the values are inverted.
            final boolean[] BITS_3 = new boolean[MAX_BITS];
            if(isHigh)
                {
                // Invert the selected bits
                for(int i = 0; i < BITS_1.length; i++)
                    {
                    BITS_1[i] = BITS_1[i] ^ BITS_2[i];
                    }

                // Permute the bit positions
                for(int i = 0; i < BITS_3.length; i++)
                    {
                    BITS_3[i] = BITS_1[ORDER[i]];
                    }
                }
            else
                {
                // Permute the bit positions
                for(int i = 0; i < BITS_1.length; i++)
                    {
                    BITS_3[ORDER[i]] = BITS_1[i];
                    }

                // Invert the selected bits
                for(int i = 0; i < BITS_3.length; i++)
                    {
                    BITS_3[i] ^= BITS_2[i];
                    }
                }

            // Assemble the result from the bits
            value = 0;
            for(int i = 0; i < BITS_3.length; i++)
                {
                value |= (BITS_3[i])?(1L<<i):0;
                }

            // Mark the forward direction with the top bit.
            if(!isHigh)
                {
                value |= TOP_BIT;
                }
            }

        return value;
        } //____________________________________________________
        

    /** Sum the bytes of the low 39 bits of a value.
     * 
     * @param value The value to sum
     *
     * @return A one byte value representing the byte-sum fold of the value.
     */
    protected final static long foldBits(long value)
        {
        final long MAX_VAL = 0xff8000000000L;
        value &= ~MAX_VAL;
        long sum = 0;
        final long BYTE_MASK = 0xff;
        for(int shift = 0; shift < TOTAL_BITS; shift += 8)
            {
            final long mask = BYTE_MASK<<shift;
            final long portion = (value & mask)>>shift;
            sum += (portion & BYTE_MASK);
            }
        sum = sum & ((1L<<8) - 1); 
        return sum;
        } //____________________________________________________


    /** Returns true if the specified key decodes to a value whose
     * scrambled form carries the given modifier and a matching byte sum.
     * @param key The key to decipher
     * @param hexMod The modifier the key is expected to carry
     * @return Boolean true if the key is valid, else false
     */
    public final static boolean isValidKey (
        final String key,
        final int    hexMod)
        {
        // Calculate the long represented by the key
        long value = 0;
        for(int currCharIdx = key.length()-1; currCharIdx >= 0; currCharIdx--)
            {
            long newLongVal = (value * ALPHABET_LEN);
            
            // match the current char to a valid char in the alphabet
            char chIn = key.charAt(currCharIdx);
            chIn = Character.toLowerCase(chIn);
            long chVal = -1;
            for(int currACintPos = 0; currACintPos < ALPHABET.length; currACintPos++)
                {
                if(ALPHABET[currACintPos] == chIn)
                    {
                    chVal = currACintPos;
                    break;
                    }
                }
            
            if(chVal < 0)
                {
                // character not in the alphabet
                return false;  
                }
            
            newLongVal = newLongVal + chVal;
            value = newLongVal;
            }

        // Clip the value to appropriate bit size and scramble the result
        value &= ((1L<<KEY_BITS) - 1L);
        long scrambledVal = scramble(value, hexMod);

        final long HEX_MOD_MASK = 0x7ff8000000L;
        final long PREV_FOLD_MASK = 0x7f8000000000L;
        
        // Ensure the modifier field matches
        final long HOD_MOD_CRESULT = (scrambledVal & HEX_MOD_MASK)>>MOD_FIELD_SHIFT;
        if(hexMod != HOD_MOD_CRESULT)
            {
            return false;           
            }
        
        // ensure the sums of the field and the result bit match
        final long BYTE_SUM_CRESULT  = (scrambledVal & PREV_FOLD_MASK)>>SUM_FIELD_SHIFT;
        final long calculatedSum = foldBits(scrambledVal);
        if(calculatedSum !=  BYTE_SUM_CRESULT)
            {
            // byte sums don't confirm
            return false;
            }

        return true;
        } //_________________________________________________

    } // End of public class KeyChecker
