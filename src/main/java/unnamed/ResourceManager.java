package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
* Manages style resources.
*/
public class ResourceManager implements ResourceProvider {
	/** 
	 * The loader used for caching and loading images. 
	 */
	private static AppContext imageLoader;
	
	/**
	 * The cache for retrieving loaded style instances.
	 */
	private static Hashtable instances = new Hashtable();

	private final String selector;

    private String rootName;

	private final int altTiles;	
	private final int enabledFlags;
	private int borderWidth = 12;
	private boolean visible = true;
	
	private final String normalStyle;	
	private final String altStyle;	
	
	private Hashtable properties;
	
	private String topLeftImage;	
	private String topImage;	
	private String topRightImage;
	
	private String leftImage;	
	private String centerImage;	
	private String rightImage;

	private String bottomLeftImage;	
	private String bottomImage;	
	private String bottomRightImage;

	private final String path;
	private final String fallbackPath;
	
	private Color backgroundColor = null;
	private Color borderColor = null;

	private int fixedWidth = 0;
	private int fixedHeight = 0;
	
	public static boolean debugOverlay = false;
	
	public boolean debugFlag = false;

	private int alpha = 0;
	
	/**
	 * Sets the image loader.
	 * 
	 * @param loader the image loader
	 */
	public static void setImageLoader(final AppContext loader) {
		ResourceManager.imageLoader = loader;
	}
	
	/**
	 * Returns a, possibly cached, resource manager for the given style.
	 * 
	 * @param path the path to the style
	 * 
	 * @return the resource manager for the style
	 */
	public static ResourceManager getInstance(final String path) {
		return getInstance(path, -1);
	}

	/**
	 * Builds or returns a new or cached resource manager.
	 * 
	 * @param path the path to use to build the resource manager
	 * @param altTiles the bit set choosing which tiles use the alternate
	 *           style, or -1 to read it from the style
	 * @param fallbackPath the default value for the selector part of the
	 *           image paths
	 * 
	 * @return a resource manager
	 */
	public static ResourceManager getOrCreate(
	final String path, 
	final int altTiles, 
	final String fallbackPath) {
		final String key = path + StringTable.get(2591) + altTiles;
		ResourceManager instance = (ResourceManager)instances.get(key);

		if(instance == null) {
			instance = new ResourceManager(fallbackPath, path, altTiles);

			instances.put(key, instance);
			instance.resolve();
		}
		return instance.resolve();
	}

	public ResourceManager resolve() {
		if(isSharedStyle() && !path.startsWith(StringTable.get(1651))) {
			return getOrCreate(StringTable.get(1651) + path, altTiles, fallbackPath);
		}
		return this;
	}
	
	public static void clearCache() {
		instances.clear();
	}

	/**
	 * Returns a resource manager for a given path. Resource managers are cached.
	 * @param path The style path
	 * @param altTiles the bit set choosing which tiles use the alternate
	 * style, or -1 to read it from the style
	 * @return a resource manager
	 */
	public static ResourceManager getInstance(final String path, final int altTiles) {
		return getOrCreate(path, altTiles, StringTable.get(2584));
	}
	
	private ResourceManager(
	final String fallbackPath,
	final String path, 
	final int altTiles) {
		this.fallbackPath = fallbackPath;
		this.path = path;

		splitPath(path);

		selector = StringTable.get(1600) + getStringProperty(StringTable.get(143), fallbackPath) + StringTable.get(2453);

		this.altTiles = 
			(altTiles==-1) ? 
				getIntProperty(StringTable.get(2455), 511) : altTiles;
		normalStyle = StringTable.get(2159) + getStringProperty(StringTable.get(2462), StringTable.get(182));
		altStyle = StringTable.get(2159) + getStringProperty(StringTable.get(2474), StringTable.get(186));

		borderWidth = getIntProperty(StringTable.get(2486), borderWidth);

		visible = getIntProperty(StringTable.get(2493), 1) == 1;
		this.enabledFlags = getIntProperty(StringTable.get(2503), 511);
		
		this.debugFlag = getIntProperty(StringTable.get(2514), 0) > 0;

		fixedWidth = getIntProperty(StringTable.get(2520), getIntProperty(StringTable.get(2526), 0));
		fixedHeight = getIntProperty(StringTable.get(2531), getIntProperty(StringTable.get(2526), 0));

		backgroundColor = readColor(
			StringTable.get(2537) 
			+ (path.startsWith(StringTable.get(1651)) ? StringTable.get(2545) : ""));
		borderColor = readColor(
			StringTable.get(2547) 
			+ (path.startsWith(StringTable.get(1651)) ? StringTable.get(2545) : ""));		
			
		alpha = getIntProperty(StringTable.get(2561), 0);	
		
		if(properties != null && properties.containsKey(StringTable.get(2575))) {
			topLeftImage = StringTable.get(453);
			topImage = StringTable.get(453);
			topRightImage = StringTable.get(453);
			leftImage = StringTable.get(453);
			centerImage = StringTable.get(453);
			rightImage = StringTable.get(453);
			bottomLeftImage = StringTable.get(453);
			bottomImage = StringTable.get(453);
			bottomRightImage = StringTable.get(453);			
		} else {
			topLeftImage = buildTilePath(0x0001); //1
			topImage = buildTilePath(0x0002); //2
			topRightImage = buildTilePath(0x0004); //4
			leftImage = buildTilePath(0x0008); //8
			centerImage = buildTilePath(0x0010); //16
			rightImage = buildTilePath(0x0020); //32
			bottomLeftImage = buildTilePath(0x0040); //64
			bottomImage = buildTilePath(0x0080); //128
			bottomRightImage = buildTilePath(0x0100); //256		
		}
		
		collectResources(new HashSet());
	}
	
