package unnamed;

import java.beans.PropertyChangeSupport;

/**
 * A canvas item that tells listeners about changes of its properties, such as
 * its height.
 */
public abstract class PropertyItem extends CanvasItem {

	protected final PropertyChangeSupport changes = new PropertyChangeSupport(
			this);

	protected PropertyItem(int z, String name, int width, int height) {
		super(z, name, width, height);
	}

	public PropertyChangeSupport getChangeSupport() {
		return changes;
	}
}
