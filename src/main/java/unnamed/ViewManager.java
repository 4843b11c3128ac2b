package unnamed;

import java.awt.Component;
import java.awt.Container;

/**
 * Puts transient components (popups, tooltips) into a container above its
 * content, and takes them out again.
 */
public class ViewManager {

	/**
	 * Adds the components, in their order, from the given index of the
	 * container on; index 0 lies above all the others.
	 */
	public static void addAllAt(Container container, Component[] components, int index) {
		for (int i = 0; i < components.length; i++) {
			container.add(components[i], index + i);
		}
		container.validate();
		for (int i = 0; i < components.length; i++) {
			components[i].repaint();
		}
	}

	/**
	 * Removes those of the components that are in the container.
	 */
	public static void removeAll(Container container, Component[] components) {
		for (int i = 0; i < components.length; i++) {
			if (components[i].getParent() == container) {
				Component c = components[i];
				container.remove(c);
				container.repaint(c.getX(), c.getY(), c.getWidth(), c.getHeight());
			}
		}
	}
}