	private final Color readColor(final String key) {
		String colorString = getStringProperty(key, null);
		
		if(colorString != null) {
			colorString = colorString.trim();
			
			if(colorString.length() != 1 && !colorString.startsWith(StringTable.get(2119))) {
				colorString = StringTable.get(2119) + colorString;
			}
			if(colorString.length() != 1 && !colorString.endsWith(StringTable.get(2121))) {
				colorString = colorString + StringTable.get(2121);
			}
		
			return  GraphicsUtil.parseColor(colorString);
		}
		
		return null;
	}
	
	/**
	 * Splits a resource path up into its root name and its properties.
	 *
	 * @param resourcePath a path to split
	 *
	 */
	private final void splitPath(final String resourcePath) {
		int spaceIndex = resourcePath.indexOf('.');

		if(spaceIndex < 0) {
		    rootName = resourcePath;
		} else {
		    rootName = resourcePath.substring(0, spaceIndex);

		    properties = ClientApplet.parseParams(resourcePath + '.');
		}
	}

	/**
	 * Returns a property as an integer from the parsed style, or a default 
	 * value if the parsed style does not contain the given property.
	 *
	 * @param queryKey the key of the property to find
	 * @param defaultValue the value to return if the given property cannot be
	 *                     found
	 *
	 * @return the property for the given key, as an integer
	 *
	 */
	public int getIntProperty(final String queryKey, final int defaultValue) {
		return (properties != null && properties.containsKey(queryKey)) 
			? ((Integer)properties.get(queryKey)).intValue() : defaultValue;
	}

	/**
	 * Returns a property as a string from the parsed resource. If the parsed 
	 * string does not contain the key, then defaultValue is returned.
	 *
	 * @param queryKey the key to look up
	 * @param defaultValue the default value to return on not finding the key
	 *
	 * @return a property as a string
	 *
	 */
	public String getStringProperty(final String queryKey, final String defaultValue) {
		return (properties != null && properties.containsKey(queryKey)) 
			? String.valueOf(properties.get(queryKey)) : defaultValue;
	}

	/**
	 * Returns the image path to use for a given tile. The empty marker value
	 * is returned when the tile is not enabled.
	 *
	 * @param tileFlag the flag of the tile
	 *
	 * @return the image path for the given tile
	 *
	 */
	private final String buildTilePath(final int tileFlag) {
		if((enabledFlags & tileFlag) == 0) {
			return StringTable.get(453);
		}
		
		final boolean tinted = (getIntProperty(StringTable.get(2179), 0) & tileFlag) != 0;
		String tintColor = null;
		
		if(tinted) {
			tintColor = getStringProperty(StringTable.get(2420), null);

			if(tintColor != null && tintColor.startsWith(StringTable.get(2161))) {
				tintColor = tintColor.substring(1);
			}
		}	

		return selector + rootName + StringTable.get(2438) + getTileSuffix(tileFlag)
			   + (tinted && tintColor != null 
				  ? StringTable.get(2440) + tintColor : "")
			   + (((altTiles & tileFlag) != 0) 
				  ? altStyle : normalStyle);
	}

