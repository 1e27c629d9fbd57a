/*
 * Holds the state of one pooled command-line item: a type code, the variable names and texts it
 * copies from a property table, layout and input flags, and the sprites, render objects and text
 * widgets that draw it. Callers take an instance from the shared ObjectPool through obtain, which
 * binds a SceneHandler, then call configure to choose the type and copy the properties that type
 * uses, and hand the item back with delete. recycle frees the held streams, graphics, sprites and
 * widgets through that handler and clears the handler last. reuse puts the scalar fields back to
 * their defaults.
 */
package app.commandline;

import app.pool.MessageCommands;

import neat.codec.PooledHashtable;
import neat.codec.Primitives;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.RenderObject;
import neat.system.graphics.renderer.Sprite;
import app.scene.SceneHandler;
import app.ui.text.SpriteSheet;
import app.ui.text.TextWidget;

public class CommandLineItem implements Poolable {

	/**
	 * Codes stored in type by configure; TYPE_NONE also covers a null or unrecognised type name.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_VARIABLE = 2;
	public static final int TYPE_SELECT = 3;
	public static final int TYPE_CHECKBOX = 4;
	public static final int TYPE_RADIO = 5;
	public static final int TYPE_VALUE = 6;
	public static final int TYPE_INPUT = 7;

	// pool

	private static ObjectPool pool;

	/**
	 * Resolves a class by name, turning the checked ClassNotFoundException into an unchecked
	 * NoClassDefFoundError that carries the same message, so callers need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

	/**
	 * Binds the pooled instance to the given handler, which recycle later needs for every render
	 * object, sprite and widget release; the pool itself is created in the static initialiser, so
	 * it exists before this can run.
	 */
	public static CommandLineItem obtain(SceneHandler context) {
		CommandLineItem item = (CommandLineItem) pool.acquire();

		item.context = context;

		return item;
	}

	/**
	 * Hands this item back to the shared pool rather than leaving it for garbage collection.
	 */
	public void delete() {
		pool.release(this);
	}

	/**
	 * Resets every primitive field and touches no references. Most defaults are zero or false, but
	 * cursorIndex, lastIndex, selection, maxLines and sizeRatio become -1, enabled and isText
	 * become true, and shadowFade becomes 1.0.
	 */
	public void reuse() {
		type = TYPE_NONE;
		offsetX = 0;
		offsetY = 0;
		enabled = true;
		sizeRatio = -1;
		marginLeft = 0;
		marginTop = 0;
		marginRight = 0;
		marginBottom = 0;
		visible = false;
		selected = false;
		sliderStep = 0;
		sliderMin = 0;
		sliderMax = 0;
		sliderWrap = false;
		focused = false;
		maxLength = 0;
		inputPixelWidth = 0;
		allowLowerCase = false;
		allowUpperCase = false;
		allowDigits = false;
		allowSpaces = false;
		allowSymbols = false;
		allowAddressChars = false;
		graphicPooled = false;
		cursorIndex = -1;
		lastIndex = -1;
		changed = false;
		scrollY = 0;
		clipLeft = 0;
		clipTop = 0;
		clipRight = 0;
		clipBottom = 0;
		selection = -1;
		isText = true;
		maxLines = -1;
		shadowFade = 1.0f;
		ownsSprite = hasSpritePosition = upToDate = active = false;
		x = y = clipX = clipY = clipWidth = clipHeight = spriteX = spriteY = priority = 0;
		animationPos = animationTime = animationCount = loopCount = savedAnimationPos = 0;
	}

