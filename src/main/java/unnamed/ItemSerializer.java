package unnamed;

/**
 * Gives the text form of the value of a document's item, for saving.
 */
public class ItemSerializer {

	/**
	 * @return the item's value as text, or null for an item without a value
	 */
	public static String serialize(CanvasItem item) {
		if (item instanceof ScrollHost
				&& ((ScrollHost) item).getContent() instanceof ITextHolder) {
			return ((ITextHolder) ((ScrollHost) item).getContent()).getText();
		}
		if (item instanceof ValueItem) {
			return String.valueOf(((ValueItem) item).getValue());
		}
		if (item instanceof ChildItem) {
			return ((ChildItem) item).getValueText();
		}
		return null;
	}
}