	/**
	 * Returns the name suffix for a given tile flag
	 *
	 * @param tileFlag the tileFlag to use to lookup
	 * 
	 * @return the suffix, or null for an unknown flag
	 *
	 */
	private final String getTileSuffix(int tileFlag) {
		final boolean tabStyle = getIntProperty(StringTable.get(2379), 0) > 0;

		switch(tileFlag) {
			case 1: { //0x0001
				return StringTable.get(190);
			} case 2: { //0x0002
				return StringTable.get(2390);
			} case 4: { //0x0004
				return StringTable.get(193);
			} case 8: { //0x0008
				return StringTable.get(2393);
			} case 16: { // 0x0010
				return StringTable.get(2396);
			} case 32: { //0x0020
				return StringTable.get(2399);
			} case 64: { //0x0040
				return tabStyle ? StringTable.get(2402) : StringTable.get(201);
			} case 128: { //0x0080
				return tabStyle ? StringTable.get(2407) : StringTable.get(2412);
			} case 256: { //0x0100
				return tabStyle ? StringTable.get(2415) : StringTable.get(198);
			} default: {
				return null;
			}
		}
	}

	/**
	 * Loads an image from a cache key/path
	 *
	 * @param path the path to the image
	 * @param o the observer to register with the toolkit, for asynchronous
	 *          loading of images, or null when the caller wants to block
	 *          until the image has loaded
	 * @param component the component to use with to create the toolkit image
	 *
	 * @return an image holder for the given path, or null when only the
	 *         placeholder is available
	 * 
	 */
	private final ImageHolder loadImage(
	final String path, final ImageObserver o, final Component component) {
		final ImageHolder image = imageLoader.getImageFor(path, component);
	
		final ImageHolder actual = image == ImageHolder.PLACEHOLDER ? null : image;
			
		if(actual != null && o instanceof TileObserver) {
			((TileObserver)o).tileLoaded(actual);
		}
		
		return actual;
	}
	
