/*
 * Exposes an element's label stream and its integer position and size.
 */
package app.commandline;

import neat.codec.ResourceStream;

public interface CommandLineElement {

	ResourceStream getLabel();

	int getX();

	int getY();

	int getWidth();

	int getHeight();

}
