package unnamed;

import java.awt.Choice;

/**
 * The drop-down list of rooms and entries in a chat window, and the
 * server-defined drop-down of a form window; a form copies it as its own kind.
 */
public class ItemChoice extends Choice {
}
