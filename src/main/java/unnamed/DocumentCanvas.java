package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A component that shows {@link CanvasItem}s drawn in z order over a
 * background, moves them through their transitions on a frame timer, and
 * sends the commands of the items clicked to its action listeners. Its
 * content has a base size; when scalable it is drawn scaled to the
 * component's size. It is a text component so that the clipboard shortcuts
 * can reach the text of its focused item (see {@link ClipboardHelper}).
 */
public class DocumentCanvas extends JTextComponent {

	private static final long serialVersionUID = 1L;

	private final AppContext context;

	private int baseWidth;

	private int baseHeight;

	/** The items in z order */
	private final Vector items = new Vector();

	private final Vector actionListeners = new Vector();

	private Color[] backgroundColors;

	private boolean autoRefresh = true;

	private boolean scalable = false;

	private boolean browserMode = false;

	private boolean dirty = true;

	private final Timer timer;

	private int updateDepth = 0;

	private long updateUntil;

	private long progress = -1;

	private CanvasItem hovered, pressed, focused;

	/** The containers that clip held components, by clip rectangle */
	private final Hashtable clipPanes = new Hashtable();

	public DocumentCanvas(AppContext context, int width, int height) {
		this(context, width, height, 25);
	}

	/**
	 * @param frameRate the frames per second of transitions and refreshes
	 */
	public DocumentCanvas(AppContext context, int width, int height,
			int frameRate) {
		this.context = context;
		setCanvasSize(width, height);
		setEditable(false);
		setOpaque(true);
		// the text component's caret listeners: there is no caret here
		MouseListener[] caretMouse = getMouseListeners();
		for (int i = 0; i < caretMouse.length; i++) {
			removeMouseListener(caretMouse[i]);
		}
		FocusListener[] caretFocus = getFocusListeners();
		for (int i = 0; i < caretFocus.length; i++) {
			removeFocusListener(caretFocus[i]);
		}
		timer = new Timer(1000 / Math.max(1, frameRate), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				setHovered(findItemAt(e.getX(), e.getY()));
			}

			public void mouseDragged(MouseEvent e) {
				setHovered(findItemAt(e.getX(), e.getY()));
			}

			public void mouseExited(MouseEvent e) {
				setHovered(null);
			}

			public void mousePressed(MouseEvent e) {
				CanvasItem item = findItemAt(e.getX(), e.getY());
				requestFocusInWindow();
				if (item != null) {
					pressed = item;
					focused = item;
					item.pressed = true;
					changed();
				}
			}

			public void mouseReleased(MouseEvent e) {
				CanvasItem item = pressed;
				pressed = null;
				if (item != null) {
					item.pressed = false;
					changed();
					if (findItemAt(e.getX(), e.getY()) == item) {
						Point2D p = toItem(item, e.getX(), e.getY());
						item.clicked((int) p.getX(), (int) p.getY());
					}
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * Keeps the canvas without a text UI: it draws itself.
	 */
	public void updateUI() {
	}

	/**
	 * @return the document of the focused item when it holds a text, else
	 *         null: the clipboard shortcuts reach that text
	 */
	public Document getDocument() {
		Component view = focused instanceof ScrollHost ? ((ScrollHost) focused).getContent() : null;
		return view instanceof JTextComponent ? ((JTextComponent) view).getDocument() : null;
	}

	AppContext getContext() {
		return context;
	}

	public void setCanvasSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
		changed();
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public Dimension getBaseSize() {
		return new Dimension(baseWidth, baseHeight);
	}

	/**
	 * With auto refresh the canvas is drawn on every frame; without, only
	 * when something changed.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
		changed();
	}

	/**
	 * Sets whether the content is drawn scaled to the component's size.
	 */
	public void setScalable(boolean scalable) {
		this.scalable = scalable;
		changed();
	}

	/**
	 * The start window's name for {@link #setScalable}.
	 */
	public void setAutoScale(boolean autoScale) {
		setScalable(autoScale);
	}

	/**
	 * In browser mode the held components are validated again after each
	 * layout, as a browser's plug-in may not lay them out by itself.
	 */
	public void setBrowserMode(boolean browserMode) {
		this.browserMode = browserMode;
	}

	public void setFrameRate(int frameRate) {
		timer.setDelay(1000 / Math.max(1, frameRate));
	}

	/**
	 * Sets the background: one colour, or a gradient from top to bottom.
	 */
	public void setBackgroundColors(Color[] colors) {
		backgroundColors = colors;
		changed();
	}

	/**
	 * Shows a progress bar of the given percentage; a negative value or 100
	 * and more hides it.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
		changed();
	}

	public void addActionListener(ActionListener listener) {
		actionListeners.addElement(listener);
	}

	void fireAction(ActionEvent e) {
		Object[] listeners = actionListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ActionListener) listeners[i]).actionPerformed(e);
		}
	}

	/**
	 * Holds back frames until {@link #endUpdate()}, or for at most the given
	 * time.
	 */
	public synchronized void beginUpdate(int maxMs) {
		updateDepth++;
		updateUntil = System.currentTimeMillis() + maxMs;
	}

	public synchronized void endUpdate() {
		if (updateDepth > 0) {
			updateDepth--;
		}
		changed();
	}

	/**
	 * @return the queue that runs the delayed tasks of this canvas's users
	 */
	public TaskQueue getScheduler() {
		return ((ClientApplet) context).eventQueue;
	}

	// ------------------------------------------------------------ items

	public void addItem(CanvasItem item) {
		synchronized (items) {
			int i = items.size();
			while (i > 0 && ((CanvasItem) items.elementAt(i - 1)).z > item.z) {
				i--;
			}
			items.insertElementAt(item, i);
		}
		item.setCanvas(this);
		changed();
	}

	/**
	 * @return the first item of that name, or null
	 */
	public CanvasItem getItem(String name) {
		if (name == null) {
			return null;
		}
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				CanvasItem item = (CanvasItem) items.elementAt(i);
				if (name.equals(item.name)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * @return the item that was last pressed or given the focus
	 */
	public CanvasItem getFocusedItem() {
		return focused;
	}

	void setFocused(CanvasItem item) {
		focused = item;
	}

	/**
	 * Adds an empty item of that name, that other items can join as a group.
	 */
	public CanvasItem addGroup(String name) {
		CanvasItem group = new CanvasItem(0, name, 0, 0) {
			protected void paint(Graphics2D g, java.awt.image.ImageObserver o) {
			}
		};
		addItem(group);
		return group;
	}

	public CanvasItem addSubGroup(String name, String parent) {
		CanvasItem group = addGroup(name);
		group.setGroup(parent);
		return group;
	}

	/**
	 * @return the items of a group, in z order
	 */
	public Vector getChildren(String group) {
		Vector children = new Vector();
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				CanvasItem item = (CanvasItem) items.elementAt(i);
				if (group != null && group.equals(item.getGroup())) {
					children.addElement(item);
				}
			}
		}
		return children;
	}

	/**
	 * @return the items the predicate accepts, in z order
	 */
	public Vector findItems(Predicate predicate) {
		Vector found = new Vector();
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				if (predicate.accept(items.elementAt(i))) {
					found.addElement(items.elementAt(i));
				}
			}
		}
		return found;
	}

	/**
	 * Takes an item off the canvas; the items of its group stay.
	 */
	public void detachItem(CanvasItem item) {
		if (item == null) {
			return;
		}
		boolean removed;
		synchronized (items) {
			removed = items.removeElement(item);
		}
		if (removed) {
			item.setCanvas(null);
			if (hovered == item) {
				setHovered(null);
			}
			if (focused == item) {
				focused = null;
			}
			changed();
		}
	}

	/**
	 * Takes the item of that name off the canvas, with the items of its
	 * group.
	 * 
	 * @return false if there was no such item
	 */
	public boolean removeItem(String name) {
		CanvasItem item = getItem(name);
		if (item == null) {
			return false;
		}
		clearGroup(name);
		detachItem(item);
		return true;
	}

	/**
	 * Takes the items of a group, and of the groups in it, off the canvas.
	 */
	public void clearGroup(String group) {
		Vector children = getChildren(group);
		for (int i = 0; i < children.size(); i++) {
			CanvasItem child = (CanvasItem) children.elementAt(i);
			if (child.name != null && !child.name.equals(group)) {
				clearGroup(child.name);
			}
			detachItem(child);
		}
	}

	/**
	 * Moves the items of the anchor's group whose centre lies below the
	 * anchor's.
	 * 
	 * @param withAnchor move the anchor too
	 * @param now place the held components at once, rather than on the next
	 *            frame
	 */
	public void shiftItems(CanvasItem anchor, int dy, boolean withAnchor,
			boolean now) {
		Vector children = getChildren(anchor.getGroup());
		for (int i = 0; i < children.size(); i++) {
			CanvasItem item = (CanvasItem) children.elementAt(i);
			if (item == anchor ? withAnchor : item.y > anchor.y) {
				item.applyBounds(new ItemBounds(ItemBounds.KEEP, Math
						.round(item.y)
						+ dy));
			}
		}
		if (now) {
			relayout();
		}
	}

	/**
	 * Gives the item the input focus.
	 */
	public void showItem(CanvasItem item) {
		if (item != null) {
			focused = item;
			item.focus();
		}
	}

	/**
	 * Brings every item to its current state and places the held components
	 * at once.
	 */
	public void relayout() {
		advance(System.currentTimeMillis());
		placeComponents();
		if (browserMode) {
			ClientApplet.validateLater(this);
		}
		repaint();
	}

	// ------------------------------------------------------------ frames

	/**
	 * Notes that something changed, so that the next frame is drawn.
	 */
	void changed() {
		dirty = true;
		if (timer != null && isDisplayable() && !timer.isRunning()) {
			timer.start();
		}
	}

	private boolean advance(long now) {
		boolean moving = false;
		Object[] all = items.toArray();
		for (int i = 0; i < all.length; i++) {
			moving |= ((CanvasItem) all[i]).advance(now);
		}
		return moving;
	}

	/**
	 * Moves the transitions on and draws the frame, if anything changed.
	 */
	private void frame() {
		long now = System.currentTimeMillis();
		synchronized (this) {
			if (updateDepth > 0 && now < updateUntil) {
				return;
			}
		}
		boolean moving = advance(now);
		if (moving || dirty || autoRefresh) {
			dirty = false;
			placeComponents();
			repaint();
		}
		if (!moving && !autoRefresh && !dirty) {
			timer.stop();
		}
	}

	public void addNotify() {
		super.addNotify();
		changed();
	}

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	/**
	 * Places the components that items hold; one under an overlay is hidden.
	 */
	private void placeComponents() {
		Object[] all = items.toArray();
		Rectangle[] covers = new Rectangle[all.length];
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof OverlayItem) {
				State s = resolve((CanvasItem) all[i]);
				if (s.alpha >= 1f) {
					covers[i] = itemBounds((CanvasItem) all[i], s);
				}
			}
		}
		for (int i = 0; i < all.length; i++) {
			CanvasItem item = (CanvasItem) all[i];
			State s = resolve(item);
			for (int k = i + 1; k < all.length; k++) {
				if (covers[k] != null
						&& covers[k].contains(itemBounds(item, s))) {
					s.alpha = 0f;
				}
			}
			item.place(s.transform, s.alpha, s.clip);
		}
	}

	/**
	 * @return the container that shows components clipped to the rectangle,
	 *         or the canvas for none
	 */
	Container getPane(Rectangle clip) {
		if (clip == null) {
			return this;
		}
		synchronized (clipPanes) {
			JPanel pane = (JPanel) clipPanes.get(clip);
			if (pane == null) {
				pane = new JPanel(null);
				pane.setOpaque(false);
				pane.setBounds(clip);
				add(pane);
				clipPanes.put(new Rectangle(clip), pane);
			}
			return pane;
		}
	}

	private static Rectangle itemBounds(CanvasItem item, State s) {
		return s.transform.createTransformedShape(
				new Rectangle(-item.width / 2, -item.height / 2, item.width,
						item.height)).getBounds();
	}

	// ------------------------------------------------------------ drawing

	/** Where and how an item is drawn */
	private static final class State {
		final AffineTransform transform = new AffineTransform();
		float alpha = 255f;
		Rectangle clip;
	}

	private AffineTransform baseTransform() {
		AffineTransform t = new AffineTransform();
		if (scalable && baseWidth > 0 && baseHeight > 0) {
			t.scale(getWidth() / (double) baseWidth, getHeight()
					/ (double) baseHeight);
		}
		return t;
	}

	/**
	 * Works out the item's transform, alpha and clip in component space,
	 * through the groups it is in.
	 */
	private State resolve(CanvasItem item) {
		Vector chain = new Vector();
		for (CanvasItem i = item; i != null && chain.size() < 16; i = getItem(i
				.getGroup())) {
			if (chain.contains(i)) {
				break;
			}
			chain.insertElementAt(i, 0);
		}
		State s = new State();
		s.transform.setTransform(baseTransform());
		for (int k = 0; k < chain.size(); k++) {
			CanvasItem i = (CanvasItem) chain.elementAt(k);
			s.transform.translate(i.x, i.y);
			s.transform.rotate(i.rotation);
			s.transform.scale(i.scale, i.scale);
			s.alpha = s.alpha * i.alpha / 255f;
			if (i.clip != null) {
				Rectangle r = s.transform.createTransformedShape(i.clip)
						.getBounds();
				s.clip = (s.clip == null) ? r : s.clip.intersection(r);
			}
		}
		return s;
	}

	private Point2D toItem(CanvasItem item, int x, int y) {
		try {
			return resolve(item).transform.inverseTransform(
					new Point2D.Double(x, y), null);
		} catch (NoninvertibleTransformException e) {
			return new Point2D.Double(Double.MAX_VALUE, Double.MAX_VALUE);
		}
	}

	/**
	 * @return the topmost shown item at a point of the component that takes
	 *         clicks
	 */
	private CanvasItem findItemAt(int x, int y) {
		Object[] all = items.toArray();
		for (int i = all.length - 1; i >= 0; i--) {
			CanvasItem item = (CanvasItem) all[i];
			if (!item.isInteractive()) {
				continue;
			}
			State s = resolve(item);
			if (s.alpha < 1f || (s.clip != null && !s.clip.contains(x, y))) {
				continue;
			}
			Point2D p = toItem(item, x, y);
			if (Math.abs(p.getX()) * 2 <= item.width
					&& Math.abs(p.getY()) * 2 <= item.height) {
				return item;
			}
		}
		return null;
	}

	private void setHovered(CanvasItem item) {
		if (hovered == item) {
			return;
		}
		if (hovered != null) {
			hovered.hover = false;
		}
		hovered = item;
		if (item != null) {
			item.hover = true;
		}
		setCursor(item == null || item.cursor == null ? Cursor
				.getDefaultCursor() : item.cursor);
		changed();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Color[] colors = backgroundColors;
		if (colors != null && colors.length > 1) {
			g2.setPaint(new GradientPaint(0, 0, colors[0], 0, getHeight(),
					colors[colors.length - 1]));
		} else {
			g2.setColor(colors != null && colors.length == 1 ? colors[0]
					: getBackground());
		}
		g2.fillRect(0, 0, getWidth(), getHeight());

		Object[] all = items.toArray();
		for (int i = 0; i < all.length; i++) {
			CanvasItem item = (CanvasItem) all[i];
			State s = resolve(item);
			if (s.alpha < 1f) {
				continue;
			}
			Graphics2D ig = (Graphics2D) g2.create();
			if (s.clip != null) {
				ig.clip(s.clip);
			}
			ig.transform(s.transform);
			if (s.alpha < 255f) {
				ig.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, s.alpha / 255f));
			}
			item.paint(ig, this);
			ig.dispose();
		}

		if (progress >= 0 && progress < 100) {
			g2.transform(baseTransform());
			int w = baseWidth / 2, h = 8;
			int x = baseWidth / 4, y = baseHeight - 40;
			g2.setColor(Color.white);
			g2.drawRect(x, y, w, h);
			g2.fillRect(x, y, (int) (w * progress / 100), h);
		}
		g2.dispose();
	}
}
