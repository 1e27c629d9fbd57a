package neat.system.audio;

import java.io.IOException;

/**
* A resource that could not be read or unpacked.
*/
public class PoolableEvent extends IOException
{
	/**
	 * Callers must handle it as a checked IOException.
	 */
	public PoolableEvent(String message)
	{
		super(message);
	}
}
