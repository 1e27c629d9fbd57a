/*
 * Serves page bytes and decoded page images from two caches. getEntry loads a resource's bytes
 * through a PageLoader on a cache miss and stores them by name, appending the name to a load-order
 * list so imageAt and imageOfRegion can address pages by index. imageOfPath checks the image
 * cache, then decodes the cached or freshly loaded bytes with ImageIO, scaling them when a size is
 * given, and caches only unscaled images. openPage loads without touching either cache. Listeners
 * are held in a list without duplicates.
 */
package neat.system.audio;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import neat.codec.ResourceStream;
import neat.system.graphics.GraphicsSurface;
import neat.system.graphics.renderer.RenderTarget;

/**
* The program's page source.
* Loads pages with a PageLoader and makes their images with ImageIO.
*/
public class PageCache implements PageSource
{
/**
* System id.
*/
	public static final int ID=5;

	private Vector listeners=new Vector();

/**
* Page names in load order (content index).
*/
	private Vector names=new Vector();

	/**
	 * Loaded bytes keyed by a copy of the name they were requested under.
	 */
	private Hashtable entries=new Hashtable();

	/**
	 * Unscaled decoded images, keyed by path copy; only imageOfPath fills this table.
	 */
	private Hashtable images=new Hashtable();

	public void addListener(PageListener listener)
	{
		// The contains check keeps each listener in the list at most once.
		if(!listeners.contains(listener)) listeners.addElement(listener);
	}

	public void removeListener(PageListener listener)
	{
		listeners.removeElement(listener);
	}

	public boolean hasListener(PageListener listener)
	{
		return listeners.contains(listener);
	}

	public DataEntry getEntry(ResourceStream name)
	{
		DataEntry entry=fetchEntry(name);

		// A null load is not stored, so a later call for the same name tries loading again.
		if(entry==null)
			{
				entry=loadEntry(name);

				if(entry!=null)
					{
						// The name goes in twice as copy() results: once as the table key and once
						// at the end of names, so index k addresses the k-th page that loaded
						// successfully.
						entries.put(name.copy(), entry);
						names.addElement(name.copy());
					}
			}

		return entry;
	}

	public DataEntry fetchEntry(ResourceStream name)
	{
		// Cache lookup only; returns null for a name not yet loaded and never triggers a load.
		return (DataEntry)entries.get(name);
	}

	public ResourceStream resolvePath(ResourceStream path)
	{
		return path.copy();
	}

	public RenderTarget imageAt(int index)
	{
		// Width and height 0 mean unscaled, so this path reads and fills the image cache.
		return imageOfRegion(index, 0, 0);
	}

	public RenderTarget imageFor(ResourceStream pageName)
	{
		return imageOfPath(pageName, 0, 0);
	}

	public RenderTarget imageOfSize(ResourceStream pageName, int size)
	{
		// size is ignored; the result is the same cached image as imageFor.
		return imageFor(pageName);
	}

	public RenderTarget imageOfSizeTiled(ResourceStream pageName, int size, boolean mipmap)
	{
		return imageFor(pageName);
	}

	public RenderTarget imageOfDimensions(int width, int height)
	{
		// Creates a blank ARGB surface that is not cached.
		return new GraphicsSurface(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	public RenderTarget imageOfRegion(int index, int width, int height)
	{
		// Outside 0..names.size()-1 gives null; with 3 pages loaded, index 3 returns null.
		if(index<0 || index>=names.size()) return null;

		return imageOfPath((ResourceStream)names.elementAt(index), width, height);
	}

	public RenderTarget imageOfPath(ResourceStream path, int width, int height)
	{
		// Scaling needs both sides positive; 100x0 counts as unscaled.
		boolean scaled=width>0 && height>0;
		// Scaled requests skip the image cache and always decode again.
		RenderTarget image=scaled ? null : loadImage(path);

		if(image==null)
			{
				// This may load and cache the bytes even when decoding then fails.
				DataEntry entry=getEntry(path);

				if(entry!=null) image=imageOfEntry(entry, width, height);
				// Only successful unscaled images are cached, so a scaled call never replaces the
				// full-size one.
				if(image!=null && !scaled) images.put(path.copy(), image);
			}

		return image;
	}

	/**
	 * Decodes the entry with ImageIO, scaled to width x height when both are given.
	 */
	public RenderTarget imageOfEntry(DataEntry dataEntry, int width, int height)
	{
		BufferedImage image=null;

		try
			{
				// ImageIO.read returns null for unrecognized data, and a read error leaves image
				// null too; both end in a null result.
				image=ImageIO.read(new ByteArrayInputStream(dataEntry.data(), 0, dataEntry.length()));
			}
		catch(IOException e)
			{
				// no image
			}

		if(image==null) return null;

		// A 64x64 image requested at 32x32 is redrawn onto a new ARGB image; a 64x64 request uses
		// the decoded image as is.
		if(width>0 && height>0 && (width!=image.getWidth() || height!=image.getHeight()))
			{
				BufferedImage scaled=new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics=scaled.createGraphics();
				graphics.drawImage(image, 0, 0, width, height, null);
				graphics.dispose();
				image=scaled;
			}

		return new GraphicsSurface(image);
	}

	public PageRequest openPage(ResourceStream name)
	{
		// The entry is neither cached nor added to names.
		DataEntry entry=loadEntry(name);

		if(entry==null) return null;

		return PageRequest.obtain(name, entry);
	}

	public RenderTarget loadImage(ResourceStream name)
	{
		return (RenderTarget)images.get(name);
	}

	/**
	 * Loads a resource raw, from the class path or a file.
	 */
	private DataEntry loadEntry(ResourceStream name)
	{
		// The entry is taken from the loader before loader.delete() ends the loader's use.
		PageLoader loader=PageLoader.obtain();
		loader.start(name, true, false, false, null, null, null);

		DataEntry entry=loader.removeEntry(name);
		loader.delete();

		return entry;
	}
}
