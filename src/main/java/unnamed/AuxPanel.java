package unnamed;

import java.awt.Color;
import java.awt.Font;

/**
 * The room window seen from the windows that depend on it (a private
 * conversation window, the command handlers): its look, its chat view, and
 * the way a line is sent through it.
 */
public interface AuxPanel
{
	/**
	 * @return the font the window uses for itself
	 */
	Font getTitleFont();

	/**
	 * @return true once the window has been closed
	 */
	boolean isDisposed();

	Color getTextColor();

	Color getPanelColor();

	/**
	 * @return the view that shows the conversation
	 */
	GraphicsUtil getMainView();

	/**
	 * Check a line (length, flood guard, local toggles) and send it to the server.
	 *
	 * @param text the line
	 * @param isCommand true to keep the line in the input history
	 * @param force true for a line not typed by the user: no flood check
	 * @return false if the line was refused
	 */
	boolean processInput(String text, boolean isCommand, boolean force);
}
