/*
 * Constant texts compared against help scripts. Each name runs from a command through its keys to
 * their values, joined by double underscores, and each constant's text is always the last segment
 * of its name. For example, COMMAND__SCROLL__TYPE__IN holds IN and sits under the TYPE key of
 * SCROLL. Each value is built once by ResourceStream.fromString when the class is initialised.
 */
package app.pool;

import neat.codec.ResourceStream;

/**
 * The commands and keys of the help scripts that HelpWindow runs
 * (script format: engine.script.TextElement); a key is the last part of its name.
 */
public class HelpCommands {
	public static final ResourceStream COMMAND__FONT = ResourceStream.fromString("FONT");
	public static final ResourceStream COMMAND__WAIT = ResourceStream.fromString("WAIT");
	public static final ResourceStream COMMAND__FORCE_HELP = ResourceStream.fromString("FORCE_HELP");
	public static final ResourceStream COMMAND__SHOW = ResourceStream.fromString("SHOW");
	/**
	 * SHOW has four values here (ON, OFF, INTERACT, INTERACT_INSIDE), where the dialog commands
	 * define only ON.
	 */
	public static final ResourceStream COMMAND__SHOW__ON = ResourceStream.fromString("ON");
	public static final ResourceStream COMMAND__SHOW__OFF = ResourceStream.fromString("OFF");
	public static final ResourceStream COMMAND__SHOW__INTERACT = ResourceStream.fromString("INTERACT");
	public static final ResourceStream COMMAND__SHOW__INTERACT_INSIDE = ResourceStream.fromString("INTERACT_INSIDE");
	public static final ResourceStream COMMAND__HELP = ResourceStream.fromString("HELP");
	/**
	 * BUBBLE, BUBBLE_RESERVED and BUBBLE_SIZE are distinct texts, so none of them matches another.
	 */
	public static final ResourceStream COMMAND__HELP__BUBBLE = ResourceStream.fromString("BUBBLE");
	public static final ResourceStream COMMAND__HELP__BUBBLE_RESERVED = ResourceStream.fromString("BUBBLE_RESERVED");
	public static final ResourceStream COMMAND__HELP__BUBBLE_SIZE = ResourceStream.fromString("BUBBLE_SIZE");
	public static final ResourceStream COMMAND__HELP__X = ResourceStream.fromString("X");
	public static final ResourceStream COMMAND__HELP__Y = ResourceStream.fromString("Y");
	public static final ResourceStream COMMAND__SCROLL = ResourceStream.fromString("SCROLL");
	/**
	 * SCROLL__TYPE and FADE__TYPE hold the same text, as do their IN values, so a text match on
	 * one also matches the other.
	 */
	public static final ResourceStream COMMAND__SCROLL__TYPE = ResourceStream.fromString("TYPE");
	public static final ResourceStream COMMAND__SCROLL__TYPE__IN = ResourceStream.fromString("IN");
	public static final ResourceStream COMMAND__SCROLL__SPEED = ResourceStream.fromString("SPEED");
	public static final ResourceStream COMMAND__FADE = ResourceStream.fromString("FADE");
	public static final ResourceStream COMMAND__FADE__TYPE = ResourceStream.fromString("TYPE");
	public static final ResourceStream COMMAND__FADE__TYPE__IN = ResourceStream.fromString("IN");
	public static final ResourceStream COMMAND__FADE__TIME = ResourceStream.fromString("TIME");
}