	/**
	 * Releases what the item holds, with each release guarded by a null check so an item
	 * configured for only one type is handled. Streams are deleted, the two handler widgets detach
	 * from context, and render objects and sprites go back to context. context is needed until the
	 * end, so it must still be set when recycle runs whenever a graphic or sprite is held.
	 */
	public void recycle() {
		if (caption != null) {
			caption.delete();
			caption = null;
		}
		if (labelText != null) {
			labelText.delete();
			labelText = null;
		}
		if (hintText != null) {
			hintText.delete();
			hintText = null;
		}
		if (valueText != null) {
			valueText.delete();
			valueText = null;
		}
		if (inputHandler != null) {
			inputHandler.detach(context);
			inputHandler = null;
		}
		if (dragHandler != null) {
			dragHandler.detach(context);
			dragHandler = null;
		}
		if (valueVariable != null) {
			valueVariable.delete();
			valueVariable = null;
		}
		if (scriptVariable != null) {
			scriptVariable.delete();
			scriptVariable = null;
		}
		if (scriptValue != null) {
			scriptValue.delete();
			scriptValue = null;
		}
		if (checkVariable != null) {
			checkVariable.delete();
			checkVariable = null;
		}
		if (checkedText != null) {
			checkedText.delete();
			checkedText = null;
		}
		if (uncheckedText != null) {
			uncheckedText.delete();
			uncheckedText = null;
		}
		if (choiceVariable != null) {
			choiceVariable.delete();
			choiceVariable = null;
		}
		if (sliderVariable != null) {
			sliderVariable.delete();
			sliderVariable = null;
		}
		if (sliderPrefix != null) {
			sliderPrefix.delete();
			sliderPrefix = null;
		}
		if (sliderSuffix != null) {
			sliderSuffix.delete();
			sliderSuffix = null;
		}
		if (inputVariable != null) {
			inputVariable.delete();
			inputVariable = null;
		}
		if (submitVariable != null) {
			submitVariable.delete();
			submitVariable = null;
		}
		if (extraText != null) {
			extraText.delete();
			extraText = null;
		}
		// graphicPooled chooses the release path for the main graphic: a pooled graphic goes back
		// to the handler, any other one is disposed directly.
		if (graphic != null) {
			if (graphicPooled){ 
				context.releaseRenderObject(graphic);
			} else {
				graphic.dispose(false);
			}
			graphic = null;
		}
		if (subtitle != null) {
			subtitle.delete();
			subtitle = null;
		}
		if (description != null) {
			description.delete();
			description = null;
		}
		if (hintLabel != null) {
			hintLabel.delete();
			hintLabel = null;
		}
		if (tooltipText != null) {
			tooltipText.delete();
			tooltipText = null;
		}
		// These decorative render objects have no pooled flag, so each one goes back to the
		// handler whenever it is present.
		if (backgroundGraphic != null) {
			context.releaseRenderObject(backgroundGraphic);
			backgroundGraphic = null;
		}
		if (borderGraphic != null) {
			context.releaseRenderObject(borderGraphic);
			borderGraphic = null;
		}
		if (iconGraphic != null) {
			context.releaseRenderObject(iconGraphic);
			iconGraphic = null;
		}
		if (arrowGraphic != null) {
			context.releaseRenderObject(arrowGraphic);
			arrowGraphic = null;
		}
		if (cursorGraphic != null) {
			context.releaseRenderObject(cursorGraphic);
			cursorGraphic = null;
		}
		if (shadowGraphic != null) {
			context.releaseRenderObject(shadowGraphic);
			shadowGraphic = null;
		}
		// Gathers the nine dialog-item streams into a temporary array so that one loop deletes the
		// non-null ones, after which all nine fields are nulled in one statement.
		ResourceStream[] texts = { name, text, normalText, activeText, spriteName, spriteVariable, animation, savedAnimation, inputText };
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null)
				texts[i].delete();
		name = text = normalText = activeText = spriteName = spriteVariable = animation = savedAnimation = inputText = null;
		// A sprite not flagged by ownsSprite is only dropped, not released; the button and mark
		// sprites below are released whenever present.
		if (sprite != null && ownsSprite)
			context.releaseSprite(sprite);
		Sprite[] parts = { buttonBody, buttonEnd, buttonEndShade, buttonUnderline, leftMark, rightMark };
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != null)
				context.releaseSprite(parts[i]);
		sprite = buttonBody = buttonEnd = buttonEndShade = buttonUnderline = leftMark = rightMark = null;
		// Widgets are detached from the handler rather than deleted, and inputFrame is dropped
		// without any release call.
		if (textWidget != null)
			textWidget.detach(context);
		if (shadowWidget != null)
			shadowWidget.detach(context);
		textWidget = shadowWidget = null;
		inputFrame = null;
		// Cleared last because the releases above all go through it.
		context = null;
	}

	// context

	private SceneHandler context = null;

	// content

	public ResourceStream caption = null;
	/**
	 * One of the TYPE_ constants, set by configure and reset to TYPE_NONE by reuse.
	 */
	public int type;
	public ResourceStream labelText = null;
	public ResourceStream hintText = null;
	public ResourceStream valueText = null;
	public boolean enabled;
	public TextWidget inputHandler = null;
	public TextWidget dragHandler = null;
	/**
	 * Set to -1 by reuse and not otherwise assigned in this class.
	 */
	public float sizeRatio;

	// property

	public int offsetX;
	public int offsetY;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public boolean visible;
	public boolean selected;
	/**
	 * configure fills these only for their matching type, so on an item of any other type they
	 * stay null.
	 */
	public ResourceStream valueVariable = null;
	public ResourceStream scriptVariable = null;
	public ResourceStream scriptValue = null;
	public ResourceStream checkVariable = null;
	public ResourceStream checkedText = null;
	public ResourceStream uncheckedText = null;
	public ResourceStream choiceVariable = null;
	public ResourceStream sliderVariable = null;
	/**
	 * Slider step and bounds for TYPE_VALUE, parsed by Primitives.toInt with fallbacks of 1, 0 and
	 * 100.
	 */
	public int sliderStep;
	public int sliderMin;
	public int sliderMax;
	public ResourceStream sliderPrefix = null;
	public ResourceStream sliderSuffix = null;
	public boolean sliderWrap;
	public ResourceStream inputVariable = null;
	public boolean focused;
	/**
	 * Character limit for TYPE_INPUT; configure passes 32 as the fallback to Primitives.parseInt,
	 * and 0 for inputPixelWidth.
	 */
	public int maxLength;
	public int inputPixelWidth;
	/**
	 * Character classes an input line accepts; each is true only when its property equals the
	 * true-button constant, so a missing property leaves it false.
	 */
	public boolean allowLowerCase;
	public boolean allowUpperCase;
	public boolean allowDigits;
	public boolean allowSpaces;
	public boolean allowSymbols;
	public boolean allowAddressChars;
	public ResourceStream submitVariable = null;
	public ResourceStream extraText = null;
	
	// graphic

	public RenderObject graphic = null;
	/**
	 * Tells recycle whether graphic returns to the handler's pool or is disposed.
	 */
	public boolean graphicPooled;
	
	// meta-info

	public ResourceStream subtitle = null;
	public ResourceStream description = null;

	// runtime

	public boolean changed;
	/**
	 * Both start at -1 after reuse.
	 */
	public int cursorIndex;
	public int lastIndex;
	public ResourceStream hintLabel = null;
	public int scrollY;
	public ResourceStream tooltipText = null;
	public int clipLeft;
	public int clipTop;
	public int clipRight;
	public int clipBottom;

	// ui

	public RenderObject backgroundGraphic = null;
	public RenderObject borderGraphic = null;
	public RenderObject iconGraphic = null;
	public RenderObject arrowGraphic = null;
	public RenderObject cursorGraphic = null;
	public RenderObject shadowGraphic = null;

	// dialog item

	public ResourceStream name = null;
	public ResourceStream text = null;
	public ResourceStream normalText = null;
	public ResourceStream activeText = null;
	public ResourceStream spriteName = null;
	public ResourceStream spriteVariable = null;
	public ResourceStream animation = null;
	public ResourceStream savedAnimation = null;
	public ResourceStream inputText = null;
	public int x;
	public int y;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int priority;
	public int spriteX;
	public int spriteY;
	public int animationPos;
	public int animationTime;
	public int animationCount;
	public int loopCount;
	public int savedAnimationPos;
	public int maxLines;
	public boolean isText;
	public boolean hasSpritePosition;
	/**
	 * When false, recycle drops sprite without releasing it.
	 */
	public boolean ownsSprite;
	public boolean upToDate;
	public boolean active;
	public float shadowFade;
	public Sprite sprite = null;
	public Sprite buttonBody = null;
	public Sprite buttonEnd = null;
	public Sprite buttonEndShade = null;
	public Sprite buttonUnderline = null;
	public Sprite leftMark = null;
	public Sprite rightMark = null;
	public TextWidget textWidget = null;
	public TextWidget shadowWidget = null;
	public SpriteSheet inputFrame = null;

	// selection

	public int selection;

	// helpers

	public void configure(ResourceStream name, PooledHashtable properties) {
		if (name == null) {
			type = CommandLineItem.TYPE_NONE;
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__TEXT)) {
			type = CommandLineItem.TYPE_TEXT;
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__VARIABLE)) {
			type = CommandLineItem.TYPE_VARIABLE;
			valueVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VARIABLE__VARIABLE);
			if (valueVariable != null)
				valueVariable = valueVariable.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__SELECT)) {
			type = CommandLineItem.TYPE_SELECT;
			scriptVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__SELECT__VARIABLE);
			if (scriptVariable != null)
				scriptVariable = scriptVariable.copy();
			scriptValue = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__SELECT__VALUE);
			if (scriptValue != null)
				scriptValue = scriptValue.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__CHECKBOX)) {
			type = CommandLineItem.TYPE_CHECKBOX;
			checkVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__CHECKBOX__VARIABLE);
			if (checkVariable != null)
				checkVariable = checkVariable.copy();
			checkedText = (ResourceStream) properties
					.get(MessageCommands.VARIABLE__BUTTON__TRUE);
			if (checkedText != null)
				checkedText = checkedText.copy();
			uncheckedText = (ResourceStream) properties
					.get(MessageCommands.VARIABLE__BUTTON__FALSE);
			if (uncheckedText != null)
				uncheckedText = uncheckedText.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__RADIO)) {
			type = CommandLineItem.TYPE_RADIO;
			choiceVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__RADIO__VARIABLE);
			if (choiceVariable != null)
				choiceVariable = choiceVariable.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__VALUE)) {
			type = CommandLineItem.TYPE_VALUE;
			sliderVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__VARIABLE);
			if (sliderVariable != null)
				sliderVariable = sliderVariable.copy();

			sliderStep = Primitives
					.toInt((ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__CHANGE),
							1);
			sliderMin = Primitives.toInt(
					(ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__MIN),
					0);
			sliderMax = Primitives.toInt(
					(ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__MAX),
					100);
			sliderPrefix = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__PREFIX);
			if (sliderPrefix != null)
				sliderPrefix = sliderPrefix.copy();
			sliderSuffix = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__EXT);
			if (sliderSuffix != null)
				sliderSuffix = sliderSuffix.copy();

			ResourceStream value = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__IS_LOOPED);
			// A missing looped property keeps sliderWrap at its earlier value, which reuse sets to
			// false.
			if (value != null)
				sliderWrap=value.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__INPUT)) {
			type = CommandLineItem.TYPE_INPUT;
			inputVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__VARIABLE);
			if (inputVariable != null)
				inputVariable = inputVariable.copy();
			// The constant is on the left, so a missing property gives false instead of calling
			// equals on null.
			focused = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__IS_FOCUS));
			// Unlike the slider values, these go through Primitives.parseInt: 32 characters and 0
			// pixels when the entry is absent.
			maxLength = Primitives
					.parseInt((ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__WIDTH), 32);
			inputPixelWidth = Primitives
					.parseInt((ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__PIXEL_WIDTH), 0);
			allowLowerCase = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_SMALL_LETTERS));
			allowUpperCase = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_BIG_LETTERS));
			allowDigits = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_DIGITS));
			allowSpaces = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__IS_SPACE));
			allowSymbols = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_SPECIALS));
			allowAddressChars = MessageCommands.VARIABLE__BUTTON__TRUE.equals(properties.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_NICK_AND_EMAIL_SPECIALS));
			submitVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ENTER_VARIABLE);
			if (submitVariable != null)
				submitVariable = submitVariable.copy();
		} else {
			type = CommandLineItem.TYPE_NONE;
		}
	}

	// pooled class name, decoded before the pool is created

	private static Class bootstrapClass;
	private static String className;
	private static final char[] HEADER = {};

	static {
		// Runs once, at class initialisation. It XORs each character of HEADER with one of five
		// keys, chosen by the index modulo 5, interns the result into className, and only then
		// creates the pool that obtain and delete use.
		String string = new String(HEADER);
		char[] chars = string.toCharArray();
		for (int index = 0, length = chars.length; index < length; index += 1) {
			// Example: the character at index 7 takes case 2, since 7 % 5 is 2, and is XORed with
			// 0x45.
			switch (index % 5) {
			case 0:
				chars[index] ^= 0x0f;
				break;
			case 1:
				chars[index] ^= 0x37;
				break;
			case 2:
				chars[index] ^= 0x45;
				break;
			case 3:
				chars[index] ^= 0x41;
				break;
			case 4:
				chars[index] ^= 0x24;
				break;
			}
		}
		string = new String(chars).intern();
		className = string;
		// The pool is built from this class, which is why obtain can cast what acquire returns to
		// CommandLineItem.
		pool = new ObjectPool(CommandLineItem.class);
	}

}
