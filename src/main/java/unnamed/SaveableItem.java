package unnamed;

/**
 * An item that shows whether it was changed since it was last saved.
 */
public interface SaveableItem {
	/**
	 * Notes that the item's current value has been saved.
	 */
	void markClean();
}
