/*
 * Abstract base for scene widgets. It holds the owning SceneHandler, set through package-private
 * setScene and cleared in recycle, and a type read from WidgetData attributes. readAttributes
 * rejects any other attribute type with an exception prefixed by errorPrefix. Subclasses must
 * supply delete, which Button uses to return itself to its pool.
 */
package app.scene;

import app.core.Scene;
import engine.scene.base.RecyclableBase;
import app.scene.data.WidgetData;

public abstract class Widget extends Scene {

	public static boolean debugMode;
	/**
	 * Used by subclasses for sprite and element lookups; null until setScene and again after
	 * recycle.
	 */
	protected SceneHandler scene = null;
	private int type;

	public int getType() {
		return type;
	}

	void setScene(SceneHandler scene) {
		this.scene = scene;
	}

	protected void readAttributes(RecyclableBase attributes) {
		super.readAttributes(attributes);
		if (!(attributes instanceof WidgetData)) {
			throw new RuntimeException(errorPrefix + attributes);
		}
		type = ((WidgetData) attributes).type;
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		super.recycle();
		scene = null;
	}

	public abstract void delete();	
	
	private static String errorPrefix;
	
	// Decodes the error message prefix.
	static {
		String encrypted = "";
		char[] decrypted = encrypted.toCharArray();
		for (int i = 0; i < decrypted.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 32;
					break;
			}
			decrypted[i] ^= key;
		}
		errorPrefix = new String(decrypted).intern();
	}
}
