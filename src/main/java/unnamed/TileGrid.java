package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.BitSet;

/**
 * The shape of an image as a grid of cells, one per pixel in row-major
 * order; a cell is set where the pixel is not fully transparent. Empty
 * until the image has loaded.
 */
public class TileGrid implements ImageObserver {
	private int columns;
	private int rows;
	private volatile BitSet cells;

	public TileGrid(Image image) {
		build(image, this);
	}

	private final void build(Image image, ImageObserver observer) {
		int width = image.getWidth(observer);
		int height = image.getHeight(observer);
		if (width <= 0 || height <= 0)
			return;
		BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = buffer.getGraphics();
		boolean loaded = graphics.drawImage(image, 0, 0, observer);
		graphics.dispose();
		if (!loaded)
			return;
		BitSet set = new BitSet(width * height);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if ((buffer.getRGB(x, y) >>> 24) != 0)
					set.set(y * width + x);
		this.columns = width;
		this.rows = height;
		this.cells = set;
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		if ((infoflags & (ERROR | ABORT)) != 0)
			return false;
		if ((infoflags & (FRAMEBITS | ALLBITS)) == 0)
			return true;
		build(img, null);
		return false;
	}

	public int getColumns() {
		return this.columns;
	}

	public int getRows() {
		return this.rows;
	}

	public int size() {
		return this.cells == null ? 0 : this.columns * this.rows;
	}

	public boolean isSet(int index) {
		return this.cells != null && this.cells.get(index);
	}
}
