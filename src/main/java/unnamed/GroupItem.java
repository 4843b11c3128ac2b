package unnamed;

/**
 * An item that comes with a second item, made once it is on a canvas.
 */
public interface GroupItem {
	/**
	 * @return the item that goes with this one, for the caller to add
	 */
	CanvasItem createChild(DocumentCanvas canvas);
}
