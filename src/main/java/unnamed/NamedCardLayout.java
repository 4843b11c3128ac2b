package unnamed;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

/**
 * A CardLayout that knows the name of the card it shows.
 */
public class NamedCardLayout extends CardLayout {

	private String currentName;

	public void addLayoutComponent(Component comp, Object constraints) {
		super.addLayoutComponent(comp, constraints);
		// the first card added is the one shown
		if (currentName == null && constraints instanceof String) {
			currentName = (String) constraints;
		}
	}

	public void show(Container parent, String name) {
		super.show(parent, name);
		currentName = name;
	}

	/**
	 * @return the name of the card shown, or null if there is none
	 */
	public String getCurrentName() {
		return currentName;
	}
}
