package neat.system.audio;

import neat.codec.ResourceStream;
import neat.system.graphics.renderer.RenderTarget;

/**
* Page source.
* Provides and caches page images.
*/
public interface PageSource
{
/**
* Adds a page listener.
* @param listener Listener.
*/
	public void addListener(PageListener listener);

/**
* Removes a page listener.
* @param listener Listener.
*/
	public void removeListener(PageListener listener);

/**
* Returns true if the listener is registered.
* @param listener Listener.
* @return True if registered.
*/
	public boolean hasListener(PageListener listener);

/**
* Gets a page entry and keeps it in cache.
* @param name Resource name.
* @return Entry or null.
*/
	public DataEntry getEntry(ResourceStream name);

/**
* Resolves a page source path according to the source content.
* @param path Raw page source path.
* @return Resolved page source path.
*/
	public ResourceStream resolvePath(ResourceStream path);

	/**
	 * Returns a page image by content index.
	 * @param index Index.
	 * @return Image or null.
	 */
	public RenderTarget imageAt(int index);

/**
* Returns the image for a given page name.
* @param pageName Page name.
* @return Image or null.
*/
	public RenderTarget imageFor(ResourceStream pageName);

/**
* Returns the image for a given page name.
* May replace the current page image for mipmapping.
* @param pageName Page name.
* @param size Object size in pixels (relative to the view width)
* @return Image or null.
*/
	public RenderTarget imageOfSize(ResourceStream pageName, int size);

/**
* Returns the image for a given page name.
* May replace the current page image for mipmapping.
* @param pageName Page name.
* @param size Object size in pixels (relative to the view width)
* @param mipmap True to allow mipmapping
* @return Image or null.
*/
	public RenderTarget imageOfSizeTiled(ResourceStream pageName, int size, boolean mipmap);

	/**
	 * Returns an image for the given dimensions.
	 * @param width Width.
	 * @param height Height.
	 * @return Image or null.
	 */
	public RenderTarget imageOfDimensions(int width, int height);

	/**
	 * Returns the image at an index with the given dimensions.
	 * @param index Index.
	 * @param width Width.
	 * @param height Height.
	 * @return Image or null.
	 */
	public RenderTarget imageOfRegion(int index, int width, int height);

	/**
	 * Returns the image for a given page path.
	 * @param path Page source path.
	 * @param width Width.
	 * @param height Height.
	 * @return Image or null.
	 */
	public RenderTarget imageOfPath(ResourceStream path, int width, int height);

	/**
	 * Returns an image made from a page entry.
	 * @param dataEntry Page data.
	 * @param width Width.
	 * @param height Height.
	 * @return Image or null.
	 */
	public RenderTarget imageOfEntry(DataEntry dataEntry, int width, int height);

	/**
	 * Opens a page request.
	 * @param name Name.
	 * @return Page request.
	 */
	public PageRequest openPage(ResourceStream name);

/**
* Load image from cache.
* @param name Image name.
* @return Image or null.
*/
	public RenderTarget loadImage(ResourceStream name);

/**
* Fetch a page entry from the cache and keep it.
* @param name Page name.
* @return Page entry or null.
*/
	public DataEntry fetchEntry(ResourceStream name);

}