	public int resolveSize(int existingWidth, int parentWidth) {
		String spec = getStringProperty(StringTable.get(2016), null);
		int size = existingWidth;
		if(spec != null) {
			if(spec.endsWith(StringTable.get(2038))) {
				try {
					size = parentWidth * Integer.parseInt(spec.substring(0, spec.length()-1))/100;
				} catch(NumberFormatException e) {
				}
			} else {
				size = getIntProperty(StringTable.get(2016), size);
				
				if(size < 0) {
					size += parentWidth;
				}
				if(size < 0) {
					size = 0;
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Paints the images for this resource into a given rectangle of a 
	 * component using a given observer.
	 *
	 * @param g the graphics context to paint with
	 * @param x the x coordinate to paint at
	 * @param y the y coordinate to paint at
	 * @param w the width of the area to paint into
	 * @param h the height of the area to paint into
	 * @param o the observer to register with the toolkit, for asynchronous
	 *          loading of images, or null when the caller wants to block
	 *          until the image has been loaded
	 * @param component the component to use to create any images
	 */
	public void paint(
	final Graphics g,
	final int x,
	final int y,
	final int w,
	final int h,
	final ImageObserver o,
	final Component component) {
		int paintX = x + getIntProperty(StringTable.get(2366), 0);
		int paintY = y + getIntProperty(StringTable.get(2369), 0);

		final int overestimatedWidth = w + getIntProperty(StringTable.get(2035), 0);
		
		final int overestimatedHeight = h + getIntProperty(StringTable.get(2032), 0);

		int width = resolveSize(overestimatedWidth, overestimatedWidth);
			
		int height = getIntProperty(StringTable.get(2006), overestimatedHeight);	
		
		if(height <= 0 || width <= 0) {
			return;
		}
		
		final ImageHolder center       = loadImage(centerImage, o, component);
		final ImageHolder top          = loadImage(topImage, o, component);
		final ImageHolder bottom       = loadImage(bottomImage, o, component); 
		final ImageHolder right        = loadImage(rightImage, o, component);
		final ImageHolder left         = loadImage(leftImage, o, component);	
		final ImageHolder topLeft      = loadImage(topLeftImage, o, component);
		final ImageHolder topRight     = loadImage(topRightImage, o, component);
		final ImageHolder bottomRight  = loadImage(bottomRightImage, o, component);
		final ImageHolder bottomLeft   = loadImage(bottomLeftImage, o, component);

		final int centerWidth       = tileWidth(center, o);
		final int centerHeight      = tileHeight(center, o);
		final int topLeftWidth      = tileWidth(topLeft, o);
		final int topLeftHeight     = tileHeight(topLeft, o);
		final int topWidth          = tileWidth(top, o);
		final int topHeight         = tileHeight(top, o);
		final int topRightWidth     = tileWidth(topRight, o);
		final int topRightHeight    = tileHeight(topRight, o);
		final int rightWidth        = tileWidth(right, o);
		final int rightHeight       = tileHeight(right, o);
		final int bottomRightWidth  = tileWidth(bottomRight, o);
		final int bottomRightHeight = tileHeight(bottomRight, o);
		final int bottomWidth       = tileWidth(bottom, o);
		final int bottomHeight      = tileHeight(bottom, o);
		final int bottomLeftWidth   = tileWidth(bottomLeft, o);
		final int bottomLeftHeight  = tileHeight(bottomLeft, o);
		final int leftWidth         = tileWidth(left, o);
		final int leftHeight        = tileHeight(left, o);
		
		boolean tiled = getIntProperty(StringTable.get(2372), 0) != 0;
			
		int leftColumnWidth = Math.max(topLeftWidth, Math.max(leftWidth, bottomLeftWidth));
		int rightColumnWidth = Math.max(topRightWidth, Math.max(rightWidth, bottomRightWidth));
		int topRowHeight = Math.max(topLeftHeight, Math.max(topHeight, topRightHeight));
		int bottomRowHeight = Math.max(bottomRightHeight, Math.max(bottomHeight, bottomLeftHeight));
	
		int centerColumnWidth = Math.max(topWidth, Math.max(centerWidth, bottomWidth));
		int centerRowHeight = Math.max(rightHeight, Math.max(centerHeight, leftHeight));
		
		//grow the width to fit whole steps of fixedWidth; fixedWidth==1 
		//means the width of the widest center column tile.
		
		int fixedWidth = this.fixedWidth;
		if(fixedWidth == 1) {
			fixedWidth = centerColumnWidth;
		}
		
		if(fixedWidth > 1) {
			width += (fixedWidth - (Math.max(0, width - rightColumnWidth - leftColumnWidth + fixedWidth) % fixedWidth)) % fixedWidth;
		}
		
		//grow the height to fit whole steps of fixedHeight; fixedHeight==1 
		//means the height of the tallest center row tile.
			
		int fixedHeight = this.fixedHeight;
		if(fixedHeight == 1) {
			fixedHeight = centerRowHeight;
		}
		
		if(fixedHeight > 1) {
			height += (fixedHeight - (Math.max(0, height - topRowHeight - bottomRowHeight + fixedHeight) % fixedHeight)) % fixedHeight;			
		}
			
		paintTile( //center
			g, o, center,
			paintX + leftColumnWidth, paintY + topRowHeight,
			width - leftColumnWidth - rightColumnWidth,
			height - topRowHeight - bottomRowHeight,
			tiled,
			paintX, paintY, width, height,
			false, false, false, false);

		paintTile( //top
			g, o, top,
			paintX + topLeftWidth, paintY,
			width - topLeftWidth - topRightWidth,
			topHeight,
			tiled,
			paintX, paintY, width, height,
			true, false, false, false);

		paintTile( //right
			g, o, right,
			paintX + width - rightWidth, paintY + topRightHeight,
			rightWidth,
			height - topRightHeight - bottomRightHeight,
			tiled,
			paintX, paintY, width, height,
			false, true, false, false);

		paintTile( //bottom
			g, o, bottom,
			paintX + bottomLeftWidth, paintY + height - bottomHeight,
			width - bottomLeftWidth - bottomRightWidth,
			bottomHeight,
			tiled,
			paintX, paintY, width, height,
			false, false, true, false);

		paintTile( //left
			g, o, left,
			paintX, paintY + topLeftHeight,
			leftWidth,
			height - topLeftHeight - bottomLeftHeight,
			tiled,
			paintX, paintY, width, height,
			false, false, false, true);

		paintTile( //top left
			g, o, topLeft,
			paintX, paintY,
			topLeftWidth, topLeftHeight,
			true,
			paintX, paintY, width, height,
			true, false, false, true);

		paintTile( //top right
			g, o, topRight,
			paintX + width - topRightWidth, paintY,
			topRightWidth, topRightHeight,
			true,
			paintX, paintY, width, height,
			true, true, false, false);

		paintTile( //bottom right
			g, o, bottomRight,
			paintX + width - bottomRightWidth, paintY + height - bottomRightHeight,
			bottomRightWidth, bottomRightHeight,
			true,
			paintX, paintY, width, height,
			false, true, true, false);

		paintTile( //bottom left
			g, o, bottomLeft,
			paintX, paintY + height - bottomLeftHeight,
			bottomLeftWidth, bottomLeftHeight,
			true,
			paintX, paintY, width, height,
			false, false, true, true);
		
		if(backgroundColor != null) {
			GraphicsUtil.fillBackground(
				g, 
				backgroundColor,
				borderColor == null ? backgroundColor : borderColor,
				paintX, 
				paintY, 
				width, //w
				height, //h
				alpha);
		}
		
		//outline for debugging
		if(isDebugEnabled()) {
			g.setColor(Color.YELLOW);
			g.drawRect(paintX, paintY, width, height);
		}
	}	

	/**
	 * Returns the image height of a tile, or zero when it doesn't exist.
	 *
	 * @param tile the tile to check
	 * @param o the observer to register with the toolkit, for asynchronous
	 *          loading of images, or null when the caller wants to block
	 *          until the image has been loaded
	 * 
	 * @return the height of the tile, in pixels
	 *
	 */
	private final int tileHeight(final ImageHolder tile, final ImageObserver o) {
		return tile == null ? 0 : tile.getHeight(o);
	}

	/**
	 * Returns the image width of a tile, or zero when it doesn't exist.
	 *
	 * @param tile the tile to check
	 * @param o the observer to register with the toolkit, for asynchronous
	 *          loading of images, or null when the caller wants to block
	 *          until the image has been loaded
	 * 
	 * @return the width of the tile, in pixels
	 *
	 */
	private final int tileWidth(final ImageHolder tile, final ImageObserver o) {
		return tile == null ? 0 : tile.getWidth(o);
	}

	/**
	 * Paints a single tile of the style.
	 *
	 * @param g the graphics context to paint with
	 * @param o the image observer
	 * @param tile the tile to paint
	 * @param x the x location to paint at
	 * @param y the y location to paint at
	 * @param w the width of the space to paint into
	 * @param h the height of the space to paint into
	 * @param tiled whether or not to use tiling to paint, from a given starting
	 *              x and y location
	 * @param baseX the x location of the whole style
	 * @param baseY the y location of the whole style
	 * @param baseWidth the width of the whole style
	 * @param baseHeight the height of the whole style
	 * @param topEdge indicates whether or not the tile is at the top edge of
	 *                the style
	 * @param rightEdge indicates whether or not the tile is at the right edge
	 *                  of the style
	 * @param bottomEdge indicates whether or not the tile is at the bottom edge
	 *                   of the style
	 * @param leftEdge indicates whether or not the tile is at the left edge of
	 *                 the style
	 * 
	 */
	private final void paintTile(
	final Graphics g,
	final ImageObserver o,
	final ImageHolder tile,
	int x,
	int y,
	int w,
	int h,
	final boolean tiled,
	final int baseX,
	final int baseY,
	final int baseWidth,
	final int baseHeight,
	final boolean topEdge,
	final boolean rightEdge,
	final boolean bottomEdge,
	final boolean leftEdge) {
		if(tile == null || w <= 0 || h <= 0) {
			return;
		}
		
		final int renderedTileWidth = tile.getWidth(o);
		final int renderedTileHeight = tile.getHeight(o);
		
		if(renderedTileWidth <= 0 || renderedTileHeight <= 0) {
			return;
		}

		final Shape prevClip = g.getClip();

		//an edge tile larger than half the style, with an opposite tile,
		//is limited to its half of the style
		int renderX = 0;
		int renderY = 0;
		
		if((topEdge || bottomEdge) 
		&& ((renderedTileHeight > baseHeight/2) && hasOppositeTile(topEdge, rightEdge, bottomEdge, leftEdge))) 
		{
			if(bottomEdge) {
				y = baseY + baseHeight - (baseHeight/2);
				h = (baseHeight/2);
				renderY = h - renderedTileHeight;
			} else {
				y = baseY;
				h = baseHeight - (baseHeight/2);
			}
		}

		if((leftEdge || rightEdge) 
		&& ((renderedTileWidth > baseWidth/2) && hasOppositeTile(topEdge, rightEdge, bottomEdge, leftEdge))) 
		{
			if(rightEdge) {
				x = baseX + baseWidth - (baseWidth/2);
				w = (baseWidth/2);
				renderX = w - renderedTileWidth;
			} else {
				x = baseX;
				w = baseWidth - (baseWidth/2);
			}
		}
		
		final Rectangle half = new Rectangle(x, y, w, h);
		
		if(prevClip == null || prevClip.contains(half)) {
			g.setClip(half);
		} else if(!half.contains(prevClip.getBounds()) 
		&& prevClip.intersects(half)) {
			Area area = new Area(half);
			area.intersect(new Area(prevClip));
			g.setClip(area);
		} 
		
		if(!tiled) {
			tile.drawRect(
				g,
				x + renderX,
				y + renderY,
				Math.max(renderedTileWidth, w),
				Math.max(renderedTileHeight, h),
				o);
			
			//outline for debugging
			if(isDebugEnabled()) {
				g.setColor(Color.BLUE);
				g.drawRect(x, y, w, h);
			}

		} else {
			boolean start = false;
			
			for(int yTile = y + renderY; 
			yTile < (y + h); 
			yTile += renderedTileHeight) {
				for(int xTile = x + renderX; 
				xTile < (x + w); 
				xTile += renderedTileWidth) {
					
					tile.drawRect(
						g,
						xTile,
						yTile,
						renderedTileWidth,
						renderedTileHeight,
						start ? null : o);
					
					start = true;
					
					//outline for debugging
					if(isDebugEnabled()) {
						g.setColor(Color.BLUE);
						g.drawRect(xTile, yTile, renderedTileWidth,
							renderedTileHeight);
					}
				}
			}
		}

		g.setClip(prevClip);
	}

	/**
	 * Returns whether or not the tile opposite to a given tile combination
	 * has an image.
	 *
	 * @param topEdge true when the tile is on the top edge
	 * @param rightEdge true when the tile is on the right edge
	 * @param bottomEdge true when the tile is on the bottom edge
	 * @param leftEdge true when the tile is on the left edge
	 *
	 * @return whether or not the opposite tile has an image
	 *
	 */
	private final boolean hasOppositeTile(
	final boolean topEdge, 
	final boolean rightEdge, 
	final boolean bottomEdge, 
	final boolean leftEdge) {
		boolean tilePresent = false;
		
		if(topEdge && leftEdge) {
			tilePresent = !StringTable.get(453).equals(bottomRightImage);
		} else if(topEdge && rightEdge) {
			tilePresent = !StringTable.get(453).equals(bottomLeftImage);
		} else if(bottomEdge && rightEdge) {
			tilePresent = !StringTable.get(453).equals(topLeftImage);
		} else if(bottomEdge && leftEdge) {	
			tilePresent = !StringTable.get(453).equals(topRightImage);
		} else if(topEdge) {
			tilePresent = !StringTable.get(453).equals(bottomImage);
		} else if(bottomEdge) {
			tilePresent = !StringTable.get(453).equals(topImage);
		} else if(leftEdge) {
			tilePresent = !StringTable.get(453).equals(rightImage);
		} else if(rightEdge) {
			tilePresent = !StringTable.get(453).equals(leftImage);
		}
		
		return tilePresent;
	}
	
	/**
	 * Returns true when the style is shared.
	 *
	 * @return true when the style is shared
	 *
	 */
	public boolean isSharedStyle() {
		return getIntProperty(StringTable.get(1651), 0) == 1;
	}

	/**
	 * Returns the title property of this resource.
	 *
	 * @return the title property, or null when it is not set
	 *
	 */
	public String getTitle() {
		return getStringProperty(StringTable.get(1645), null);		
	}
	
	/**
	 * Collects all of the loaded images, precaching them
	 *
	 * @param images the set to populate with loaded images
	 *
	 */
	public void collectResources(final Set images) {
		images.add(loadImage(topLeftImage, null, null));
		images.add(loadImage(topImage, null, null));
		images.add(loadImage(topRightImage, null, null));
		images.add(loadImage(rightImage, null, null));
		images.add(loadImage(bottomRightImage, null, null));
		images.add(loadImage(bottomImage, null, null));
		images.add(loadImage(bottomLeftImage, null, null));
		images.add(loadImage(leftImage, null, null));
		images.add(loadImage(centerImage, null, null));
	}

	/**
	 * Returns a boolean flag indicating whether or not the style is
	 * visible.
	 *
	 * @return true when the style is visible
	 *
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the border width from the style, or 12 if no
	 * such property is defined in the style.
	 *
	 * @return the border width
	 *
	 */
	public int getBorderWidth() {
		return borderWidth;
	}
	
	public boolean isDebugEnabled() {
		return debugOverlay || debugFlag;
	}
	
	@Override
	public String toString() {
		return StringTable.get(1633) + path + StringTable.get(1643);
	}
}
