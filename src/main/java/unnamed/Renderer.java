package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Paints a skin (a tiled border style) into a component, such as the strips
 * of a rounded frame built by {@link ShapeBuilder}.
 */
public interface Renderer
{
	/**
	 * @param bounds the bounds of the component painted into, in its parent
	 */
	void drawImage(Graphics g, Rectangle bounds, ImageObserver observer);

}
