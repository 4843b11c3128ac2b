package unnamed;

/**
 * An item that sizes itself to its content once it is on a canvas.
 */
public interface ExpandableItem {
	void expand();
}
