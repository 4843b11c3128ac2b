package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * The layout of a container that holds one content component and, above it,
 * transient components (popups, tooltips) added at the front (index 0, see
 * {@link ViewManager#addAllAt}). The content (the last component) fills the
 * container; each component above it keeps the bounds its owner gave it, and
 * is only moved back inside the container, kept a margin away from its edges
 * where it fits.
 */
public class PaddedLayout implements LayoutManager {

	private final int minSize;
	private final int hMargin;
	private final int vMargin;

	public PaddedLayout() {
		this(0, 0, 0);
	}

	/**
	 * @param minSize the least width and height of the container
	 * @param hMargin the least gap between a component above the content and the left or right edge
	 * @param vMargin the least gap between a component above the content and the top or bottom edge
	 */
	public PaddedLayout(int minSize, int hMargin, int vMargin) {
		this.minSize = minSize;
		this.hMargin = hMargin;
		this.vMargin = vMargin;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		int n = parent.getComponentCount();
		return withInsets(parent, n == 0 ? new Dimension() : parent.getComponent(n - 1).getPreferredSize());
	}

	public Dimension minimumLayoutSize(Container parent) {
		int n = parent.getComponentCount();
		return withInsets(parent, n == 0 ? new Dimension() : parent.getComponent(n - 1).getMinimumSize());
	}

	private final Dimension withInsets(Container parent, Dimension d) {
		Insets in = parent.getInsets();
		return new Dimension(Math.max(minSize, d.width + in.left + in.right), Math.max(minSize, d.height + in.top + in.bottom));
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension size = parent.getSize();
		int left = in.left;
		int top = in.top;
		int width = size.width - in.left - in.right;
		int height = size.height - in.top - in.bottom;
		int n = parent.getComponentCount();
		if (n == 0) {
			return;
		}
		parent.getComponent(n - 1).setBounds(left, top, width, height);
		for (int i = 0; i < n - 1; i++) {
			Component c = parent.getComponent(i);
			Dimension d = c.getSize();
			if (d.width <= 0 || d.height <= 0) {
				d = c.getPreferredSize();
			}
			int x = fit(c.getX(), d.width, left, width, hMargin);
			int y = fit(c.getY(), d.height, top, height, vMargin);
			c.setBounds(x, y, d.width, d.height);
		}
	}

	/**
	 * @return the position moved so that length fits between start and
	 *         start + space, margin away from both ends where it can
	 */
	private static int fit(int pos, int length, int start, int space, int margin) {
		int margin2 = Math.max(0, Math.min(margin, (space - length) / 2));
		pos = Math.min(pos, start + space - margin2 - length);
		return Math.max(pos, start + margin2);
	}
}
