package unnamed;

import java.util.Set;

public interface ResourceProvider {
	
	/**
	 * Adds all the image resources defined by this component to a set of resources.
	 * 
	 * @param resourceSet The resources to add to.
	 */
	public void collectResources(final Set resourceSet);
}
