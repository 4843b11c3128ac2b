package unnamed;

/**
 * Contract for a component that can open and close popup windows.
 */
public interface PopupHost
{
    /**
     * Opens a popup described by the given bundle.
     *
     * @param bundle  parameter bundle describing the popup
     * @param offset  the offset
     */
    public void open(DataRecord bundle, int offset);
    /**
     * Creates a popup window from the given settings.
     */
    public java.awt.Window create(String json, int i, String width, boolean flag, String height,
                              int func, boolean visible);
    /**
     * Dismisses the popup currently shown by this host.
     */
    public void dismiss();
    /**
     * Resets this host.
     */
    public void reset();
}
