package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The start window of the client run outside a browser (see {@link #main}):
 * "start" logs in and joins the room, "quit" (or closing the window)
 * leaves. The hashtable holds the applet's parameters; the window is put in
 * it as "frame" and its start time as "started".
 */
public class MainWindow implements ActionListener
{
    private final AppContext context;
    private DocumentCanvas panel;
    private final JFrame frame;
    private boolean started;

    public MainWindow(final AppContext context, final Hashtable hashtable) {
        this.context = context;
        final JFrame frame = this.frame = new JFrame(StringTable.get(21752));
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                actionPerformed(new ActionEvent(frame, 0, "quit"));
            }
        });
        hashtable.put(StringTable.get(21764), frame);
        hashtable.put(StringTable.get(21776), ClientApplet.getNanoTime());
        (this.panel = new DocumentCanvas(context, 1008, 691, 50)).setCanvasSize(1008, 691);
        this.panel.setBackground(Color.black);
        this.addButtons(this.panel);
        this.panel.addActionListener(this);
        layoutFrame(frame, this.panel, 1008, 691, true);
    }

    public static void layoutFrame(final JFrame frame, final DocumentCanvas canvas, int width, int height, final boolean pack) {
        canvas.setSize(new Dimension(width, height));
        canvas.setPreferredSize(new Dimension(width, height));
        canvas.setMinimumSize(new Dimension(width, height));
        canvas.setMaximumSize(new Dimension(width, height));
        final Container contentPane = frame.getContentPane();
        contentPane.setBackground(Color.BLACK);
        contentPane.add(canvas);
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final boolean tooSmall = screenSize.width < width || screenSize.height < height;
        frame.setResizable(tooSmall);
        canvas.setScalable(tooSmall);
        canvas.setAutoScale(tooSmall);
        if (pack) {
            frame.pack();
        }
        frame.setVisible(true);
        // Shrink to the screen while keeping the aspect ratio.
        if (screenSize.width < width) {
            height = height * screenSize.width / width;
            width = screenSize.width;
        }
        if (screenSize.height < height) {
            width = width * screenSize.height / height;
            height = screenSize.height;
        }
        final Insets insets = frame.getInsets();
        final Dimension maximumSize = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        frame.setSize(maximumSize);
        frame.setMaximumSize(maximumSize);
        if (tooSmall && pack) {
            frame.addComponentListener(new WindowResizeListener(frame, canvas));
        }
    }

    private final void addButtons(final DocumentCanvas canvas) {
        this.addButton(0, 504, 345, StringTable.get(21650), "start");
        this.addButton(1, 504, 285, StringTable.get(21669), null);
        this.addButton(2, 504, 360, StringTable.get(21690), null);
        this.addButton(3, 504, 435, StringTable.get(21716), "quit");
        this.addLabel(4, 504, 400, StringTable.get(21736));
    }

    private final void addLabel(final int id, final int x, final int y, final String text) {
        final TextLabel widget = new TextLabel(null, id, text, null, 12, 1, Color.white, Color.black, 0, 0);
        widget.applyBounds(new ItemBounds(x, y));
        this.panel.addItem(widget);
    }

    private final void addButton(final int id, final int x, final int y, final String name, final String command) {
        final ImageButtonItem widget = new ImageButtonItem(id, name, this.lookupImage(name), null, null, command);
        widget.applyBounds(new ItemBounds(x, y));
        this.panel.addItem(widget);
    }

    private final ImageHolder lookupImage(final String name) {
        return this.context.getImage(StringTable.get(21625) + name);
    }

    public void setProgress(final long progress) {
        this.panel.setProgress(progress);
    }

    public void actionPerformed(final ActionEvent e) {
        final Applet applet = (Applet) this.context;
        if ("start".equals(e.getActionCommand()) && !this.started) {
            this.started = true;
            applet.init();
            applet.start();
        }
        else if ("quit".equals(e.getActionCommand())) {
            if (this.started) {
                applet.stop();
                applet.destroy();
            }
            this.frame.dispose();
        }
    }

    /**
     * Runs the client outside a browser, with the images of web/:
     * <code>java -cp target/classes unnamed.MainWindow [host [port [name [room]]]]</code>
     */
    public static void main(final String[] args) {
        final String[] defaults = { "127.0.0.1", "5555", "guest", "lobby" };
        final String[] keys = { "host", "port", "nick", "channel" };
        final Hashtable parameters = new Hashtable();
        for (int i = 0; i < keys.length; i++) {
            parameters.put(keys[i], args.length > i ? args[i] : defaults[i]);
        }
        final Start applet = new Start();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return getCodeBase(); }
            public URL getCodeBase() {
                try {
                    return new File("web/").toURI().toURL();
                }
                catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
            public String getParameter(final String name) {
                final Object value = parameters.get(name);
                return value instanceof String ? (String) value : null;
            }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(final int width, final int height) {}
        });
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainWindow(applet, parameters);
            }
        });
    }
}
