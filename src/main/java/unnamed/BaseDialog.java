package unnamed;

import java.awt.Frame;

/**
 * Minimal {@link java.awt.Frame} subclass that registers itself with
 * the application on construction.
 */
public class BaseDialog extends Frame
{
    /**
     * Creates a frame with the given title and registers
     * it with the application.
     *
     * @param title the frame title
     */
    public BaseDialog(String title)
    {
        super(title);
        ClientApplet.notifyFrame(this);
    }

    /**
     * Creates an untitled frame and registers it with the
     * application.
     */
    public BaseDialog()
    {
        ClientApplet.notifyFrame(this);
    }
}
