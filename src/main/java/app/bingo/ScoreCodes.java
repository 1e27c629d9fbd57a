/*
 * Holds the character and integer constants of the score timeline encoding. ScoreTimeline parses
 * source data with the digit bounds and the kind characters below.
 */
package app.bingo;

/**
 * This interface contains constants that relate to score
 * timeline encoding.
 */
public interface ScoreCodes {

    // Basic score encoding constants.

    public static final char COMMA = ',';
    public static final char SEMICOLON = ';';
    /**
     * Has the same value as KIND_PLAIN.
     */
    public static final char PLAIN_KIND = 'p';

    // Numeric constants.

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final char CHAR_C = 'c';
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;

    // Kind constants.

    public static final char DASH = '-';
    /**
     * DIGIT_ZERO through DIGIT_SEVEN bound the move digits; any other source character sets the
     * kind of the following notes.
     */
    public static final char DIGIT_ZERO = '0';
    public static final char DIGIT_SEVEN = '7';
    public static final char KIND_PLAIN = 'p';
    /**
     * The first index with this kind becomes the top index, and the kind reverts to KIND_PLAIN
     * after that one note.
     */
    public static final char KIND_DOWN = 'd';
    /**
     * Assigned once the source is exhausted; reaching it fills the padding positions and ends the
     * rebuild.
     */
    public static final char KIND_END = 'e';
    public static final char KIND_HOLD = 'h';

}
