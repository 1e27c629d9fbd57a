package neat.system.audio;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
* The bytes of one loaded resource or archive entry.
*/
public class DataEntry implements Poolable
{
	private static ObjectPool pool=new ObjectPool(DataEntry.class);

	private byte[] data=null;

	/**
	 * Equal to data.length; recycle() sets it to 0.
	 */
	private int length;

	public static DataEntry copyOf(byte[] buffer, int offset, int length)
	{
		DataEntry entry=(DataEntry)pool.obtain();
		// A fresh array of exactly length bytes; offset plus length must lie within buffer, or
		// arraycopy throws.
		entry.data=new byte[length];
		System.arraycopy(buffer, offset, entry.data, 0, length);
		entry.length=length;
		return entry;
	}

	public byte[] data()
	{
		return data;
	}

	public int length()
	{
		return length;
	}

	/**
	* Ends a use of the data; they stay until delete().
	*/
	public void release()
	{
	}

	public void delete()
	{
		pool.release(this);
	}

	public void reuse()
	{
	}

	public void recycle()
	{
		// Drops the bytes so an entry waiting in the pool does not keep them alive.
		data=null;
		length=0;
	}
}
