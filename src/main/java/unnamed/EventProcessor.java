/*
 * Declares one callback that receives an AWT event to handle.
 */
package unnamed;

import java.awt.AWTEvent;

public interface EventProcessor {
	
	public void processEvent(final AWTEvent event);
}
