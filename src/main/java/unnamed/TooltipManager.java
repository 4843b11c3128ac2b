package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Shows the tooltips of the rows of a user list ({@link Channel}) and of
 * buttons: the text in a skinned rounded frame ({@link ShapeBuilder}), placed
 * under the row in the window that lays the list out ({@link LayoutTarget}).
 * The applet holds one, as {@code tooltips}.
 */
public class TooltipManager
{
	/** The arc of the frame's corners */
	private static final int ARC = 6;

	/** The components of the tooltips shown, by key. */
	private final Hashtable shown = new Hashtable();

	/** The windows the tooltips are shown in, by key. */
	private final Hashtable owners = new Hashtable();

	/**
	 * Shows a tooltip, replacing any shown under the same key.
	 *
	 * @param text the text shown
	 * @param key names the tooltip for {@link #removeTooltip}
	 * @param anchor the component the tooltip belongs to
	 * @param owner lays out the window the tooltip is added to
	 * @param bounds the bounds of the row in the owner's container
	 * @param style the skin of the frame, a {@link ResourceManager} style path
	 */
	public synchronized void showTooltip(String text, String key, Component anchor, LayoutTarget owner, Rectangle bounds, String style)
	{
		removeTooltip(key);
		GraphicsUtil view = new GraphicsUtil(null, 1, 1, true, true, true, null, null, null, true);
		view.appendText(text, false, false);
		Dimension size = view.getRequiredSize();
		size.width += 2 * ARC;
		size.height += 2 * ARC;
		Container container = owner.getContainer();
		Dimension space = container.getSize();
		int x = Math.max(0, Math.min(bounds.x + 10, space.width - size.width));
		int y = bounds.y + bounds.height;

		// above the row when there is no room below it
		if (y + size.height > space.height)
		{
			y = Math.max(0, bounds.y - size.height);
		}

		Component[] frame = ShapeBuilder.buildFrame(style, view, new Rectangle(x, y, size.width, size.height), ARC);
		shown.put(key, frame);
		owners.put(key, owner);
		owner.addComponents(frame);
		SwingUtilities.getRoot(container).validate();
	}

	public synchronized void removeTooltip(String key)
	{
		Component[] frame = (Component[])shown.remove(key);

		if (frame != null)
		{
			Container parent = frame[0].getParent();
			((LayoutTarget)owners.remove(key)).removeComponents(frame);

			if (parent != null)
			{
				SwingUtilities.getRoot(parent).validate();
			}
		}
	}
}
