package unnamed;

import java.awt.Component;
import java.util.Hashtable;

/**
 * This class loads icons and keeps a cache of duplicated icons,
 * keyed by size.
 */
public class IconCache {

	private static Object NULL_KEY;
	static {
		NULL_KEY = new Object();
	}

	/**
	 * Icon source.
	 */
	private final ClientApplet core;

	/**
	 * Icon cache.
	 */
	private Hashtable cache;

	/**
	 * Constructor, with means of loading local resources.
	 * @param core
	 */
	public IconCache(ClientApplet core) {
		this.cache = new Hashtable(2);

		this.core = core;
	}

	/**
	 * Icon load lookup.
	 * @param imgName
	 * @param component
	 * @return
	 */
	public ImageHolder loadResource(
			String imgName,
			Component component) {
		return this.core.getImageFor(imgName, component);
	}

	/**
	 * Cache lookup by integer size.
	 * @param img
	 * @param resize size key
	 *
	 * @return
	 */
	public ImageHolder getCached(
			ImageHolder img,
			int resize) {
		// Check for option
		if (img.getBoolean(StringTable.get(12534)))
			return this.getCachedFor(img, new Integer(resize));
		else
			return img;
	}

	/**
	 * Cache lookup.
	 * @param img
	 * @param resize <code>null</code> or <code>integer</code>
	 *
	 * @return
	 */
	public ImageHolder getCachedFor(
			ImageHolder img,
			Object resize) {
		// Resolve size : NULL replacement
		if (resize == null)
			resize = NULL_KEY;

		// Check for option & real image
		if (img.getBoolean(StringTable.get(12534)) && img.isRealImage())
		{
			ImageHolder cached = (ImageHolder) this.cache.get(resize);

			// Miss, cache a duplicate
			if (cached == null)
			{
				cached = img.duplicate();
				this.cache.put(resize, cached);
			}

			img = cached;
		}

		// Return as is
		return img;
	}
}
