/*
 * Wraps an AWT image with its source name, optional raw bytes and a table of loosely typed
 * properties that steer how it is sized and drawn. The typed getters convert stored values and
 * write the converted form back into the table. Drawing through draw, drawRect or drawRegion fills
 * an optional background tile pattern, draws the image, possibly mirrored, and overlays optional
 * text. Each draw also calls scheduleTasks, which keeps at most one frame-decoding task and one
 * grayscale task pending on a shared TaskQueue. Those tasks replace the volatile image field
 * later.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

public class ImageHolder {
	/**
	 * Built before the static block runs; its null image makes getImage return whichever default
	 * image is current.
	 */
	public static final ImageHolder PLACEHOLDER = new ImageHolder(null, StringTable.get(1657));

	protected static final BufferedImage BLANK_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
	protected static final BufferedImage ERROR_IMAGE = new BufferedImage(20, 20, BufferedImage.TYPE_4BYTE_ABGR);
	/**
	 * Returned by getImage while the field image is null; toggleDebug switches it between
	 * BLANK_IMAGE and ERROR_IMAGE.
	 */
	private static BufferedImage defaultImage;
	public static final ImageHolder GRAY_BORDER;
	public static final ImageHolder LIGHT_GRAY_BORDER;

	/**
	 * Shared by all holders; it receives the frame-decoding and grayscale tasks queued by
	 * scheduleTasks.
	 */
	private static final TaskQueue taskExecutor;

	static {
		// Crossed-out box shown in place of missing images while debugging
		Graphics graphics = ERROR_IMAGE.getGraphics();
		graphics.setColor(Color.WHITE);
		// The fill covers 19x19, and the outline and both diagonals end at 19, so the drawing
		// stays inside the 20x20 image.
		int size = 19;
		graphics.fillRect(0, 0, size, size);
		graphics.setColor(Color.RED);
		graphics.drawRect(0, 0, size, size);
		graphics.drawLine(0, 0, size, size);
		graphics.drawLine(0, size, size, 0);
		defaultImage = BLANK_IMAGE;
		// Each border holder wraps a 1x1 image whose single pixel is colored by drawRect; both
		// holders use the same source string.
		BufferedImage grayImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics grayGraphics = grayImage.getGraphics();
		grayGraphics.setColor(Color.GRAY);
		grayGraphics.drawRect(0, 0, 1, 1);
		GRAY_BORDER = create(grayImage, StringTable.get(1667));
		BufferedImage lightImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics lightGraphics = lightImage.getGraphics();
		lightGraphics.setColor(Color.LIGHT_GRAY);
		lightGraphics.drawRect(0, 0, 1, 1);
		LIGHT_GRAY_BORDER = create(lightImage, StringTable.get(1667));
		taskExecutor = new TaskQueue();
	}

	public static boolean debug = false;

	private volatile Image image;
	/**
	 * Values may be any object; getStringOr and getIntOr store converted forms back, so later
	 * reads skip the conversion.
	 */
	private final Hashtable properties = new Hashtable(1);
	private Color background;
	/**
	 * Set by load only when a background color property exists; drawRegion fills the grid only
	 * when both this and background are non-null.
	 */
	private TileGrid tileGrid;

	/**
	 * 0 means not counted yet, 1 means a single frame or already reduced to one, and -1 means
	 * countImages failed; any nonzero value stops countFrames from counting again.
	 */
	private volatile int frameCount = 0;
	/**
	 * Becomes true once the toolkit reports frame or full bits, or when drawRegion sees a positive
	 * width and height.
	 */
	private boolean sizeKnown = false;
	private byte[] data;
	private String source;
	/**
	 * Each flag is set while its task waits in the queue, so repeated draws don't queue
	 * duplicates; the task clears it after running.
	 */
	private volatile boolean framesLoading = false;
	private volatile boolean grayPending = false;

	public ImageHolder(Image image, String source) {
		// A null source, or one equal to StringTable entry 2174, is rejected with
		// NullPointerException, as in setSource.
		if ((source == null) || (StringTable.get(2174).equals(source)))
			throw new NullPointerException();
		this.source = source;
		setImage(image);
	}

	private final void setImage(Image image) {
		this.image = image;
		if (image != null)
			sizeKnown = ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, new SizeObserver()) & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0);
	}

	public Image getImage() {
		return this.image == null ? defaultImage : this.image;
	}

	public Image getRawImage() {
		return this.image;
	}

	public boolean hasSize() {
		// Both sides must exceed 1, so 1x1 border images and images whose size is still unknown
		// (AWT reports -1) return false.
		return (isRealImage()) && (this.image.getWidth(null) > 1) && (this.image.getHeight(null) > 1);
	}

	public boolean isRealImage() {
		// Identity checks only: any image other than the two static placeholders counts, the 1x1
		// border images included.
		return (this.image != null) && (this.image != BLANK_IMAGE) && (this.image != ERROR_IMAGE);
	}

	public boolean hasProperty(String property) {
		return this.properties.containsKey(property);
	}

	public Hashtable getProperties() {
		return this.properties;
	}

	public static ImageHolder create(Image image, String source) {
		return new ImageHolder(image, source);
	}

	public ImageHolder duplicate() {
		return copy(true, true);
	}

	/**
	 * With reload, the copy gets a newly created Image: from the raw bytes if getData finds any,
	 * else from the current image's producer when it is real; otherwise the same image is reused
	 * and a stack trace is printed. The byte array reference and frame count are shared, and
	 * properties are copied shallowly when requested.
	 */
	public ImageHolder copy(boolean reload, boolean copyProperties) {
		Image copiedImage = this.image;

		if (reload) {
			boolean wasReal = isRealImage();
			getData();
			if (this.data != null) {
				if (debug)
					System.out.println(StringTable.get(2231)
							+ wasReal + StringTable.get(2254) + this.source);
				copiedImage = Toolkit.getDefaultToolkit().createImage(this.data);
			} else if (wasReal) {
				if (debug)
					System.out.println(StringTable.get(2231)
							+ wasReal + StringTable.get(2274) + this.source);
				copiedImage = Toolkit.getDefaultToolkit().createImage(this.image.getSource());
			} else {
				if (debug)
					System.out.println(StringTable.get(2231)
							+ wasReal + StringTable.get(2298) + this.source);
				new Exception(StringTable.get(2321)).printStackTrace();
			}
		}

		ImageHolder copy = new ImageHolder(copiedImage, this.source);
		copy.data = this.data;
		if (copyProperties)
			copy.properties.putAll(this.properties);

		copy.frameCount = this.frameCount;
		return copy;
	}

	public String getString(String property) {
		return getStringOr(property, null);
	}

	/**
	 * The stored object is replaced by its toString result, so an Integer stored under the key is
	 * a String afterwards.
	 */
	public String getStringOr(String property, String defaultValue) {
		Object value = this.properties.get(property);
		if (value != null) {
			String stringValue = value.toString();
			this.properties.put(property, stringValue);
			return stringValue;
		}
		return defaultValue;
	}

	public int getInt(String property) {
		return getIntOr(property, 0);
	}

	public int getIntOr(String property, int defaultValue) {
		Object value = this.properties.get(property);
		if (value != null)
			try {
				// Non-numbers are parsed once with new Integer and stored back: "12" becomes
				// Integer 12, while "abc" yields defaultValue on every call and stays unconverted.
				if (!(value instanceof Number)) {
					value = new Integer(value.toString());
					this.properties.put(property, value);
				}
				return ((Number) value).intValue();
			} catch (NumberFormatException ignored) {
				return defaultValue;
			}
		return defaultValue;
	}

	public boolean getBoolean(String property) {
		return getBooleanOr(property, false);
	}

	public boolean getBooleanOr(String property, boolean defaultValue) {
		Object value = this.properties.get(property);
		if (value != null) {
			// Numbers count as true only when positive. Strings are compared case-insensitively
			// with StringTable entry 2226. Other objects go through getIntOr, with
			// Integer.MIN_VALUE marking that no number was found.
			if ((value instanceof Boolean))
				return ((Boolean) value).booleanValue();
			if ((value instanceof Number))
				return ((Number) value).intValue() > 0;
			if ((value instanceof String))
				return StringTable.get(2226).equalsIgnoreCase((String) value);

			int result = getIntOr(property, Integer.MIN_VALUE);
			if (result != Integer.MIN_VALUE) {
				return result > 0;
			}
		}
		return defaultValue;
	}

	public int getWidth(ImageObserver observer) {
		checkObserver(observer);
		// Returns 0 without an image, else what the image reports, which AWT gives as -1 while the
		// width is still unknown.
		return this.image == null ? 0 : this.image.getWidth(observer);
	}

	private final void checkObserver(ImageObserver observer) {
		// Only under ClientApplet.debug: passing a LoggingObserver prints a stack trace of the
		// calling path, and the caller still proceeds.
		if ((ClientApplet.debug) && ((observer instanceof LoggingObserver)))
			new Exception(StringTable.get(2192)).printStackTrace();
	}

	public int getHeight(ImageObserver observer) {
		checkObserver(observer);
		return this.image == null ? 0 : this.image.getHeight(observer);
	}

	public static boolean sameImage(Object o1, Object o2) {
		// Holders are unwrapped through getImage, so two holders without images compare equal,
		// because both yield the current default image; otherwise only identical Image objects
		// match.
		if (o1 == o2) {
			return true;
		}
		if ((o1 == null) || (o2 == null)) {
			return false;
		}
		if ((o1 instanceof ImageHolder)) {
			o1 = ((ImageHolder) o1).getImage();
		}
		if ((o2 instanceof ImageHolder)) {
			o2 = ((ImageHolder) o2).getImage();
		}
		return o1 == o2;
	}

	public void setInt(String property, int value) {
		this.properties.put(property, new Integer(value));
	}

	public void load() {
		// If the background color property is set, the color is parsed and the tile grid is
		// fetched from ImageHitCache; otherwise background and tileGrid keep their earlier values.
		String bgcolor = getStringOr(StringTable.get(2179), null);
		if (bgcolor != null) {
			this.background = GraphicsUtil.parseColor(bgcolor);
			this.tileGrid = ImageHitCache.getBitmapFor(this);
		}
		scheduleTasks();
	}

	public void draw(Graphics graphics, int x, int y, ImageObserver observer) {
		// Draws at natural size; while the size is unknown, a width or height of -1 or 0 makes
		// drawRegion return false without drawing.
		drawRect(graphics, x, y, getWidth(observer), getHeight(observer),
				observer);
	}

	public boolean drawRect(Graphics graphics, int x, int y, int width,
			int height, ImageObserver observer) {
		return drawRegion(graphics, x, y, width, height, observer, false);
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		if ((source == null) || (StringTable.get(2174).equals(source)))
			throw new NullPointerException();
		this.source = source;
	}

	public boolean drawRegion(Graphics graphics, int x, int y, int width,
			int height, ImageObserver observer, boolean force) {
		checkObserver(observer);

		// Non-positive sizes return before any side effect, so no tasks are scheduled for them.
		if ((width <= 0) || (height <= 0)) {
			return false;
		}
		if ((!this.sizeKnown) && (getWidth(observer) > 0)
				&& (getHeight(observer) > 0)) {
			this.sizeKnown = true;
		}

		// Scheduling is retried on every draw, so a task whose conditions were unmet earlier (for
		// example, no real image yet) is queued once they hold.
		scheduleTasks();

		if ((this.background != null) && (this.tileGrid != null)) {
			graphics.setColor(this.background);
			drawTiles(graphics, x, y, width, height);
		}

		// Mirroring needs both the global ClientApplet flag and the boolean property at entry
		// 2040.
		boolean flip = (ClientApplet.mirroringEnabled)
				&& (getBooleanOr(StringTable.get(2040), false));

		// Mirror horizontally around the drawn area
		if (flip) {
			// With a horizontal scale of -1, translating by 2x+width maps the span x..x+width back
			// onto itself: x=10 and width=30 give 50, so 10 lands at 40 and 40 at 10.
			graphics.translate((x << 1) + width, 0);
			ClientApplet.setNativeTransform(graphics, -1.0F, 1.0F);
		}
		boolean drawn = graphics.drawImage(this.image, x, y, width, height,
				observer);

		// Reverses the setup steps in the opposite order before the text is drawn.
		if (flip) {
			ClientApplet.setNativeTransform(graphics, -1.0F, 1.0F);
			graphics.translate(-((x << 1) + width), 0);
		}

		// Optional text from the property at entry 2047 is drawn in an 11-point font, centered
		// horizontally and 4 pixels below the vertical middle; the previous font is restored
		// afterwards.
		String loadingText = getString(StringTable.get(2047));
		if (loadingText != null) {
			Font old = graphics.getFont();
			graphics.setFont(GraphicsUtil.createFont(true, false, 11));
			TextRenderer.drawText((Graphics2D) graphics, 1.0F, loadingText, x
					+ (width + 1) / 2, y + (height + 1) / 2 + 4, 1, 11, false,
					false, Color.WHITE, Color.BLACK);
			graphics.setFont(old);
		}
		return drawn;
	}

	// Fills the background behind the set cells of the tile grid, one horizontal run at a time
	private final void drawTiles(Graphics graphics, int xOff, int yOff,
			int width, int height) {
		graphics.translate(xOff, yOff);
		try {
			TileGrid grid = this.tileGrid;
			int x = 0;
			int y = 0;
			int w = grid.getColumns();
			// vstart holds the column where the current run of set cells began, or -1 while no run
			// is open.
			int vstart = -1;

			int len = grid.size();
			for (int index = 0; index < len; index++) {
				if (grid.isSet(index)) {
					if (vstart < 0)
						vstart = x;
				} else {
					// An unset cell closes any open run; fillRun returns -1 in either case.
					vstart = fillRun(graphics, x, y, vstart, width, height);
				}
				x++;
				if (x >= w) {
					// At the end of a row x equals the column count, so an open run reaches the
					// right edge before the next row starts.
					vstart = fillRun(graphics, x, y, vstart, width, height);
					x = 0;
					y++;
				}
			}
		} finally {
			// The translation is undone even if the grid access throws.
			graphics.translate(-xOff, -yOff);
		}
	}

	private final int fillRun(Graphics graphics, int x, int y, int startX,
			int width, int height) {
		// Cell coordinates map to pixels proportionally: with 4 columns and width 100, a run from
		// column 1 ending at x=3 spans 25 to 75; with 2 rows and height 60, row 1 spans 30 to 60.
		// Because both edges come from the same formula, adjacent runs leave no gaps.
		if (startX >= 0) {
			int top = y * height / this.tileGrid.getRows();
			int bottom = (y + 1) * height / this.tileGrid.getRows();
			int left = startX * width / this.tileGrid.getColumns();
			graphics.fillRect(left, top, x * width / this.tileGrid.getColumns() - left,
					bottom - top);
			startX = -1;
		}
		return startX;
	}

	public int getFixedWidth(int defaultValue, int total) {
		String fixed = getStringOr(StringTable.get(2035), null);
		int value = defaultValue;
		if (fixed != null) {
			// A value ending with the suffix at entry 2038 is a percentage of total, e.g. 25 with
			// total 400 gives 100; an unparsable prefix keeps defaultValue.
			if (fixed.endsWith(StringTable.get(2038)))
				try {
					value = total
							* Integer.parseInt(fixed.substring(0,
									fixed.length() - 1)) / 100;
				} catch (NumberFormatException ignored) {
				}
			else {
				// Otherwise the value is a plain number; a negative one counts back from total,
				// e.g. -30 with total 200 gives 170, and a result below 0 is clamped to 0.
				value = getIntOr(StringTable.get(2035), value);
				if (value < 0)
					value += total;
				if (value < 0)
					value = 0;
			}
		}
		return value;
	}

	public int adjustHeight(int height) {
		return getIntOr(StringTable.get(2032), height);
	}

	public int getScaledWidth(ImageObserver observer, int defaultValue) {
		// defaultValue is passed to getFixedWidth as the total used for percentages and negative
		// widths.
		return scaleX(getFixedWidth(getWidth(observer), defaultValue));
	}

	private final int scaleX(int width) {
		// Scales by the percentage property at entry 2025 (100 when unset) and rounds to nearest:
		// width 33 at 150 gives (4950+50)/100 = 50.
		return (width * getIntOr(StringTable.get(2025), 100) + 50) / 100;
	}

	public int getScaledHeight(ImageObserver observer) {
		return scaleY(adjustHeight(getHeight(observer)));
	}

	private final int scaleY(int height) {
		// Same rounding, but with its own percentage property at entry 2018.
		return (height * getIntOr(StringTable.get(2018), 100) + 50) / 100;
	}

	public int getFittedWidth(ImageObserver observer, int defaultValue) {
		// Precedence is property 2016, then the shared property 2008, then the scaled width; for
		// height, 2006 comes before 2008.
		return getIntOr(StringTable.get(2016),
				getIntOr(StringTable.get(2008), getScaledWidth(observer, defaultValue)));
	}

	public int getFittedHeight(ImageObserver observer) {
		return getIntOr(StringTable.get(2006),
				getIntOr(StringTable.get(2008), getScaledHeight(observer)));
	}

	public int getDisplayWidth(ImageObserver observer, int defaultValue) {
		// An explicit property at 1999 (or 1992 for height) wins; otherwise the fixed-width or
		// height-adjust rules are applied again to the fitted value.
		return getIntOr(StringTable.get(1999),
				getFixedWidth(getFittedWidth(observer, defaultValue), defaultValue));
	}

	public int getDisplayHeight(ImageObserver observer) {
		return getIntOr(StringTable.get(1992), adjustHeight(getFittedHeight(observer)));
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		// Raw bytes are recovered lazily from an ImageStream producer and kept; images from other
		// producers leave data null.
		if ((this.data == null) && (this.image != null)) {
			ImageProducer p = this.image.getSource();
			if ((p instanceof ImageStream))
				this.data = ((ImageStream) p).getImageData();
		}
		return this.data;
	}

	public int getFrameCount() {
		return countFrames();
	}

	public int countFrames() {
		long start = System.currentTimeMillis();
		// Double-checked on the volatile frameCount and locked on the byte array, the same lock
		// decodeFrames uses, so counting and decoding never overlap; copies share the array and
		// therefore the lock.
		if ((this.frameCount == 0) && (this.data != null))
			synchronized (this.data) {
				if (this.frameCount == 0) {
					this.frameCount = countImages(this.data);
					if (debug)
						System.out
								.println(StringTable.get(1962) + this.source
										+ StringTable.get(1979) + this.frameCount
										+ StringTable.get(1985)
										+ (System.currentTimeMillis() - start)
										+ StringTable.get(1988));
				}
			}
		return this.frameCount;
	}

	public static int countImages(byte[] data) {
		// Only the first reader that claims the stream is used, and getNumImages(true) may scan
		// the whole stream; -1 is returned when no reader matches or reading fails.
		try (ImageInputStream inputStream = javax.imageio.ImageIO
					.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator readers = javax.imageio.ImageIO
					.getImageReaders(inputStream);
			if (!readers.hasNext())
				return -1;
			ImageReader reader = (ImageReader) readers.next();
			reader.setInput(inputStream);
			int numImages = reader.getNumImages(true);
			reader.dispose();
			return numImages;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void scheduleTasks() {
		// Frame decoding is queued only when the image isn't down to one frame, bytes exist, and
		// the frame-selection property at entry 1818 is present.
		if ((!this.framesLoading) && (this.frameCount != 1)
				&& (this.data != null) && (hasProperty(StringTable.get(1818)))) {
			if (debug) {
				System.out.println(StringTable.get(1920) + this.source);
			}
			this.framesLoading = true;
			taskExecutor.addTask(new DelayedRunnable(0L, new Runnable() {
				public void run() {
					ImageHolder.this.decodeFrames();
					ImageHolder.this.framesLoading = false;
				}
			}));
		}

		// Grayscale is queued when the property at entry 1906 is set, the marker at entry 1911
		// written by toGrayscale is absent, and a real image exists.
		if ((!this.grayPending) && (hasProperty(StringTable.get(1906)))
				&& (!hasProperty(StringTable.get(1911))) && (isRealImage())) {
			if (debug) {
				System.out.println(StringTable.get(1940) + this.source);
			}
			this.grayPending = true;
			taskExecutor.addTask(new DelayedRunnable(0L, new Runnable() {
				public void run() {
					ImageHolder.this.applyGray();
					ImageHolder.this.grayPending = false;
				}
			}));
		}
	}

	private final synchronized void applyGray() {
		// Both properties are checked again under the holder's lock, since they may have changed
		// between queuing and running.
		if ((hasProperty(StringTable.get(1906))) && (!hasProperty(StringTable.get(1911))))
			this.image = toGrayscale(this.image);
	}

	// Only images of one frame (or of no known count) are converted; the conversion is marked in the properties
	private final Image toGrayscale(Image image) {
		if (getFrameCount() > 1) {
			return image;
		}
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if ((width > 1) && (height > 1)) {
			// The marker is written before conversion, which keeps scheduleTasks and applyGray
			// from converting again.
			this.properties.put(StringTable.get(1911), Integer.valueOf(1));
			// The image is first drawn into a translucent compatible buffer because ColorConvertOp
			// works on a BufferedImage; filter with a null destination creates the gray result.
			BufferedImage result = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration()
					.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
			Graphics graphics = result.createGraphics();
			graphics.drawImage(image, 0, 0, null);
			graphics.dispose();
			ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorConvertOp op = new ColorConvertOp(colorSpace, null);
			return op.filter(result, null);
		}
		return image;
	}

	// Replaces a multi-frame image by the single frame selected in the properties
	private final void decodeFrames() {
		// Nothing to do once the image is down to one frame or has no bytes; the frame check is
		// repeated under the byte-array lock.
		if ((this.frameCount == 1) || (this.data == null))
			return;
		synchronized (this.data) {
			if (this.frameCount != 1)
				try (ImageInputStream inputStream = javax.imageio.ImageIO
							.createImageInputStream(new ByteArrayInputStream(
									this.data))) {
					Iterator readers = javax.imageio.ImageIO
							.getImageReaders(inputStream);
					while (readers.hasNext()) {
						ImageReader reader = (ImageReader) readers.next();
						try {
							reader.setInput(inputStream);
							// Each matching reader is tried on the same stream, and the count is
							// stored whether or not the image is replaced.
							this.frameCount = reader.getNumImages(true);
							if (this.frameCount > 1) {
								String str = getString(StringTable.get(1818));
								int index;
								// A value matching the pattern at entry 1825 is a percentage with
								// its last character dropped: 10 frames at 25 gives index 2 (2.5
								// truncated). Any other value is a frame index. The index is then
								// clamped into 0..frameCount-1.
								if (str.matches(StringTable.get(1825))) {
									int percent = Integer.parseInt(str
											.substring(0, str.length() - 1));
									index = (int) (this.frameCount * percent / 100.0F);
								} else {
									index = getIntOr(StringTable.get(1818), 0);
								}
								if (index >= this.frameCount) {
									index = this.frameCount - 1;
								} else if (index < 0) {
									index = 0;
								}

								int width = reader.getWidth(0);
								int height = reader.getHeight(0);

								int sizeWidth = reader.getWidth(index);
								int sizeHeight = reader.getHeight(index);
								// A selected frame the same size as frame 0 is read directly; a
								// frame of a different size needs the metadata checks below.
								if ((height != sizeHeight)
										|| (width != sizeWidth)) {
									FrameInfo info = readFrameInfo(reader
											.getImageMetadata(index));

									// Only when the selected frame's type equals entry 1833 are
									// frames 0 through index drawn in order, at their offsets,
									// onto a canvas the size of frame 0; other types fall back to
									// frame 0 and are logged.
									if (StringTable.get(1833).equals(info.type)) {
										BufferedImage composite = new BufferedImage(width,
												height, BufferedImage.TYPE_INT_ARGB);
										Graphics2D graphics = (Graphics2D) composite
												.getGraphics();
										for (int i = 0; i <= index; i++) {
											FrameInfo f = readFrameInfo(reader
													.getImageMetadata(i));
											// Types 1833 and 1846 are drawn the same way; any
											// other type is logged and skipped.
											if (StringTable.get(1833).equals(f.type)) {
												graphics.drawImage(
														reader.read(i), null,
														f.offsetX, f.offsetY);
											} else if (StringTable.get(1846).equals(
													f.type)) {
												graphics.drawImage(
														reader.read(i), null,
														f.offsetX, f.offsetY);
											} else {
												ClientApplet
														.debugLog(StringTable.get(1871)
																+ getSource()
																+ StringTable.get(1902)
																+ f.type);
											}
										}
										graphics.dispose();
										this.image = composite;
									} else {
										this.image = reader.read(0);
										ClientApplet.debugLog(StringTable
												.get(1871)
												+ getSource()
												+ StringTable.get(1902)
												+ info.type);
									}
								} else {
									this.image = reader.read(index);
								}
								if (this.image == null) {
									throw new NullPointerException();
								}
								// Marking one frame stops further decoding and makes scheduleTasks
								// skip this work.
								this.frameCount = 1;
							}
						} finally {
							reader.dispose();
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					// After a read error the holder is treated as single-frame, so the task is not
					// queued again.
					this.frameCount = 1;
				}
			// Grayscale runs after decoding, because toGrayscale leaves multi-frame images
			// unchanged.
			if (hasProperty(StringTable.get(1906)))
				this.image = toGrayscale(this.image);
		}
	}

	/**
	 * Reads the metadata tree in the format named by entry 1700: one kind of child node supplies
	 * the type attribute, another supplies the two offsets, parsed as integers. When those nodes
	 * are absent, the FrameInfo defaults remain.
	 */
	private final FrameInfo readFrameInfo(IIOMetadata data) {
		FrameInfo info = new FrameInfo();

		IIOMetadataNode decoded = (IIOMetadataNode) data
				.getAsTree(StringTable.get(1700));
		NodeList nodes = decoded.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			IIOMetadataNode minors = (IIOMetadataNode) nodes.item(i);
			if (minors.getNodeName().equals(StringTable.get(1728)))
				info.type = minors.getAttribute(StringTable.get(1752));
			else if (minors.getNodeName().equals(StringTable.get(1767))) {
				info.offsetX = Integer.parseInt(minors.getAttribute(StringTable
						.get(1783)));
				info.offsetY = Integer.parseInt(minors.getAttribute(StringTable
						.get(1801)));
			}
		}
		return info;
	}

	public boolean isSizeKnown() {
		return this.sizeKnown;
	}

	public void copyFrom(ImageHolder other) {
		// Takes over another holder's bytes and image and recomputes sizeKnown; frameCount,
		// properties and background stay as they were.
		this.data = other.data;
		setImage(other.image);
	}

	public static boolean toggleDebug() {
		debug = !debug;
		// Affects only holders without an image, which then draw the chosen default.
		defaultImage = debug ? ERROR_IMAGE : BLANK_IMAGE;
		return debug;
	}

	private static final class FrameInfo {
		String type;
		int offsetX;
		int offsetY;

		private FrameInfo() {
			this.type = StringTable.get(2361);
			this.offsetX = 0;
			this.offsetY = 0;
		}
	}

	private final class SizeObserver implements ImageObserver {
		private SizeObserver() {
		}

		public boolean imageUpdate(Image tocheck, int infoflags, int x,
				int y, int width, int height) {
			if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
				ImageHolder.this.sizeKnown = true;
			}
			// Returning false stops further updates once frame or full bits arrive, or on error or
			// abort.
			return (infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0;
		}
	}

	@Override
	public String toString() {
		return StringTable.get(1678)
				+ this.source
				+ StringTable.get(1686)
				+ getWidth(null)
				+ StringTable.get(1689)
				+ getHeight(null)
				+ StringTable.get(1691)
				+ this.sizeKnown
				+ StringTable.get(1643);
	}
}
