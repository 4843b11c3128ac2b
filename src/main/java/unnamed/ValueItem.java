package unnamed;

/**
 * An item that holds a value the user can change.
 */
public interface ValueItem {
	Object getValue();

	void setValue(Object value);
}
