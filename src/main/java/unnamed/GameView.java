package unnamed;

/**
 * Interface representing a game window/view.
 * <p>
 * A {@code GameView} provides methods for managing the game's state
 * and accessing components such as the canvas, plugins, and colors.
 * </p>
 *
 * @see GameBase
 */
public interface GameView
{
    /**
     * Checks if the game matches the specified name.
     *
     * @param name    The name to compare with the game's name
     * @param exact   Whether the match should be exact (true) or partial (false)
     * @param ignoreCase Whether to ignore case differences in the comparison
     * @return true if the game matches the name, false otherwise
     */
	boolean matches(String name, boolean exact, boolean ignoreCase);
    /**
     * Checks whether the view contains an entry of the given type.
     *
     * @param type       the type to look for
     * @param exact      first flag
     * @param ignoreCase second flag
     * @return true if such an entry exists, false otherwise
     */
    public boolean contains(String type, boolean exact, boolean ignoreCase);

    /** Disposes of the game view and releases any resources. */
    public void dispose();

    /**
     * Returns the color utility of the game.
     *
     * @return The ColorUtil instance for the game
     */
    public ColorUtil getColors();

    /**
     * Sets the editor component for the game view.
     *
     * @param editable The editor component to set
     */
    public void setEditor(Editable editable);

    /**
     * Returns the channel information for the game.
     *
     * @return The Channel object associated with the game
     */
    public Channel getChannel();

    /**
     * Sets the current scene layer for the game view.
     *
     * @param mapScreen The SceneLayer to set
     */
    public void setScene(SceneLayer mapScreen);

    /**
     * Sets the input handler for the game view.
     *
     * @param inputHandler The InputHandler to set
     */
    public void setInputHandler(InputHandler inputHandler);

    /**
     * Returns the event handler for the game.
     *
     * @return The EventHandler2 instance
     */
    public EventHandler2 getEventHandler();

    /**
     * Sets various flags for the game view.
     *
     * @param flags   The flags to set (as a string)
     * @param enable  Whether to enable the flags
     * @param active  Whether the flags are active
     * @param dirty   Whether the flags are dirty
     */
    public void setFlags(String flags, boolean enable, boolean active, boolean dirty);

    /**
     * Returns the title of the game view.
     *
     * @return The title string
     */
    public String getTitle();

    /**
     * Returns an array of plugins associated with the game.
     *
     * @return An array of Plugin instances
     */
    public Plugin[] getPlugins();

    /**
     * Returns the canvas component for the game view.
     *
     * @return The Canvas instance
     */
    public Canvas getCanvas();
}
