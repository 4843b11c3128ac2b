/*
 * Module that places a text canvas in a ChatWindow host and later shows text from incoming records
 * meant for this view's session. load builds the canvas, rebuilds the host layout, shows the frame
 * and registers ignored names, so it must run before attach or start, which use the stored canvas,
 * host and session id. The host must be a ChatWindow or the casts throw.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.util.Hashtable;

public class ViewPanel implements Module {
    private String viewName;
    private GraphicsUtil canvas;
    private String sessionId;
    private GameView host;
    
    public String getName() {
        return this.viewName;
    }
    
    public boolean load(final String name, final AppContext appContext, final GameView host, final DataRecord dataRecord, final Hashtable hashtable) {
        this.host = host;
        this.sessionId = host.getSessionId();
        this.viewName = name;
        this.canvas = this.createCanvas(appContext, hashtable, host);
        ((ChatWindow)host).getBodyPanel().add(this.canvas, StringTable.get(7443));
        Panel panel = ((ChatWindow)host).getToolbar();
        // The toolbar is detached from whatever container holds it before the host layout is
        // rebuilt as a BorderLayout.
        if (panel.getParent() != null) {
            panel.getParent().remove(panel);
        }
        ((ChatWindow)host).setLayout(new BorderLayout());
        ((ChatWindow)host).add(((ChatWindow)host).getBodyPanel(), StringTable.get(7449));
        ((ChatWindow)host).getBodyPanel().add(((ChatWindow)host).getRootPanel(), StringTable.get(7449));
        ((ChatWindow)host).setVisible(true);
        ClientApplet.showFrame((ChatWindow)host);
        if (hashtable.containsKey(StringTable.get(67569))) {
            // The ignore parameter is a semicolon-separated list, and each entry is passed to
            // addIgnored.
            String[] splitString = ClientApplet.splitString(hashtable.get(StringTable.get(67569)).toString(), ';');
            for (int i = 0; i < splitString.length; ++i) {
                ((ChatWindow)host).addIgnored(splitString[i]);
            }
        }
        return true;
    }
    
    private final GraphicsUtil createCanvas(final AppContext appContext, final Hashtable hashtable, final GameView host) {
        // Width and height default to 300 and 200 when their keys are absent.
        final int width = this.readInt(hashtable, StringTable.get(6001), 300);
        final int height = this.readInt(hashtable, StringTable.get(29467), 200);
        GraphicsUtil graphicsUtil;
        // A second load reuses the existing canvas instead of creating a new one.
        if (this.canvas == null) {
            graphicsUtil = new GraphicsUtil((ClientApplet)appContext, 10000, 10000, false, false, false, null, null, null, true);
        }
        else {
            graphicsUtil = this.canvas;
        }
        if (hashtable.containsKey(StringTable.get(2537))) {
            // The colour value is wrapped in fixed text before parsing, then used both as
            // background and as drawing colour.
            final Color color = GraphicsUtil.parseColor(StringTable.get(2119) + hashtable.get(StringTable.get(2537)) + StringTable.get(2121));
            graphicsUtil.setBackground(color);
            graphicsUtil.applyColor(color);
        }
        graphicsUtil.setOwnerFrame((ChatWindow)host);
        graphicsUtil.setSize(width, height);
        graphicsUtil.setPreferredSize(new Dimension(width, height));
        graphicsUtil.setDoubleBuffered(false);
        graphicsUtil.layoutAll();
        return graphicsUtil;
    }
    
    private final int readInt(final Hashtable hashtable, final String key, final int fallback) {
        if (hashtable.containsKey(key)) {
            // Surrounding whitespace is trimmed; a non-numeric value throws NumberFormatException.
            return Integer.parseInt(hashtable.get(key).toString().trim());
        }
        return fallback;
    }
    
    public void start() {
        ((ChatWindow)this.host).getBodyPanel().remove(this.canvas);
    }
    
    public synchronized void attach(final DataRecord dataRecord) {
        // Ignores records with another name or whose session field differs from the id captured in
        // load.
        if (!dataRecord.isNamed(StringTable.get(67539)) || !this.sessionId.equals(dataRecord.getString(StringTable.get(1395)))) {
            return;
        }
        // Synchronized so that two records cannot interleave the reset, clear, append and repaint
        // steps.
        this.canvas.reset();
        this.canvas.clear();
        this.canvas.appendText(dataRecord.getString(StringTable.get(1490)), true, true);
        this.canvas.repaint();
    }
    
    public boolean isReady() {
        return true;
    }
}
