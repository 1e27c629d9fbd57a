package neat.system.audio;

import neat.codec.Cursor;
import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.AnimShadow;
import neat.system.graphics.renderer.RenderTarget;

/**
* A page request.
* Stores the page entry and image results.
*/
public class PageRequest implements Poolable
{
/**
* Static pool object
*/
	private static ObjectPool pool;

/**
* Resource name.
*/
	private ResourceStream source=null;

/**
* Page entry.
*/
	private DataEntry entry=null;

	/**
	 * Loaded flag.
	 */
	private boolean loaded;

/**
* Resource mappings (name as resource name to DataEntry or RenderTarget as image).
*/
	private PooledHashtable entries=null;

	/**
	 * Reference count.
	 */
	private int refCount;

/**
* Pooled class.
*/
	private static Class poolClass;

	/**
	 * Name of the pooled class.
	 */
	private static String className;

	static
	{
		char[] chars="".toCharArray();

		for(int i=0; i<chars.length; i++)
			{
				int key=0;

				switch(i%5)
					{
						case 0:
							key=44;
							break;
						case 1:
							key=27;
							break;
						case 2:
							key=81;
							break;
						case 3:
							key=117;
							break;
						default:
							key=62;
							break;
					}

				chars[i]^=key;
			}

		className=new String(chars).intern();
		pool=new ObjectPool(PageRequest.class);
	}

/**
* Assigns a new resource name and reference.
* @param name Resource name.
* @param mergedEntry Page entry.
*/
	private void assign(ResourceStream name, DataEntry mergedEntry)
	{
		if(source!=null)
			{
				source.delete();
				source=null;
			}

		if(name!=null) source=name.copy();

		if(entry!=null) entry.delete();
		entry=mergedEntry;
	}

	/**
	 * Loads the page data into a cache.
	 * Increments the reference counter.
	 * @return True if loaded successfully.
	 */
	public boolean load()
	{
		refCount++;

		if(loaded) return true;

		PageLoader loader=PageLoader.obtain();
		loader.startFromCache(source, entry, true);

		if(loader.isFailed())
			{
				loader.delete();
				refCount=0;

				return false;
			}
		else if(loader.isFinished())
			{
				loaded=true;

				PooledHashtable content=loader.takeEntries();

				Cursor iterator=content.iterator();
				while(iterator.hasNext())
					{
						ResourceStream resource=(ResourceStream)iterator.next();
						Object entry=content.get(resource);
						entries.put(resource, entry);
					}
				iterator.delete();
				content.delete();

				loader.delete();

				return true;
			}

		loader.delete();

		refCount=0;

		return false;
	}

	/**
	 * Releases the page data entries.
	 * Decreases the reference counter.
	 */
	public void release()
	{
		if(refCount>0)
			{
				refCount--;
			}

		if(refCount<=0)
			{
				if(loaded)
					{
						loaded=false;

						entries.releaseAll();
					}
			}
	}

	/**
	 * Returns true if loaded.
	 * @return True if loaded.
	 */
	public boolean isLoaded()
	{
		return(loaded);
	}

	/**
	 * Resolves the mapping for a given name.
	 * Entry data are converted to an image with the size of the shadow.
	 * @param source Page source.
	 * @param shadow Image size shadow.
	 * @param name Image name.
	 * @return Image or null.
	 */
	public RenderTarget resolve(PageSource source, AnimShadow shadow, ResourceStream name)
	{
		Object object=entries.get(name);

		if(object instanceof DataEntry)
			{
				RenderTarget image=source.imageOfEntry((DataEntry)object, shadow.width, shadow.height);

				if(image==null) return null;

				entries.removePair(name);
				entries.put(name.copy(), image);

				return image;
			}
		else if(object instanceof RenderTarget)
			{
				return (RenderTarget)object;
			}
		else return null;
	}

	/**
	 * Gets the sum of all input and output sizes.
	 * @return Sum.
	 */
	public int getSize()
	{
		int result=entry.length();

		if(loaded)
			{
				Cursor iterator=entries.iterator();
				while(iterator.hasNext())
					{
						ResourceStream key=(ResourceStream)iterator.next();
						Object value=entries.get(key);
						result+=key.memorySize()+(value instanceof RenderTarget ? ((RenderTarget)value).memorySize() : ((DataEntry)value).length());
					}
				iterator.delete();
			}

		return result;
	}

/**
* Gets a new instance from the pool.
* @param name Resource name (copied).
* @param mergedEntry Page entry.
* @return PageRequest.
*/
	public static PageRequest obtain(ResourceStream name, DataEntry mergedEntry)
	{
		PageRequest result=(PageRequest)pool.acquire();
		result.assign(name, mergedEntry);

		return result;
	}

	/**
	 * Deletes the instance.
	 */
	public void delete()
	{
		pool.release(this);
	}

	/**
	 * @see neat.system.Poolable
	 */
	public void reuse()
	{
		loaded=false;

		entries=PooledHashtable.obtain();
		refCount=0;
	}

	/**
	 * @see neat.system.Poolable
	 */
	public void recycle()
	{
		if(source!=null)
			{
				source.delete();
				source=null;
			}
		if(entry!=null)
			{
				entry.delete();
				entry=null;
			}

		entries.releaseAll();
		entries.delete();
		entries=null;
	}

	/**
	 * Loads a class by ClassNotFoundException conversion to NoClassDefFoundError.
	 * @param name Class name.
	 * @return Class.
	 */
	static Class loadClass(String name)
	{
		Class result=null;

		try
			{
				result=Class.forName(name);
			}
		catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

		return result;
	}
}
