package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A timed effect painted over a view, such as the user list ({@link Channel#putOverlay}).
 * Every frame the view calls {@link #draw} before its content and {@link #update} after it;
 * the images drawn are put into the given table, which the view keeps loaded.
 */
public interface Overlay
{
	/** The background pass, drawn before the view's content. */
	void draw(Graphics g, int width, int height, ImageObserver observer, Hashtable drawnImages);

	/**
	 * The foreground pass, drawn after the view's content.
	 *
	 * @param x the view's horizontal scroll
	 * @param y the view's vertical scroll
	 * @return true when the effect has finished and is to be removed
	 */
	boolean update(Graphics g, int x, int y, int width, int height, ImageObserver observer, Hashtable drawnImages);

	/** @return true while the effect wants more frames */
	boolean needsRepaint();

	/** @return a name for the debug log */
	String getName();
}
