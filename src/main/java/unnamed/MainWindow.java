package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.JFrame;

public class MainWindow
{
    private final AppContext context;
    private DocumentCanvas panel;

    public MainWindow(final AppContext context, final Hashtable hashtable) {
        this.context = context;
        final JFrame frame = new JFrame(StringTable.get(21752));
        hashtable.put(StringTable.get(21764), frame);
        hashtable.put(StringTable.get(21776), ClientApplet.getNanoTime());
        (this.panel = new DocumentCanvas(context, 1008, 691, 50)).setCanvasSize(1008, 691);
        this.panel.setBackground(Color.black);
        this.addButtons(this.panel);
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
        this.addButton(0, 504, 345, StringTable.get(21650));
        this.addButton(1, 504, 285, StringTable.get(21669));
        this.addButton(2, 504, 360, StringTable.get(21690));
        this.addButton(3, 504, 435, StringTable.get(21716));
        this.addLabel(4, 504, 400, StringTable.get(21736));
    }

    private final void addLabel(final int id, final int x, final int y, final String text) {
        final TextLabel widget = new TextLabel(null, id, text, null, 12, 1, Color.white, Color.black, 0, 0);
        widget.applyBounds(new ItemBounds(x, y));
        this.panel.addItem(widget);
    }

    private final void addButton(final int id, final int x, final int y, final String name) {
        final Button2 widget = new Button2(id, name, this.lookupImage(name), null, null, null);
        widget.applyBounds(new ItemBounds(x, y));
        this.panel.addItem(widget);
    }

    private final ImageHolder lookupImage(final String name) {
        return this.context.getImage(StringTable.get(21625) + name);
    }

    public void setProgress(final long progress) {
        this.panel.setProgress(progress);
    }
}
