package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Interface for a system which receives layout and dispatches it to its parts
 */
public interface LayoutTarget
{
	/**
	 * Add the given group of components to the layout space.
	 * @param add
	 */
	void addComponents(Component[] add);
	
	/**
	 * Remove all of the given components from the target
	 * @param remove
	 */
	void removeComponents(Component[] remove);
	
	/**
	 * Get the space needed for this layout strategy
	 * @return
	 */
	Dimension getContentSize();
	
	/**
	 * Get the container that is housing all the components managed by this layout strategy
	 * @return
	 */
	Container getContainer();
	
	/**
	 * @return the room window this target belongs to, or null for none
	 */
	AuxPanel getRoom();
}
