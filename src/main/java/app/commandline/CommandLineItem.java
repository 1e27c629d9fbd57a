package app.commandline;

import app.pool.MessageCommands;

import neat.codec.PooledHashtable;
import neat.codec.Primitives;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.RenderObject;
import app.scene.SceneHandler;
import app.ui.text.TextWidget;

public class CommandLineItem implements Poolable {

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

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

	public static CommandLineItem obtain(SceneHandler context) {
		CommandLineItem item = (CommandLineItem) pool.acquire();

		item.context = context;

		return item;
	}

	public void delete() {
		pool.release(this);
	}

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
		valueChange = 0;
		valueMin = 0;
		valueMax = 0;
		valueLooped = false;
		inputFocus = false;
		inputWidth = 0;
		inputPixelWidth = 0;
		inputSmallLetters = false;
		inputBigLetters = false;
		inputDigits = false;
		inputSpace = false;
		inputSpecials = false;
		inputNickAndEmailSpecials = false;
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
	}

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
			inputHandler.release(context);
			inputHandler = null;
		}
		if (dragHandler != null) {
			dragHandler.release(context);
			dragHandler = null;
		}
		if (variable != null) {
			variable.delete();
			variable = null;
		}
		if (selectVariable != null) {
			selectVariable.delete();
			selectVariable = null;
		}
		if (selectValue != null) {
			selectValue.delete();
			selectValue = null;
		}
		if (checkboxVariable != null) {
			checkboxVariable.delete();
			checkboxVariable = null;
		}
		if (trueButton != null) {
			trueButton.delete();
			trueButton = null;
		}
		if (falseButton != null) {
			falseButton.delete();
			falseButton = null;
		}
		if (radioVariable != null) {
			radioVariable.delete();
			radioVariable = null;
		}
		if (valueVariable != null) {
			valueVariable.delete();
			valueVariable = null;
		}
		if (valuePrefix != null) {
			valuePrefix.delete();
			valuePrefix = null;
		}
		if (valueExt != null) {
			valueExt.delete();
			valueExt = null;
		}
		if (inputVariable != null) {
			inputVariable.delete();
			inputVariable = null;
		}
		if (inputEnterVariable != null) {
			inputEnterVariable.delete();
			inputEnterVariable = null;
		}
		if (extraText != null) {
			extraText.delete();
			extraText = null;
		}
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
		context = null;
	}

	// context

	private SceneHandler context = null;

	// content

	public ResourceStream caption = null;
	public int type;
	public ResourceStream labelText = null;
	public ResourceStream hintText = null;
	public ResourceStream valueText = null;
	public boolean enabled;
	public TextWidget inputHandler = null;
	public TextWidget dragHandler = null;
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
	public ResourceStream variable = null;
	public ResourceStream selectVariable = null;
	public ResourceStream selectValue = null;
	public ResourceStream checkboxVariable = null;
	public ResourceStream trueButton = null;
	public ResourceStream falseButton = null;
	public ResourceStream radioVariable = null;
	public ResourceStream valueVariable = null;
	public int valueChange;
	public int valueMin;
	public int valueMax;
	public ResourceStream valuePrefix = null;
	public ResourceStream valueExt = null;
	public boolean valueLooped;
	public ResourceStream inputVariable = null;
	public boolean inputFocus;
	public int inputWidth;
	public int inputPixelWidth;
	public boolean inputSmallLetters;
	public boolean inputBigLetters;
	public boolean inputDigits;
	public boolean inputSpace;
	public boolean inputSpecials;
	public boolean inputNickAndEmailSpecials;
	public ResourceStream inputEnterVariable = null;
	public ResourceStream extraText = null;
	
	// graphic

	public RenderObject graphic = null;
	public boolean graphicPooled;
	
	// meta-info

	public ResourceStream subtitle = null;
	public ResourceStream description = null;

	// runtime

	public boolean changed;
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

	// selection

	public int selection;

	// helpers

	public void configure(ResourceStream name, PooledHashtable properties) {
		if (name.equals(MessageCommands.COMMAND__LINE__TYPE__TEXT)) {
			type = CommandLineItem.TYPE_TEXT;
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__VARIABLE)) {
			type = CommandLineItem.TYPE_VARIABLE;
			variable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VARIABLE__VARIABLE);
			if (variable != null)
				variable = variable.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__SELECT)) {
			type = CommandLineItem.TYPE_SELECT;
			selectVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__SELECT__VARIABLE);
			if (selectVariable != null)
				selectVariable = selectVariable.copy();
			selectValue = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__SELECT__VALUE);
			if (selectValue != null)
				selectValue = selectValue.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__CHECKBOX)) {
			type = CommandLineItem.TYPE_CHECKBOX;
			checkboxVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__CHECKBOX__VARIABLE);
			if (checkboxVariable != null)
				checkboxVariable = checkboxVariable.copy();
			trueButton = (ResourceStream) properties
					.get(MessageCommands.VARIABLE__BUTTON__TRUE);
			if (trueButton != null)
				trueButton = trueButton.copy();
			falseButton = (ResourceStream) properties
					.get(MessageCommands.VARIABLE__BUTTON__FALSE);
			if (falseButton != null)
				falseButton = falseButton.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__RADIO)) {
			type = CommandLineItem.TYPE_RADIO;
			radioVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__RADIO__VARIABLE);
			if (radioVariable != null)
				radioVariable = radioVariable.copy();
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__VALUE)) {
			type = CommandLineItem.TYPE_VALUE;
			valueVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__VARIABLE);
			if (valueVariable != null)
				valueVariable = valueVariable.copy();

			valueChange = Primitives
					.toInt((ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__CHANGE),
							1);
			valueMin = Primitives.toInt(
					(ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__MIN),
					0);
			valueMax = Primitives.toInt(
					(ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__MAX),
					100);
			valuePrefix = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__PREFIX);
			if (valuePrefix != null)
				valuePrefix = valuePrefix.copy();
			valueExt = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__EXT);
			if (valueExt != null)
				valueExt = valueExt.copy();

			ResourceStream value = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__VALUE__IS_LOOPED);
			if (value != null)
				valueLooped=value.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
		} else if (name.equals(MessageCommands.COMMAND__LINE__TYPE__INPUT)) {
			type = CommandLineItem.TYPE_INPUT;
			inputVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__VARIABLE);
			if (inputVariable != null)
				inputVariable = inputVariable.copy();
			inputFocus = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__IS_FOCUS)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputWidth = Primitives
					.parseInt((ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__WIDTH));
			inputPixelWidth = Primitives
					.parseInt((ResourceStream) properties
							.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__PIXEL_WIDTH));
			inputSmallLetters = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_SMALL_LETTERS)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputBigLetters = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_BIG_LETTERS)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputDigits = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_DIGITS)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputSpace = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__IS_SPACE)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputSpecials = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_SPECIALS)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputNickAndEmailSpecials = properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ARE_NICK_AND_EMAIL_SPECIALS)
					.equals(MessageCommands.VARIABLE__BUTTON__TRUE);
			inputEnterVariable = (ResourceStream) properties
					.get(MessageCommands.COMMAND__LINE__TYPE__INPUT__ENTER_VARIABLE);
			if (inputEnterVariable != null)
				inputEnterVariable = inputEnterVariable.copy();
		} else {
			type = CommandLineItem.TYPE_NONE;
		}
	}

	// pooled class name, decoded before the pool is created

	private static Class bootstrapClass;
	private static String className;
	private static final char[] HEADER = {};

	static {
		String string = new String(HEADER);
		char[] chars = string.toCharArray();
		for (int index = 0, length = chars.length; index < length; index += 1) {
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
		pool = new ObjectPool(bootstrapClass != null ? bootstrapClass : (bootstrapClass = loadClass(className)));
	}

}
