package neat.system.wrapper.directx;

/**
 * A key or mouse event read from DirectX input.
 */
public class DxInputEvent {
	/**
	 * No setter or constructor in this class fills these fields.
	 */
	private int modifiers;
	private int keyCode;
	private int x;
	private int y;

	public int getModifiers()
	{ return modifiers; }

	public int getKeyCode()
	{ return keyCode; }

	public int getX()
	{ return x; }

	public int getY()
	{ return y; }
}
