package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows a box drawn in a tiled border style.
 */
public class ImageItem extends CanvasItem {

	private final ResourceManager style;

	public ImageItem(int z, String name, int width, int height,
			ResourceManager style) {
		super(z, name, width, height);
		this.style = style;
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		style.paint(g, -width / 2, -height / 2, width, height, observer, canvas);
	}
}
