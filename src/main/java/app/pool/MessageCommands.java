/*
 * Constant texts compared against dialog scripts. Names run from a command through its keys to
 * their values, joined by double underscores, and except for the cursor pair each text is the last
 * segment of its name. Because segments repeat across branches, many constants share a text.
 * VARIABLE appears seven times. TEXT, X, Y, FONT, WIDTH, SPRITE and VALUE each appear twice. A
 * comparison by text alone therefore cannot say which branch matched. All values are built once by
 * ResourceStream.fromString at class initialisation.
 */
package app.pool;

import neat.codec.ResourceStream;

/**
 * The commands, line keys and values of the dialog scripts that TextWindow runs
 * (script format: engine.script.TextElement); a key is the last part of its name.
 */
public class MessageCommands {
	/**
	 * FONT and FONT_INDEX are distinct texts, so an equality test on FONT does not match
	 * FONT_INDEX.
	 */
	public static final ResourceStream COMMAND__FONT = ResourceStream.fromString("FONT");
	public static final ResourceStream COMMAND__FONT_INDEX = ResourceStream.fromString("FONT_INDEX");
	/**
	 * Only the ON value of SHOW is defined here.
	 */
	public static final ResourceStream COMMAND__SHOW = ResourceStream.fromString("SHOW");
	public static final ResourceStream COMMAND__SHOW__ON = ResourceStream.fromString("ON");
	public static final ResourceStream COMMAND__WAIT = ResourceStream.fromString("WAIT");
	/**
	 * The command SPRITE and the line key LINE__SPRITE hold the same text.
	 */
	public static final ResourceStream COMMAND__SPRITE = ResourceStream.fromString("SPRITE");
	public static final ResourceStream COMMAND__CLEAR = ResourceStream.fromString("CLEAR");
	public static final ResourceStream COMMAND__GET_SCORE = ResourceStream.fromString("GET_SCORE");
	public static final ResourceStream COMMAND__BG = ResourceStream.fromString("BG");
	/**
	 * CLIP has two keys, WIDTH and HEIGHT. WIDTH shares its text with the INPUT key of the same
	 * name.
	 */
	public static final ResourceStream COMMAND__CLIP = ResourceStream.fromString("CLIP");
	public static final ResourceStream COMMAND__CLIP__WIDTH = ResourceStream.fromString("WIDTH");
	public static final ResourceStream COMMAND__CLIP__HEIGHT = ResourceStream.fromString("HEIGHT");
	public static final ResourceStream COMMAND__BUTTON = ResourceStream.fromString("BUTTON");
	/**
	 * The OFFSET keys X and Y share their texts with LINE__X and LINE__Y.
	 */
	public static final ResourceStream COMMAND__OFFSET = ResourceStream.fromString("OFFSET");
	public static final ResourceStream COMMAND__OFFSET__X = ResourceStream.fromString("X");
	public static final ResourceStream COMMAND__OFFSET__Y = ResourceStream.fromString("Y");
	/**
	 * LINE has the most keys. Sixteen are listed before the TYPE values (NAME to CLIP_OFFSET).
	 * TYPE takes one of the seven TYPE__ values below, and several of those values carry their own
	 * keys.
	 */
	public static final ResourceStream COMMAND__LINE = ResourceStream.fromString("LINE");
	public static final ResourceStream COMMAND__LINE__NAME = ResourceStream.fromString("NAME");
	public static final ResourceStream COMMAND__LINE__TYPE = ResourceStream.fromString("TYPE");
	public static final ResourceStream COMMAND__LINE__TEXT = ResourceStream.fromString("TEXT");
	public static final ResourceStream COMMAND__LINE__TEXT_VARIABLE = ResourceStream.fromString("TEXT_VARIABLE");
	public static final ResourceStream COMMAND__LINE__NORMAL_TEXT = ResourceStream.fromString("NORMAL_TEXT");
	public static final ResourceStream COMMAND__LINE__ACTIVE_TEXT = ResourceStream.fromString("ACTIVE_TEXT");
	public static final ResourceStream COMMAND__LINE__IS_TEXT = ResourceStream.fromString("IS_TEXT");
	public static final ResourceStream COMMAND__LINE__X = ResourceStream.fromString("X");
	public static final ResourceStream COMMAND__LINE__Y = ResourceStream.fromString("Y");
	public static final ResourceStream COMMAND__LINE__IS_BUTTON_BODY = ResourceStream.fromString("IS_BUTTON_BODY");
	public static final ResourceStream COMMAND__LINE__BUTTON_SIZE = ResourceStream.fromString("BUTTON_SIZE");
	public static final ResourceStream COMMAND__LINE__PRIORITY = ResourceStream.fromString("PRIORITY");
	public static final ResourceStream COMMAND__LINE__SPRITE = ResourceStream.fromString("SPRITE");
	public static final ResourceStream COMMAND__LINE__SPRITE_HAS_POS = ResourceStream.fromString("SPRITE_HAS_POS");
	public static final ResourceStream COMMAND__LINE__SPRITE_ANIM = ResourceStream.fromString("SPRITE_ANIM");
	public static final ResourceStream COMMAND__LINE__FONT = ResourceStream.fromString("FONT");
	public static final ResourceStream COMMAND__LINE__CLIP_OFFSET = ResourceStream.fromString("CLIP_OFFSET");
	/**
	 * TYPE__TEXT shares its text with the key LINE__TEXT.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__TEXT = ResourceStream.fromString("TEXT");
	/**
	 * The type value VARIABLE and its own key VARIABLE__VARIABLE hold the same text, so the text
	 * alone cannot tell a type from a key.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__VARIABLE = ResourceStream.fromString("VARIABLE");
	public static final ResourceStream COMMAND__LINE__TYPE__VARIABLE__VARIABLE = ResourceStream.fromString("VARIABLE");
	/**
	 * SELECT has two keys, VARIABLE and VALUE. VALUE is also the text of the TYPE__VALUE type.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__SELECT = ResourceStream.fromString("SELECT");
	public static final ResourceStream COMMAND__LINE__TYPE__SELECT__VARIABLE = ResourceStream.fromString("VARIABLE");
	public static final ResourceStream COMMAND__LINE__TYPE__SELECT__VALUE = ResourceStream.fromString("VALUE");
	/**
	 * CHECKBOX and RADIO each take only a VARIABLE key.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__CHECKBOX = ResourceStream.fromString("CHECKBOX");
	public static final ResourceStream COMMAND__LINE__TYPE__CHECKBOX__VARIABLE = ResourceStream.fromString("VARIABLE");
	public static final ResourceStream COMMAND__LINE__TYPE__RADIO = ResourceStream.fromString("RADIO");
	public static final ResourceStream COMMAND__LINE__TYPE__RADIO__VARIABLE = ResourceStream.fromString("VARIABLE");
	/**
	 * VALUE has seven keys: VARIABLE, CHANGE, MIN, MAX, PREFIX, EXT and IS_LOOPED.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE = ResourceStream.fromString("VALUE");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__VARIABLE = ResourceStream.fromString("VARIABLE");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__CHANGE = ResourceStream.fromString("CHANGE");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__MIN = ResourceStream.fromString("MIN");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__MAX = ResourceStream.fromString("MAX");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__PREFIX = ResourceStream.fromString("PREFIX");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__EXT = ResourceStream.fromString("EXT");
	public static final ResourceStream COMMAND__LINE__TYPE__VALUE__IS_LOOPED = ResourceStream.fromString("IS_LOOPED");
	/**
	 * INPUT has the most keys of any type. It names its variable, focus, two widths, five
	 * character-class flags and an enter variable, then the cursor pair.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT = ResourceStream.fromString("INPUT");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__VARIABLE = ResourceStream.fromString("VARIABLE");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__IS_FOCUS = ResourceStream.fromString("IS_FOCUS");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__WIDTH = ResourceStream.fromString("WIDTH");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__PIXEL_WIDTH = ResourceStream.fromString("PIXEL_WIDTH");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__ARE_SMALL_LETTERS = ResourceStream.fromString("ARE_SMALL_LETTERS");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__ARE_BIG_LETTERS = ResourceStream.fromString("ARE_BIG_LETTERS");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__ARE_DIGITS = ResourceStream.fromString("ARE_DIGITS");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__IS_SPACE = ResourceStream.fromString("IS_SPACE");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__ARE_SPECIALS = ResourceStream.fromString("ARE_SPECIALS");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__ARE_NICK_AND_EMAIL_SPECIALS = ResourceStream.fromString("ARE_NICK_AND_EMAIL_SPECIALS");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__ENTER_VARIABLE = ResourceStream.fromString("ENTER_VARIABLE");
	/**
	 * CURSOR_ON's text is a single bar rather than the last segment of its name, unlike the
	 * constants above.
	 */
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__CURSOR_ON = ResourceStream.fromString("|");
	public static final ResourceStream COMMAND__LINE__TYPE__INPUT__CURSOR_OFF = ResourceStream.fromString("");
	/**
	 * The VARIABLE__ prefix sets these three apart from the COMMAND__ tree. Their texts again
	 * equal the last segment of each name.
	 */
	public static final ResourceStream VARIABLE__BUTTON__TRUE = ResourceStream.fromString("TRUE");
	public static final ResourceStream VARIABLE__BUTTON__FALSE = ResourceStream.fromString("FALSE");
	public static final ResourceStream VARIABLE__BUTTON__CLOSE_DEFAULT = ResourceStream.fromString("CLOSE_DEFAULT");
}
