package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

public class WindowManager implements ActionHandler, WindowListener
{
    private final Hashtable windows;
    private AppContext context;
    private DataRecord config;

    public WindowManager() {
        this.windows = new Hashtable();
    }

    public void start(final AppContext context, final DataRecord config) {
        this.context = context;
        this.config = config;
    }

    public void show() {
    }

    public String getTitle() {
        return StringTable.get(21543);
    }

    public boolean open(final DataRecord dataRecord) {
        if (!dataRecord.isNamed(this.getTitle())) {
            return false;
        }
        final String key = dataRecord.getString(StringTable.get(3246));
        final String text = dataRecord.getString(StringTable.get(8085));
        final FontSpec firstSpec = this.readFontSpec(dataRecord, StringTable.get(21486));
        final FontSpec secondSpec = this.readFontSpec(dataRecord, StringTable.get(21501));
        final FontSpec thirdSpec = this.readFontSpec(dataRecord, StringTable.get(21521));
        PopupWindow window;
        if (this.windows.containsKey(key)) {
            window = (PopupWindow)this.windows.get(key);
        }
        else {
            window = new PopupWindow(key, this.context);
            window.addWindowListener(this);
            window.addActionListener(this);
            this.windows.put(key, window);
        }
        window.showContent(text, firstSpec, secondSpec, thirdSpec);
        window.setVisible(true);
        return true;
    }

    private final FontSpec readFontSpec(final DataRecord dataRecord, final String key) {
        final DataRecord record = dataRecord.getRecord(key);
        if (record == null) {
            return null;
        }
        return FontSpec.fromRecord(record.getRecord(StringTable.get(3334)));
    }

    /** The popup's button was pressed: tell the server (its first and only choice). */
    public void actionPerformed(final ActionEvent actionEvent) {
        final Object window = ClientApplet.findRootContainer((java.awt.Component)actionEvent.getSource());
        if (window instanceof PopupWindow) {
            this.sendMessage(0, ((PopupWindow)window).getKey(), 0, 0);
        }
    }

    public void windowActivated(final WindowEvent windowEvent) {
    }

    public void windowClosed(final WindowEvent windowEvent) {
        if (!(windowEvent.getSource() instanceof PopupWindow)) {
            return;
        }
        final String key = ((PopupWindow)windowEvent.getSource()).getKey();
        this.windows.remove(key);
    }

    public void windowClosing(final WindowEvent windowEvent) {
    }

    public void windowDeactivated(final WindowEvent windowEvent) {
    }

    public void windowDeiconified(final WindowEvent windowEvent) {
    }

    public void windowIconified(final WindowEvent windowEvent) {
    }

    public void windowOpened(final WindowEvent windowEvent) {
    }

    public void sendMessage(final int code, final String key, final int first, final int second) {
        final DataRecord record = this.config.subtypeNamed(StringTable.get(21459));
        record.putString(StringTable.get(3246), key);
        record.putInt(StringTable.get(7103), code);
        record.putShort(StringTable.get(3655), (short)second);
        record.putShort(StringTable.get(21475), (short)first);
        ((ClientApplet)this.context).postRecord(record);
    }
}
