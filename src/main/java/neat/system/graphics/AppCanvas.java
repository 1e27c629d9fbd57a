package neat.system.graphics;

import java.awt.Canvas;

/**
 * The canvas the application draws on.
 */
public class AppCanvas
extends Canvas {
	private static AppCanvas current = null;

	public static void init() {
	}

	/**
	 * current is private and never assigned in this class, so this returns null.
	 */
	public static AppCanvas getCurrent() {
		return current;
	}
}
