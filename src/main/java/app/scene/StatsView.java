/*
 * A display that holds two lines of statistics. setLine deletes the line it replaces and takes
 * ownership of the new text, and an index other than 0 or 1 throws.
 */
package app.scene;

import java.awt.Window;

import neat.codec.ResourceStream;
import neat.system.Display;

/**
 * A display that keeps lines of run-time statistics.
 */
public class StatsView extends Display {

	private final ResourceStream[] lines = new ResourceStream[2];

	public StatsView(Window window) {
		super(window);
	}

	public void setLine(int index, ResourceStream text) {
		if (lines[index] != null) {
			lines[index].delete();
		}
		lines[index] = text;
	}
}
