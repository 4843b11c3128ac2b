package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.util.BitSet;

/**
 * Class for checking whether or not a mouse gesture is inside the part of an image that
 * is not transparent. The image should be fully rendered and then the <code>isTransparentAt</code>
 * method can be called to find out if a given point on the image is transparent or not
 * 
 */
public class ImageHitMap implements ImageObserver
{
	/**
	 * a bitset where each bit maps to a pixel in the image, ranging from
	 * upper-left=0 to lower-right=width*height. If the bit is set, this means the corresponding pixel
	 * is transparent.
	 */
	private BitSet transparent;
	private int width, height;
	
	/**
	 * Construct from a preloaded image.
	 * 
	 * @param image to hit test
	 */
	public ImageHitMap(Image image)
	{
		loadImage(image, true);
	}
	
	/**
	 * Load the image
	 */
	private final synchronized void loadImage(Image image, boolean useObserver)
	{
		// Image.getWidth/getHeight return -1 while the size is unknown. In that case no mask is
		// built and the image reports back through imageUpdate.
		this.width = image.getWidth(this);
		this.height = image.getHeight(this);
		if (this.width > 0 && this.height > 0)
		{
			BufferedImage backBuffer = new BufferedImage(this.width, this.height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = backBuffer.getGraphics();
	
			// drawImage returns false until the image is fully available. Only the first load
			// registers this observer, so the reload from imageUpdate does not register again.
			boolean imageLoaded = graphics.drawImage(image, 0, 0, (useObserver ? this : null));
			graphics.dispose();
			
			if (imageLoaded)
			{
				buildMask(backBuffer);
			}
			backBuffer.flush();
		}
	}
	
	/**
	 * Fill the BitSet with a positive value for each transparent pixel
	 * @param image
	 */
	private final void buildMask(BufferedImage image)
	{
		BitSet result = new BitSet(this.width * this.height);
		WritableRaster r = image.getAlphaRaster();
		int[] scratch = new int[1];

		for (int x = 0; x < this.width; x++)
		{
			for (int y = 0; y < this.height; y++)
			{
				scratch = (int[])r.getDataElements(x, y, scratch);
				// Bits are indexed row-major: with width 10, pixel (3,2) is bit 23. The top 8 bits
				// of the ARGB int are alpha, and only alpha 0 sets the bit.
				result.set((y * this.width) + x, ((scratch[0] >>> 24) == 0));
			}
		}
		this.transparent = result;
	}

	/** 
	 * @see java.awt.image.ImageObserver#imageUpdate(
	 * 			java.awt.Image, int, int, int, int, int)
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height)
	{
		System.out.println("" + img + StringTable.get(2188) + infoflags);
		// Returning true keeps updates coming until a frame, the full image, an error or an abort
		// arrives.
		if ((infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0) // image is still loading
		{
			return true; // keep waiting for data
		}
		// This also runs on ERROR or ABORT. If the mask is never built, lookups fall back to
		// transparent.
		loadImage(img, false);
		return false;
	}
	
	/**
	 * @return true if the given position based on the upper-left corner of the image is transparent.
	 */
	public synchronized boolean isTransparentAt(Point2D position) {
		// The int cast truncates toward zero, so -0.5 becomes 0 and counts as inside the image.
		int x = (int)position.getX();
		int y = (int)position.getY();
		if (isOutOfRange(x, 0, this.width) || isOutOfRange(y, 0, this.height))
		{
			return true; // positions outside the image are treated as transparent
		}
		// The mask stays null until a load succeeds. The catch covers that and any index outside
		// the mask.
		try
		{
			return this.transparent.get( (y * this.width) + x);
		}
		catch (RuntimeException re)
		{
			// no mask available, treat as transparent
			return true;
		}
	}
	
	/** Inline method to check a value's range */
	private final boolean isOutOfRange(int x, int l, int h) {
		return (x < l || x >= h);
	}
}
