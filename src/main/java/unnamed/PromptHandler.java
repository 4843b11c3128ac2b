/*
 * Single-method callback taking a message, UI context objects and four flags, returning a boolean.
 */
package unnamed;

import java.awt.Frame;

public interface PromptHandler {
   boolean handle(ClientApplet app, AuxPanel panel, Frame frame, GraphicsUtil view, String message, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption);
}
