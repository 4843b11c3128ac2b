/*
 * Declares one method that returns an object's event key.
 */
package unnamed;

public interface ValueSource {

	public Object getEventKey();
	
}
