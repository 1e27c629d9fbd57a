package neat.system;

/**
 * The system that holds the program's display.
 */
public class DisplaySystem {
	public static final int ID = 3;

	private final Display display;

	/**
	 * The display is fixed for the life of this system.
	 */
	public DisplaySystem(Display display)
	{ this.display = display; }

	public Display getDisplay()
	{ return display; }
}
