package unnamed;

/**
 * The host window handed to modules and games: a room window
 * ({@link ChatWindow}).
 * <p>
 * A {@code GameView} lets them send lines, edit the input, and reach the
 * window's view, user list, detail panel and loaded modules.
 * </p>
 *
 * @see GameBase
 */
public interface GameView
{
    /**
     * Runs a line as if typed: local commands first, else sent to the room.
     *
     * @param input        the line
     * @param isCommand    whether the line goes into the input history
     * @param addToHistory whether the line is programmatic (skips the flood check)
     * @return true if the line was taken
     */
	boolean submitCommand(String input, boolean isCommand, boolean addToHistory);
    /**
     * Sends a line to the room, with no local command handling.
     *
     * @param input        the line
     * @param isCommand    whether the line goes into the input history
     * @param addToHistory whether the line is programmatic (skips the flood check)
     * @return true if the line was taken
     */
    public boolean submitInputAlt(String input, boolean isCommand, boolean addToHistory);

    /** Disposes of the game view and releases any resources. */
    public void dispose();

    /**
     * Returns the message view of the window.
     *
     * @return The GraphicsUtil view
     */
    public GraphicsUtil getMainView();

    /**
     * Sets the input line of the window.
     *
     * @param area The input component to set
     */
    public void setInputField(TextHolder area);

    /**
     * Returns the user list of the window.
     *
     * @return The Channel list
     */
    public Channel getPrimaryPanel();

    /**
     * Sets the command formatter of the window.
     *
     * @param sink The TextFormatter2 to set
     */
    public void setCommandSink(TextFormatter2 sink);

    /**
     * Sets the filter applied to outgoing lines.
     *
     * @param formatter The TextFormatter to set
     */
    public void setFilter(TextFormatter formatter);

    /**
     * Returns the application context (images, sounds, config).
     *
     * @return The AppContext instance
     */
    public AppContext getAppContext();

    /**
     * Inserts text into the input line.
     *
     * @param text          The text to insert
     * @param saveIfChanged Whether the current input goes to the history first
     * @param allowMulti    Whether line breaks are kept
     * @param replace       Whether the input is replaced
     */
    public void insertIntoInput(String text, boolean saveIfChanged, boolean allowMulti, boolean replace);

    /**
     * Returns the session (room) name of the window.
     *
     * @return The session id
     */
    public String getSessionId();

    /**
     * Returns the modules loaded into the window.
     *
     * @return An array of Module instances
     */
    public Module[] getModules();

    /**
     * Returns the detail panel of the window, or null.
     *
     * @return The DetailPanel instance
     */
    public DetailPanel getDetailPanel();
}
