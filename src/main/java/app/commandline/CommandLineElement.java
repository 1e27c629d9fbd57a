package app.commandline;

import neat.codec.ResourceStream;

public interface CommandLineElement {

	ResourceStream getLabel();

	int getWidth();

	int getHeight();

}
