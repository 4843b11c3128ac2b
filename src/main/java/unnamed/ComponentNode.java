package unnamed;

import java.awt.Component;
import java.awt.Point;

/**
 * A layout target that places components in its own coordinates (not those
 * of its container on screen), so it tells where a component is.
 */
public interface ComponentNode extends LayoutTarget {
	/**
	 * @return the centre of the given component, in this node's coordinates
	 */
	Point centerOf(Component component);
}
