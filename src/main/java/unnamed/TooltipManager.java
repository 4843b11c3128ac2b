package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Shows the tooltips of the rows of a user list ({@link Channel}): a small box
 * with the text, placed under the row in the window that lays the list out
 * ({@link LayoutTarget}). The applet holds one, as {@code changeWatcher}.
 */
public class TooltipManager
{
	/** The tooltips shown, by key. */
	private final Hashtable shown = new Hashtable();

	/**
	 * Shows a tooltip, replacing any shown under the same key.
	 *
	 * @param text the text shown
	 * @param key names the tooltip for {@link #removeTooltip}
	 * @param anchor the component the tooltip belongs to; its font is used
	 * @param owner lays out the window the tooltip is added to
	 * @param bounds the bounds of the row in the owner's container
	 * @param style the skin of the box, a {@link ResourceManager} style path
	 */
	public synchronized void showTooltip(String text, String key, Component anchor, LayoutTarget owner, Rectangle bounds, String style)
	{
		removeTooltip(key);
		Tip tip = new Tip(text, owner, ResourceManager.getInstance(style), anchor.getFont());
		Dimension size = tip.getPreferredSize();
		Dimension space = owner.getContainer().getSize();
		int x = Math.max(0, Math.min(bounds.x + 10, space.width - size.width));
		int y = bounds.y + bounds.height;

		// above the row when there is no room below it
		if (y + size.height > space.height)
		{
			y = Math.max(0, bounds.y - size.height);
		}

		tip.setBounds(x, y, size.width, size.height);
		shown.put(key, tip);
		owner.addComponents(new Component[] {tip});
		tip.repaint();
	}

	public synchronized void removeTooltip(String key)
	{
		Tip tip = (Tip)shown.remove(key);

		if (tip != null)
		{
			Container parent = tip.getParent();
			tip.owner.removeComponents(new Component[] {tip});

			if (parent != null)
			{
				parent.repaint(tip.getX(), tip.getY(), tip.getWidth(), tip.getHeight());
			}
		}
	}

	/** The tooltip box. */
	private static class Tip extends Component
	{
		final String text;
		final LayoutTarget owner;
		final ResourceManager skin;

		Tip(String text, LayoutTarget owner, ResourceManager skin, Font font)
		{
			this.text = text;
			this.owner = owner;
			this.skin = skin;
			setFont(font != null ? font : new Font("Dialog", Font.PLAIN, 12));
		}

		@Override
		public Dimension getPreferredSize()
		{
			FontMetrics metrics = getFontMetrics(getFont());
			return new Dimension(metrics.stringWidth(text) + 10, metrics.getHeight() + 6);
		}

		@Override
		public void paint(Graphics g)
		{
			int width = getWidth();
			int height = getHeight();
			g.setColor(new Color(255, 255, 225));
			g.fillRect(0, 0, width, height);
			g.setColor(Color.gray);
			g.drawRect(0, 0, width - 1, height - 1);
			skin.paint(g, 0, 0, width, height, this, this);
			FontMetrics metrics = g.getFontMetrics(getFont());
			g.setFont(getFont());
			g.setColor(Color.black);
			g.drawString(text, 5, 3 + metrics.getAscent());
		}
	}
}
