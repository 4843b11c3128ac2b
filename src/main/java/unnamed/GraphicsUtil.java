package unnamed;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The rich-text view: a Swing container that shows lines of marked-up text,
 * keeps a bounded number of them and scrolls through a {@link ScrollbarHost};
 * the host of the inline elements that its markup creates; and the static text
 * and drawing helpers of the client.
 * <p>
 * The markup (when a text is parsed as markup):
 * </p>
 * <ul>
 * <li><code>\x</code> shows x as it is; <code>#</code> (or a line break) starts a new line;
 * <code>_</code> switches bold on and off; <code>&sect;</code> resets the style.</li>
 * <li><code>&deg;R&deg;</code> a colour letter, <code>&deg;[r,g,b]&deg;</code> a colour,
 * <code>&deg;16&deg;</code> a text size, <code>&deg;i&deg;</code> switches italic;
 * any other <code>&deg;x&deg;</code> is a mark that is not shown.</li>
 * <li><code>&deg;&gt;text|command&lt;&deg;</code> a link, <code>&deg;&gt;name&lt;&deg;</code>
 * an image (names starting with <code>sm_</code> are smileys).</li>
 * <li><code>&deg;&gt;{type}key=value|key=value&lt;&deg;</code> an element made from
 * that attribute table (numbers are Integers): <code>countdown</code>
 * ({@link CountdownLabel}), <code>input</code> ({@link TextInputField}),
 * <code>select</code> ({@link BubbleListPopup}, <code>selected</code>),
 * <code>button</code> ({@link ActionButton}: <code>id</code>, <code>text</code>,
 * <code>cmd</code>), <code>panel</code> (a box that is switched on and off by a
 * click: <code>id</code>, <code>name</code>, <code>text</code>, <code>active</code>, and
 * <code>group</code>: one panel of a group is picked at a time),
 * and <code>card</code> (<code>name</code>: the lines after it form that card;
 * one card is shown at a time, see {@link Cards}). Buttons and panels are sized
 * by {@link SizeConstraints}, and may have a <code>width</code>.</li>
 * </ul>
 * <p>
 * A link, button or input (Enter) sends an ActionEvent with its command, after the mode character l, to the
 * owner when the owner is an ActionListener; a panel or drop-down sends a
 * property change through {@link #changeSource}.
 * </p>
 */
public class GraphicsUtil extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final String TAG = StringTable.get(7418);
	private static final String OBJECT = StringTable.get(2157);
	private static final String OBJECT_END = StringTable.get(6625);
	private static final String BOLD = StringTable.get(2438);
	private static final String NEWLINE = StringTable.get(2161);
	private static final char RESET = '\u00a7';
	private static final char ESCAPE = '\\';

	/** The plain text of every line appended for the log; Channel.flushLog sends the new ones. */
	public static final Vector pendingLines = new Vector();
	/** Session ids that the client has already seen. */
	public static final Vector knownIds = new Vector();

	private static final Hashtable fonts = new Hashtable();
	private static final Hashtable metrics = new Hashtable();
	private static final Hashtable palette = new Hashtable();
	static {
		Object[] letters = { "A", Color.gray, "B", Color.blue, "C", Color.cyan, "D", Color.darkGray,
				"E", new Color(0, 128, 0), "G", Color.green, "K", Color.black, "L", Color.lightGray,
				"M", Color.magenta, "N", new Color(0, 0, 128), "O", Color.orange, "P", Color.pink,
				"R", Color.red, "W", Color.white, "Y", Color.yellow };
		for (int i = 0; i < letters.length; i += 2) {
			palette.put(letters[i], letters[i + 1]);
		}
	}

	// ---------------------------------------------------------------- the view's public state

	/** The view that paints the lines. */
	public final TextView view;
	/** The scroll bar (also when it is not shown). */
	public final ScrollbarHost scroller;
	/** Sends a property change when a panel or drop-down of the content is used. */
	public final PropertyChangeSupport changeSource;
	/** The cards of the content. */
	public final Cards cards = new Cards();
	/** The style text of the view. */
	public final TextModel textModel = new TextModel();
	/** The id of this view in a form. */
	public String componentId;
	/** The text size. */
	public int textSize = 12;
	public String userName;
	public String channelName;
	public String serverName;
	/** The key (see makeNameKey) of the user's name: lines that mention it are highlighted. */
	public String nameKey;
	/** Shows only the latest text, centred. */
	public boolean bannerMode;
	/** After the user scrolled back, new lines scroll to the end again once this many ms passed (0: never). */
	public int timeout;
	/** 0: the mouse wheel scrolls 3 lines, 1: a page. */
	public int scrollMode;
	/** Set to lay the lines out again before the next paint. */
	public boolean dirty = true;
	/** The colour of links and of the content's highlights. */
	public Color accentColor = Color.blue;

	private ClientApplet context;
	private final LayoutTarget target;
	private final Object owner;
	private final boolean fixedTop;
	private final boolean noScrollbar;
	private final boolean fitContent;
	private final boolean centered;
	private final int maxLines;

	private final Vector lines;
	private Vector boxes = new Vector();
	private final Hashtable buttons = new Hashtable();
	private final Hashtable panels = new Hashtable();
	private String currentCard;

	private Frame ownerFrame;
	private Color textColor = Color.black;
	private Color borderColor;
	private ImageHolder backgroundImage;
	private int backgroundMode;
	private Renderer renderer;
	private boolean baseBold;
	private boolean baseItalic;
	private boolean outline;
	private boolean framed;
	private String frameStart;
	private String frameEnd;
	private boolean compact;
	private boolean highlightMentions;
	private boolean noSmileys;
	private boolean noImages;
	private int viewWidth;
	private int viewHeight;

	private int scrollY;
	private int contentHeight;
	private int requestedHeight;
	private int layoutWidth = -1;
	private int layoutHeight = -1;
	private boolean autoScroll;
	private boolean scrollToEnd;
	private long lastUserScroll;
	private boolean adjusting;
	private int updating;
	private int selectedLine = -1;

	public GraphicsUtil(ClientApplet context, int initialLines, int maxLines, boolean fixedTop, boolean noScrollbar,
			boolean fitContent) {
		this(context, initialLines, maxLines, fixedTop, noScrollbar, fitContent, null, null, null, false);
	}

	public GraphicsUtil(ClientApplet context, int initialLines, int maxLines, boolean fixedTop, boolean noScrollbar,
			boolean fitContent, ScrollbarHost scroller, LayoutTarget target, Object owner) {
		this(context, initialLines, maxLines, fixedTop, noScrollbar, fitContent, scroller, target, owner, false);
	}

	/**
	 * @param initialLines the room made for lines at first
	 * @param maxLines     the most lines kept (the oldest go first); 0 keeps all
	 * @param fixedTop     static text: shown from the top, new lines do not scroll the view
	 * @param noScrollbar  no scroll bar: the preferred height grows with the content
	 * @param fitContent   the preferred size follows the content (no scroll bar either)
	 * @param scroller     the scroll bar, or null for a Swing one
	 * @param target       where drop-down lists are shown
	 * @param owner        gets the ActionEvents when it is an ActionListener
	 * @param centered     lines are centred
	 */
	public GraphicsUtil(ClientApplet context, int initialLines, int maxLines, boolean fixedTop, boolean noScrollbar,
			boolean fitContent, ScrollbarHost scroller, LayoutTarget target, Object owner, boolean centered) {
		super(new BorderLayout());
		this.context = context;
		this.lines = new Vector(Math.max(initialLines, 0));
		this.maxLines = maxLines;
		this.fixedTop = fixedTop;
		this.noScrollbar = noScrollbar;
		this.fitContent = fitContent;
		this.centered = centered;
		this.target = target;
		this.owner = owner;
		this.autoScroll = !fixedTop;
		this.changeSource = new PropertyChangeSupport(this);
		this.scroller = scroller != null ? scroller : new ScrollBarAdapter();
		setBackground(Color.white);
		view = new TextView();
		add(view, BorderLayout.CENTER);
		if (!noScrollbar && !fitContent) {
			add(this.scroller.getComponent(), BorderLayout.EAST);
			this.scroller.addListener(view);
		}
	}

	// ---------------------------------------------------------------- content

	public void appendText(String text) {
		appendText(text, true, false);
	}

	/**
	 * Adds text at the end.
	 *
	 * @param markup true to parse the markup, false to show the text as it is
	 * @param log    true to keep the plain text in {@link #pendingLines}
	 */
	public void appendText(String text, boolean markup, boolean log) {
		if (text == null) {
			return;
		}
		if (framed) {
			text = (frameStart != null ? frameStart : "") + text + (frameEnd != null ? frameEnd : "");
		}
		Vector added = markup ? parse(text) : plainLines(text);
		Vector removed = new Vector();
		synchronized (lines) {
			if (bannerMode) {
				removeLines(lines.size(), removed);
			}
			for (int i = 0; i < added.size(); i++) {
				Line line = (Line) added.elementAt(i);
				line.framed = framed;
				line.mention = highlightMentions && mentions(line.plain);
				lines.addElement(line);
				if (log) {
					pendingLines.addElement(line.plain);
				}
			}
			if (maxLines > 0 && lines.size() > maxLines) {
				removeLines(lines.size() - maxLines, removed);
			}
			if (!autoScroll && timeout > 0 && System.currentTimeMillis() - lastUserScroll > timeout) {
				autoScroll = true;
			}
			if (autoScroll) {
				scrollToEnd = true;
			}
			dirty = true;
		}
		release(removed);
		contentChanged();
	}

	/** @return true when a line by someone else has the user's name as a word */
	private boolean mentions(String plain) {
		if (nameKey == null || nameKey.length() == 0 || userName != null && plain.startsWith(userName)) {
			return false;
		}
		String[] words = plain.split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (makeNameKey(words[i]).equals(nameKey)) {
				return true;
			}
		}
		return false;
	}

	/** The effects drawn over the text, by name */
	private final Hashtable overlays = new Hashtable();
	private final Hashtable overlayImages = new Hashtable();

	/**
	 * Run an effect over the text until it ends.
	 */
	public void putOverlay(String key, Overlay overlay) {
		overlays.put(key, overlay);
		view.repaint();
	}

	/** Removes all lines and the elements they hold. */
	public void clear() {
		Vector removed = new Vector();
		synchronized (lines) {
			removeLines(lines.size(), removed);
			currentCard = null;
			cards.current = null;
			selectedLine = -1;
			scrollY = 0;
			dirty = true;
		}
		release(removed);
		contentChanged();
	}

	public void showClosed(String name) {
		appendText(TAG + "A" + TAG + escape(name) + " has been closed.", true, false);
	}

	public void showError(String message) {
		appendText(TAG + "R" + TAG + escape(message), true, false);
	}

	/** Whether the next lines are framed (drawn in a box, between the frame tags). */
	public void setFramed(boolean framed) {
		this.framed = framed;
	}

	/** The markup put before and after a framed line. */
	public void setFrameTags(String start, String end) {
		frameStart = start;
		frameEnd = end;
	}

	/** Follows the newest line (true) or stays where it is. */
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
		if (autoScroll) {
			scrollToEnd = true;
			dirty = true;
			view.repaint();
		}
	}

	/** Forgets the pointer and the focused input when the window loses the focus. */
	public void onFocusLost() {
		view.hover = null;
		view.focusedInput = null;
		view.repaint();
	}

	/**
	 * Restores the state of a fresh view (scroll position, selection, used
	 * value), keeping its content and look.
	 */
	public void reset() {
		synchronized (lines) {
			selectedLine = -1;
			view.value = null;
			view.valueInput = null;
			view.hover = null;
			autoScroll = !fixedTop;
			scrollToEnd = autoScroll;
			scrollY = 0;
			dirty = true;
		}
		view.repaint();
	}

	/** Lays the content out again and repaints it. */
	public void layoutAll() {
		dirty = true;
		invalidate();
		validate();
		repaint();
	}

	/** Stops repainting until {@link #endUpdate()}. */
	public void beginUpdate() {
		updating++;
	}

	public void endUpdate() {
		if (updating > 0) {
			updating--;
		}
		contentChanged();
	}

	// ---------------------------------------------------------------- look

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		setSize(width, height);
		layoutAll();
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		view.repaint();
	}

	public void setColors(Color background, Color border) {
		setBackground(background);
		setBorderColor(border);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (view != null) {
			view.repaint();
		}
	}

	/** Gives the scroll bar the colour. */
	public void applyColor(Color color) {
		scroller.setBackground(color);
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color color) {
		textColor = color;
		dirty = true;
		view.repaint();
	}

	/** Draws the text with an outline in the contrasting colour. */
	public void enableOutline() {
		outline = true;
		view.repaint();
	}

	/**
	 * @param mode 0 tiles the image, 1 centres it, 2 stretches it, any other
	 *             value puts it at the top left
	 */
	public void setBackgroundImage(ImageHolder image, int mode) {
		backgroundImage = image;
		backgroundMode = mode;
		view.repaint();
	}

	/** Paints the background through a skin. */
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
		view.repaint();
	}

	/**
	 * Applies a background: the colour that the key names (a colour letter or
	 * r,g,b) and the image, if any.
	 *
	 * @return the colour, or null when the key names none
	 */
	public Color applyBackground(String key, ImageHolder image, int mode) {
		Color color = parseColor(key);
		if (color != null) {
			setBackground(color);
		}
		if (image != null) {
			setBackgroundImage(image, mode);
		}
		return color;
	}

	/**
	 * @param timestamps        lines show their time (not drawn here)
	 * @param compact           no room between lines
	 * @param highlightMentions lines that mention the user's name are highlighted
	 * @param indentWrapped     wrapped lines are indented (not done here)
	 */
	public void setOptions(boolean timestamps, boolean compact, boolean highlightMentions, boolean indentWrapped) {
		this.compact = compact;
		this.highlightMentions = highlightMentions;
		dirty = true;
		view.repaint();
	}

	/**
	 * @param noSmileys smileys are not shown
	 * @param noImages  no images are shown
	 */
	public void setDisplayFlags(boolean noSmileys, boolean noImages) {
		this.noSmileys = noSmileys;
		this.noImages = noImages;
		dirty = true;
		view.repaint();
	}

	/** The style text of the view (see {@link #textModel}). */
	public String getModeText() {
		return textModel.text;
	}

	/** Sets the text size (the user changes it with Ctrl and the mouse wheel); 0 or less keeps it. */
	public void setTextSize(int size) {
		if (size > 0) {
			textSize = size;
			layoutAll();
		}
	}

	public int getTextSize() {
		return textSize;
	}

	/** Names the view. */
	public void setTag(String tag) {
		setName(tag);
	}

	// ---------------------------------------------------------------- owner and elements

	public void setOwnerFrame(Frame frame) {
		ownerFrame = frame;
	}

	/** @return the frame that holds the view */
	public Frame getFrame() {
		if (ownerFrame != null) {
			return ownerFrame;
		}
		Window window = SwingUtilities.getWindowAncestor(this);
		return window instanceof Frame ? (Frame) window : null;
	}

	public ClientApplet getContext() {
		return context;
	}

	/** @return where drop-down lists are shown */
	public LayoutTarget getLayoutTarget() {
		return target;
	}

	/** @return true when drop-down lists must be AWT lists (their container is not a Swing one) */
	public boolean isHeavyweight() {
		return target == null || !(target.getContainer() instanceof JComponent);
	}

	/** @return the button of the content with that id, or null */
	public ActionButton getButton(int id) {
		return (ActionButton) buttons.get(new Integer(id));
	}

	/** @return the panel of the content with that id, or null */
	public PanelElement getPanel(int id) {
		return (PanelElement) panels.get(new Integer(id));
	}

	/** A drop-down of the content closed its list: reports a new selection. */
	public void selectionChanged(BubbleListPopup select) {
		Piece changed = null;
		int old = -1;
		synchronized (lines) {
			for (int i = 0; i < lines.size() && changed == null; i++) {
				Vector pieces = ((Line) lines.elementAt(i)).pieces;
				for (int k = 0; k < pieces.size() && changed == null; k++) {
					Piece piece = (Piece) pieces.elementAt(k);
					if (piece.select == select && piece.selected != select.selectedIndex) {
						changed = piece;
						old = piece.selected;
						piece.selected = select.selectedIndex;
					}
				}
			}
		}
		if (changed != null) {
			if (select.selectedIndex >= 0 && select.selectedIndex < select.items.size()) {
				view.value = select.items.elementAt(select.selectedIndex).toString();
				view.valueInput = null;
			}
			changeSource.firePropertyChange(changed.text, old, select.selectedIndex);
		}
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		int width = viewWidth > 0 ? viewWidth : 200;
		int height = viewHeight > 0 ? viewHeight : 100;
		if (fitContent) {
			// as wide as its widest word: the lines wrap within the width it is given
			width = viewWidth > 0 ? viewWidth : contentSize(10).width + 4;
			height = getWidth() > 0 ? contentHeight(view.innerWidth()) + 4 : getRequiredSize().height;
		} else if (noScrollbar) {
			height = Math.max(height, contentHeight(width - 4) + 4);
		}
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		return new Dimension(10, 10);
	}

	/** @return the size that shows the content without wrapping or scrolling */
	public Dimension getRequiredSize() {
		Dimension size;
		synchronized (lines) {
			size = layoutLines(Integer.MAX_VALUE / 2, null);
		}
		size.width += 4 + (noScrollbar || fitContent ? 0 : scroller.getComponent().getPreferredSize().width);
		size.height += 4;
		return size;
	}

	private int contentHeight(int width) {
		return contentSize(width).height;
	}

	private Dimension contentSize(int width) {
		synchronized (lines) {
			return layoutLines(Math.max(width, 10), null);
		}
	}

	private void contentChanged() {
		if (noScrollbar || fitContent) {
			revalidate();
		}
		if (updating == 0) {
			view.repaint();
		}
	}

	/** Takes the oldest lines out (while the lines are locked). */
	private void removeLines(int count, Vector removed) {
		for (int i = 0; i < count && lines.size() > 0; i++) {
			removed.addElement(lines.elementAt(0));
			lines.removeElementAt(0);
		}
		if (selectedLine >= 0) {
			selectedLine -= count;
		}
	}

	/** Lets go of the elements of lines taken out (outside the lock, as it changes components). */
	private void release(Vector removed) {
		for (int i = 0; i < removed.size(); i++) {
			Vector pieces = ((Line) removed.elementAt(i)).pieces;
			for (int k = 0; k < pieces.size(); k++) {
				((Piece) pieces.elementAt(k)).release();
			}
		}
	}

	// ---------------------------------------------------------------- the markup

	private Vector plainLines(String text) {
		Vector result = new Vector();
		String[] parts = text.split("\n", -1);
		for (int i = 0; i < parts.length; i++) {
			Line line = new Line();
			line.card = currentCard;
			line.plain = parts[i];
			line.pieces.addElement(new Piece(parts[i], font(false, false, textSize), null, null));
			result.addElement(line);
		}
		return result;
	}

	private Vector parse(String text) {
		Vector result = new Vector();
		Style style = new Style();
		Line line = newLine(result);
		StringBuffer buffer = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c == ESCAPE && i + 1 < length) {
				buffer.append(text.charAt(++i));
			} else if (text.startsWith(NEWLINE, i) || c == '\n') {
				flush(line, buffer, style);
				line = newLine(result);
				i += NEWLINE.length() - 1;
			} else if (text.startsWith(BOLD, i)) {
				flush(line, buffer, style);
				style.bold = !style.bold;
				i += BOLD.length() - 1;
			} else if (c == RESET) {
				flush(line, buffer, style);
				style = new Style();
			} else if (text.startsWith(TAG + OBJECT, i)
					&& indexOfUnescaped(text, OBJECT_END, i + TAG.length() + OBJECT.length()) > 0) {
				flush(line, buffer, style);
				int end = indexOfUnescaped(text, OBJECT_END, i + TAG.length() + OBJECT.length());
				String content = TextUtils.unescape(text.substring(i + TAG.length() + OBJECT.length(), end));
				i = end + OBJECT_END.length() - 1;
				if (addObject(content, line, style)) {
					if (line.pieces.size() == 0) {
						line.card = currentCard;
					} else {
						line = newLine(result);
					}
				}
			} else if (text.startsWith(TAG, i) && indexOfUnescaped(text, TAG, i + TAG.length()) > 0) {
				flush(line, buffer, style);
				int end = indexOfUnescaped(text, TAG, i + TAG.length());
				style.apply(text.substring(i + TAG.length(), end));
				i = end + TAG.length() - 1;
			} else {
				buffer.append(c);
			}
		}
		flush(line, buffer, style);
		if (line.pieces.size() == 0 && result.size() > 1) {
			result.removeElement(line);
		}
		return result;
	}

	private Line newLine(Vector result) {
		Line line = new Line();
		line.card = currentCard;
		result.addElement(line);
		return line;
	}

	private void flush(Line line, StringBuffer buffer, Style style) {
		if (buffer.length() > 0) {
			line.pieces.addElement(new Piece(buffer.toString(), style.font(this), style.color, null));
			line.plain += buffer;
			buffer.setLength(0);
		}
	}

	/** @return true when the object starts a new card, so that a new line begins */
	private boolean addObject(String content, Line line, Style style) {
		if (content.startsWith("{") && content.indexOf('}') > 0) {
			String type = content.substring(1, content.indexOf('}'));
			Hashtable attributes = parseAttributes(content.substring(content.indexOf('}') + 1));
			return addElement(type, attributes, line, style);
		}
		int bar = content.indexOf('|');
		if (bar >= 0) {
			String label = content.substring(0, bar);
			line.pieces.addElement(new Piece(label, style.font(this), style.color, content.substring(bar + 1)));
			line.plain += label;
		} else if (context != null) {
			Piece piece = new Piece(null, null, null, null);
			piece.image = context.getImage(content);
			piece.smiley = content.startsWith("sm_");
			line.pieces.addElement(piece);
		}
		return false;
	}

	private boolean addElement(String type, Hashtable attributes, Line line, Style style) {
		Font font = style.font(this);
		Color color = style.color != null ? style.color : textColor;
		String text = string(attributes, "text", "");
		if (type.equals("card")) {
			currentCard = string(attributes, "name", "");
			if (cards.current == null) {
				cards.current = currentCard;
			}
			return true;
		} else if (type.equals("countdown")) {
			CountdownLabel label = new CountdownLabel(context, view, font, color, outline);
			label.configure(attributes);
			CountdownLabel.LabelLine[] parts = label.createLines();
			for (int i = 0; i < parts.length; i++) {
				Piece piece = new Piece(null, font, color, null);
				piece.countdown = parts[i];
				line.pieces.addElement(piece);
			}
		} else if (type.equals("input")) {
			Piece piece = new Piece(null, font, color, null);
			piece.input = new TextInputField(view.inputs++, text, font.getSize(), view, attributes, color);
			piece.input.setActionListener(view);
			line.pieces.addElement(piece);
		} else if (type.equals("select")) {
			Piece piece = new Piece(string(attributes, "name", "select"), font, color, null);
			piece.selected = number(attributes, "selected", -1);
			piece.select = BubbleListPopup.create(piece.selected, attributes, this, font);
			line.pieces.addElement(piece);
		} else if (type.equals("button")) {
			Piece piece = new Piece(text, font, color, string(attributes, "cmd", text));
			piece.button = new ActionButton(context, text);
			piece.button.setFont(font);
			piece.button.addListener(view);
			Dimension size = piece.button.getPreferredSize();
			piece.width = number(attributes, "width", -1);
			piece.height = constrain(new SizeConstraints(attributes), size.height);
			buttons.put(new Integer(number(attributes, "id", buttons.size())), piece.button);
			view.add(piece.button);
			line.pieces.addElement(piece);
		} else if (type.equals("panel")) {
			int id = number(attributes, "id", panels.size());
			Piece piece = new Piece(text, font, color, null);
			piece.panel = new PanelElement(string(attributes, "name", "panel" + id), number(attributes, "active", 0) > 0);
			piece.panel.group = string(attributes, "group", null);
			FontMetrics fm = (FontMetrics) fontMetrics(font)[0];
			piece.width = number(attributes, "width", fm.stringWidth(text) + 12);
			piece.height = constrain(new SizeConstraints(attributes), fm.getHeight() + 8);
			panels.put(new Integer(id), piece.panel);
			line.pieces.addElement(piece);
		}
		line.plain += text;
		return false;
	}

	private static int constrain(SizeConstraints constraints, int natural) {
		return Math.max(constraints.minSize, Math.min(constraints.maxSize, natural + constraints.offset));
	}

	private static Hashtable parseAttributes(String text) {
		Hashtable attributes = new Hashtable();
		String[] parts = text.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			int equals = parts[i].indexOf('=');
			if (equals > 0) {
				String value = parts[i].substring(equals + 1);
				Object typed = value;
				try {
					typed = new Integer(Integer.parseInt(value.trim()));
				} catch (NumberFormatException e) {
					// a text
				}
				attributes.put(parts[i].substring(0, equals).trim(), typed);
			}
		}
		return attributes;
	}

	private static String string(Hashtable attributes, String key, String defaultValue) {
		Object value = attributes.get(key);
		return value != null ? value.toString() : defaultValue;
	}

	private static int number(Hashtable attributes, String key, int defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
	}

	private static int indexOfUnescaped(String text, String needle, int from) {
		int pos = text.indexOf(needle, from);
		while (pos >= 0 && isEscaped(text, pos)) {
			pos = text.indexOf(needle, pos + 1);
		}
		return pos;
	}

	private static String escape(String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ESCAPE || c == RESET || TAG.indexOf(c) >= 0 || BOLD.indexOf(c) >= 0 || NEWLINE.indexOf(c) >= 0) {
				buffer.append(ESCAPE);
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

	private Font font(boolean bold, boolean italic, int size) {
		return createFont(bold || baseBold, italic || baseItalic, size);
	}

	/** The style while a text is parsed. */
	private static final class Style {
		boolean bold;
		boolean italic;
		Color color;
		int size;

		void apply(String code) {
			if (code.equals("i")) {
				italic = !italic;
			} else if (code.length() == 1 && palette.containsKey(code)) {
				color = (Color) palette.get(code);
			} else if (code.startsWith("[")) {
				Color parsed = parseColor(code);
				if (parsed != null) {
					color = parsed;
				}
			} else if (code.length() > 0 && code.length() < 3 && Character.isDigit(code.charAt(0))) {
				try {
					size = Math.max(6, Math.min(72, Integer.parseInt(code)));
				} catch (NumberFormatException e) {
					// a mark
				}
			}
		}

		Font font(GraphicsUtil owner) {
			return owner.font(bold, italic, size > 0 ? size : owner.textSize);
		}
	}

	// ---------------------------------------------------------------- layout

	/** One line: its pieces, and where the last layout put it. */
	private static final class Line {
		final Vector pieces = new Vector();
		String plain = "";
		String card;
		boolean framed;
		boolean mention;
		int top;
		int bottom;
		boolean shown;
	}

	/** A piece of a line: text (a link when it has a command), an image or an element. */
	private final class Piece {
		String text;
		Font font;
		Color color;
		String link;
		ImageHolder image;
		boolean smiley;
		CountdownLabel.LabelLine countdown;
		TextInputField input;
		BubbleListPopup select;
		int selected = -1;
		ActionButton button;
		PanelElement panel;
		int width;
		int height;

		Piece(String text, Font font, Color color, String link) {
			this.text = text;
			this.font = font;
			this.color = color;
			this.link = link;
		}

		boolean isText() {
			return image == null && countdown == null && input == null && select == null && button == null
					&& panel == null && text != null;
		}

		boolean hidden() {
			return image != null && (noImages || noSmileys && smiley);
		}

		int getWidth() {
			if (image != null) {
				return Math.max(0, image.getWidth(view));
			} else if (countdown != null) {
				return countdown.getWidth();
			} else if (input != null) {
				return input.getWidth();
			} else if (select != null) {
				return select.getWidth();
			} else if (button != null && width < 0) {
				return button.getPreferredSize().width;
			}
			return width;
		}

		int getHeight() {
			if (image != null) {
				return Math.max(0, image.getHeight(view));
			} else if (countdown != null) {
				return countdown.getHeight();
			} else if (input != null) {
				return input.getHeight();
			} else if (select != null) {
				return select.getHeight();
			}
			return height;
		}

		void release() {
			if (input != null) {
				input.release();
				if (view.focusedInput == input) {
					view.focusedInput = null;
				}
			}
			if (button != null) {
				view.remove(button);
				buttons.values().remove(button);
				view.hiddenByView.removeElement(button);
			}
			if (panel != null) {
				panels.values().remove(panel);
			}
		}
	}

	/** Where the layout put a piece, or a word of a text piece. */
	private static final class Box {
		Piece piece;
		String text;
		int x;
		int y;
		int width;
		int height;
		int baseline;
	}

	/**
	 * Lays the shown lines out in rows of the given width.
	 *
	 * @param out receives the boxes and the lines get their places, or null to only measure
	 * @return the widest row and the height of all rows
	 */
	private Dimension layoutLines(int width, Vector out) {
		int gap = compact ? 0 : 2;
		int y = 2;
		int widest = 0;
		FontMetrics base = (FontMetrics) fontMetrics(font(false, false, textSize))[0];
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.elementAt(i);
			boolean shown = line.card == null || line.card.equals(cards.current);
			if (out != null) {
				line.shown = shown;
				line.top = y;
			}
			if (!shown) {
				continue;
			}
			Vector row = new Vector();
			int left = 2;
			int x = left;
			for (int k = 0; k < line.pieces.size(); k++) {
				Piece piece = (Piece) line.pieces.elementAt(k);
				if (piece.hidden()) {
					continue;
				}
				String[] words = piece.isText() ? words(piece.text) : new String[] { null };
				for (int w = 0; w < words.length; w++) {
					FontMetrics fm = piece.isText() ? (FontMetrics) fontMetrics(piece.font)[0] : null;
					int boxWidth = fm != null ? fm.stringWidth(words[w]) : piece.getWidth();
					if (x > left && x + boxWidth > width - 2) {
						y = finishRow(row, y, width, base, out);
						widest = Math.max(widest, x);
						x = left;
					}
					Box box = new Box();
					box.piece = piece;
					box.text = words[w];
					box.x = x;
					box.width = boxWidth;
					box.height = fm != null ? fm.getHeight() : piece.getHeight();
					box.baseline = fm != null ? fm.getDescent() : 0;
					row.addElement(box);
					x += boxWidth;
				}
			}
			widest = Math.max(widest, x);
			y = finishRow(row, y, width, base, out);
			if (out != null) {
				line.bottom = y;
			}
			y += gap;
		}
		return new Dimension(widest, y);
	}

	private String[] words(String text) {
		Vector words = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ' ' && (i + 1 == text.length() || text.charAt(i + 1) != ' ')) {
				words.addElement(text.substring(start, i + 1));
				start = i + 1;
			}
		}
		if (start < text.length()) {
			words.addElement(text.substring(start));
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}

	/** Gives the boxes of a row their height and baseline. @return the top of the next row */
	private int finishRow(Vector row, int y, int width, FontMetrics base, Vector out) {
		int height = base.getHeight();
		int descent = base.getDescent();
		int right = 0;
		for (int i = 0; i < row.size(); i++) {
			Box box = (Box) row.elementAt(i);
			height = Math.max(height, box.height);
			descent = Math.max(descent, box.baseline);
			right = box.x + box.width;
		}
		int shift = (centered || bannerMode) && width < Integer.MAX_VALUE / 4 ? Math.max(0, (width - right) / 2) : 0;
		if (out != null) {
			for (int i = 0; i < row.size(); i++) {
				Box box = (Box) row.elementAt(i);
				box.x += shift;
				box.y = y;
				box.height = height;
				box.baseline = y + height - descent;
				out.addElement(box);
			}
		}
		row.removeAllElements();
		return y + height;
	}

	// ---------------------------------------------------------------- the view

	/** A group of lines of the content, shown one at a time. */
	public final class Cards {
		String current;

		public void showCard(String name) {
			current = name;
			dirty = true;
			contentChanged();
		}
	}

	/** The style text of a view. */
	public final class TextModel {
		String text = "";

		public void setText(String text) {
			this.text = text != null ? text : "";
		}

		/** Shows the view again in the current style. */
		public void refresh() {
			dirty = true;
			view.repaint();
		}
	}

	/** A box of the content that a click switches on and off. */
	public final class PanelElement {
		private final String name;
		private boolean active;
		/** Of the panels of a group one at a time is picked. */
		String group;

		PanelElement(String name, boolean active) {
			this.name = name;
			this.active = active;
		}

		public boolean isActive() {
			return active;
		}

		void toggle() {
			if (group != null) {
				if (active) {
					return; // the picked one of a group stays picked
				}
				for (Enumeration e = panels.elements(); e.hasMoreElements();) {
					PanelElement other = (PanelElement) e.nextElement();
					if (other.active && group.equals(other.group)) {
						other.active = false;
						changeSource.firePropertyChange(other.name, true, false);
					}
				}
			}
			active = !active;
			view.value = name;
			view.valueInput = null;
			changeSource.firePropertyChange(name, !active, active);
			view.repaint();
		}
	}

	/** What an inline element needs from the view that holds it. */
	public interface Listener {
		/** @return the view that holds the element */
		GraphicsUtil getTarget();

		/** Repaints the view after that many ms. */
		void scheduleRedraw(int ms);

		boolean isVisible();

		/** The element changed its size: lays the content out again. */
		void invalidate();
	}

	/** The component that paints the lines and handles the pointer and the keys. */
	public class TextView extends JComponent implements Listener, ActionListener, AdjustmentListener, MouseListener,
			MouseMotionListener, MouseWheelListener, KeyListener {
		private static final long serialVersionUID = 1L;

		Box hover;
		TextInputField focusedInput;
		String value;
		TextInputField valueInput;
		int inputs;
		private final Timer redraw;
		private long redrawDue;

		TextView() {
			setFocusable(true);
			setOpaque(true);
			addMouseListener(this);
			addMouseMotionListener(this);
			addMouseWheelListener(this);
			addKeyListener(this);
			redraw = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repaint();
				}
			});
			redraw.setRepeats(false);
		}

		/**
		 * Sets the applet that supplies images, and the basic style.
		 *
		 * @param size the text size
		 */
		public void configure(ClientApplet app, boolean bold, boolean italic, int size) {
			context = app;
			baseBold = bold;
			baseItalic = italic;
			textSize = size;
			dirty = true;
			repaint();
		}

		public int getScrollPosition() {
			return scrollY;
		}

		public void setScrollPosition(int position) {
			synchronized (lines) {
				scrollY = Math.max(0, position);
				scrollToEnd = false;
				autoScroll = false;
				dirty = true;
			}
			repaint();
		}

		/**
		 * @return the value of the view: the text of the input last used, the
		 *         names of the panels picked (in id order, comma separated), or
		 *         the command or item last chosen
		 */
		public String getText() {
			if (valueInput != null) {
				return valueInput.getText();
			} else if (!panels.isEmpty()) {
				StringBuffer picked = new StringBuffer();
				for (Iterator ids = new TreeSet(panels.keySet()).iterator(); ids.hasNext();) {
					PanelElement panel = (PanelElement) panels.get(ids.next());
					if (panel.active) {
						picked.append(picked.length() > 0 ? "," : "").append(panel.name);
					}
				}
				return picked.toString();
			}
			return value != null ? value : "";
		}

		/**
		 * Highlights a line.
		 *
		 * @param index  the line, or null for none
		 * @param scroll true to scroll the line into sight
		 */
		public void selectIndex(Integer index, boolean scroll) {
			synchronized (lines) {
				selectedLine = index != null ? index.intValue() : -1;
				if (scroll && selectedLine >= 0 && selectedLine < lines.size()) {
					ensureLayout();
					scrollY = ((Line) lines.elementAt(selectedLine)).top;
					autoScroll = false;
					scrollToEnd = false;
					dirty = true;
				}
			}
			repaint();
		}

		/** Stops the view and lets go of its elements. */
		public void release() {
			redraw.stop();
			Vector removed = new Vector();
			synchronized (lines) {
				removeLines(lines.size(), removed);
			}
			GraphicsUtil.this.release(removed);
		}

		public GraphicsUtil getTarget() {
			return GraphicsUtil.this;
		}

		public void scheduleRedraw(int ms) {
			long due = System.currentTimeMillis() + Math.max(ms, 1);
			if (redraw.isRunning() && redrawDue <= due) {
				return;
			}
			redrawDue = due;
			redraw.setInitialDelay(Math.max(ms, 1));
			redraw.restart();
		}

		public void invalidate() {
			super.invalidate();
			dirty = true;
			repaint();
		}

		public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
			if ((flags & (WIDTH | HEIGHT | ALLBITS)) != 0) {
				dirty = true;
			}
			return super.imageUpdate(image, flags, x, y, width, height);
		}

		int innerWidth() {
			return (getWidth() > 0 ? getWidth() : viewWidth > 0 ? viewWidth : 200) - 4;
		}

		/** Lays the content out when it or the width changed (while the lines are locked). */
		void ensureLayout() {
			int width = innerWidth();
			if (!dirty && width == layoutWidth && getHeight() == layoutHeight) {
				return;
			}
			Vector out = new Vector();
			contentHeight = layoutLines(width, out).height;
			boxes = out;
			layoutWidth = width;
			layoutHeight = getHeight();
			dirty = false;
			int visible = Math.max(getHeight(), 1);
			int max = Math.max(0, contentHeight - visible);
			if (scrollToEnd) {
				scrollY = max;
				scrollToEnd = autoScroll;
			}
			scrollY = Math.max(0, Math.min(scrollY, max));
		}

		/**
		 * Puts the scroll bar and the buttons where the layout and the scroll
		 * position say (outside the lock of the lines, as it changes components).
		 */
		private void placeComponents(Vector boxes, int scrollY) {
			int visible = Math.max(getHeight(), 1);
			adjusting = true;
			scroller.setValues(scrollY, visible, 0, Math.max(contentHeight, visible));
			scroller.setUnitIncrement(Math.max(1, textSize + 4));
			scroller.setBlockIncrement(Math.max(1, visible - textSize));
			adjusting = false;
			for (int i = 0; i < boxes.size(); i++) {
				Box box = (Box) boxes.elementAt(i);
				if (box.piece.button != null) {
					box.piece.button.setBounds(box.x, box.y + box.height - box.piece.height - scrollY, box.width,
							box.piece.height);
				}
			}
			Component[] children = getComponents();
			for (int i = 0; i < children.length; i++) {
				boolean shown = false;
				for (int k = 0; k < boxes.size() && !shown; k++) {
					shown = ((Box) boxes.elementAt(k)).piece.button == children[i];
				}
				// show again only what this view hid, not what a handler hid
				if (!shown && children[i].isVisible()) {
					children[i].setVisible(false);
					hiddenByView.addElement(children[i]);
				} else if (shown && hiddenByView.removeElement(children[i])) {
					children[i].setVisible(true);
				}
			}
		}

		/** The elements scrolled out of the view, hidden by it */
		private final Vector hiddenByView = new Vector();

		protected void paintComponent(Graphics g) {
			int width = getWidth();
			int height = getHeight();
			g.setColor(GraphicsUtil.this.getBackground());
			g.fillRect(0, 0, width, height);
			paintBackgroundImage(g, width, height);
			for (Enumeration keys = overlays.keys(); keys.hasMoreElements();) {
				Graphics og = g.create();
				((Overlay) overlays.get(keys.nextElement())).draw(og, width, height, this, overlayImages);
				og.dispose();
			}
			if (renderer != null) {
				renderer.drawImage(g, GraphicsUtil.this.getBounds(), this);
			}
			Vector shownLines;
			Vector shownBoxes;
			int top;
			int selected;
			synchronized (lines) {
				ensureLayout();
				shownLines = (Vector) lines.clone();
				shownBoxes = boxes;
				top = scrollY;
				selected = selectedLine;
			}
			placeComponents(shownBoxes, top);
			if ((fitContent || noScrollbar) && contentHeight != requestedHeight) {
				requestedHeight = contentHeight;
				GraphicsUtil.this.revalidate();
			}
			for (int i = 0; i < shownLines.size(); i++) {
				Line line = (Line) shownLines.elementAt(i);
				if (!line.shown || line.bottom < top || line.top > top + height) {
					continue;
				}
				if (i == selected || line.mention) {
					g.setColor(i == selected ? new Color(200, 220, 255) : new Color(255, 255, 200));
					g.fillRect(0, line.top - top, width, line.bottom - line.top);
				}
				if (line.framed) {
					g.setColor(borderColor != null ? borderColor : textColor);
					g.drawRect(1, line.top - top, width - 3, line.bottom - line.top);
				}
			}
			for (int i = 0; i < shownBoxes.size(); i++) {
				Box box = (Box) shownBoxes.elementAt(i);
				if (box.y + box.height >= top && box.y <= top + height) {
					paintBox(g, box, box.x, box.y - top);
				}
			}
			if (borderColor != null) {
				g.setColor(borderColor);
				g.drawRect(0, 0, width - 1, height - 1);
			}
			if (focusedInput != null) {
				scheduleRedraw(500);
			}
			for (Enumeration keys = overlays.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Overlay overlay = (Overlay) overlays.get(key);
				Graphics og = g.create();
				boolean ended = overlay.update(og, 0, 0, width, height, this, overlayImages);
				og.dispose();
				if (ended) {
					overlays.remove(key);
				}
				if (overlay.needsRepaint()) {
					scheduleRedraw(40);
				}
			}
		}

		private void paintBackgroundImage(Graphics g, int width, int height) {
			if (backgroundImage == null || backgroundImage.getImage() == null) {
				return;
			}
			int w = backgroundImage.getWidth(this);
			int h = backgroundImage.getHeight(this);
			if (w <= 0 || h <= 0) {
				return;
			}
			if (backgroundMode == 0) {
				for (int y = 0; y < height; y += h) {
					for (int x = 0; x < width; x += w) {
						g.drawImage(backgroundImage.getImage(), x, y, this);
					}
				}
			} else if (backgroundMode == 1) {
				g.drawImage(backgroundImage.getImage(), (width - w) / 2, (height - h) / 2, this);
			} else if (backgroundMode == 2) {
				g.drawImage(backgroundImage.getImage(), 0, 0, width, height, this);
			} else {
				g.drawImage(backgroundImage.getImage(), 0, 0, this);
			}
		}

		private void paintBox(Graphics g, Box box, int x, int y) {
			Piece piece = box.piece;
			int bottom = y + box.height;
			if (piece.isText()) {
				Color color = piece.link != null ? accentColor : piece.color != null ? piece.color : textColor;
				int baseline = box.baseline - (box.y - y);
				g.setFont(piece.font);
				if (outline) {
					int brightness = color.getRed() + color.getGreen() + color.getBlue();
					g.setColor(brightness >= 384 ? Color.black : Color.white);
					drawTextOutline(g, box.text, x, baseline, 1);
				}
				g.setColor(color);
				g.drawString(box.text, x, baseline);
				if (piece.link != null && hover != null && hover.piece == piece) {
					g.drawLine(x, baseline + 1, x + box.width, baseline + 1);
				}
			} else if (piece.image != null) {
				g.drawImage(piece.image.getImage(), x, bottom - piece.getHeight(), this);
			} else if (piece.countdown != null) {
				piece.countdown.draw((Graphics2D) g, x, bottom - piece.getHeight());
			} else if (piece.input != null) {
				Graphics field = g.create(x, bottom - piece.getHeight(), piece.getWidth(), piece.getHeight());
				field.setFont(piece.input.getFont());
				piece.input.paintText(field, focusedInput == piece.input);
				field.dispose();
			} else if (piece.select != null) {
				piece.select.paint(g, x, bottom, piece.getHeight(), piece.font);
			} else if (piece.panel != null) {
				int top = bottom - piece.height;
				g.setColor(piece.panel.active ? accentColor : GraphicsUtil.this.getBackground());
				g.fillRect(x, top, piece.width - 1, piece.height - 1);
				g.setColor(piece.color != null ? piece.color : textColor);
				g.drawRect(x, top, piece.width - 1, piece.height - 1);
				if (piece.panel.active) {
					g.setColor(Color.white);
				}
				g.setFont(piece.font);
				FontMetrics fm = g.getFontMetrics();
				g.drawString(piece.text, x + (piece.width - fm.stringWidth(piece.text)) / 2,
						top + (piece.height + fm.getAscent() - fm.getDescent()) / 2);
			}
		}

		private Box boxAt(int x, int y) {
			synchronized (lines) {
				for (int i = 0; i < boxes.size(); i++) {
					Box box = (Box) boxes.elementAt(i);
					int top = box.y - scrollY;
					if (x >= box.x && x < box.x + box.width && y >= top && y < top + box.height) {
						return box;
					}
				}
			}
			return null;
		}

		private void fire(String command) {
			value = command;
			valueInput = null;
			if (command != null && command.length() > 0 && owner instanceof ActionListener) {
				((ActionListener) owner).actionPerformed(
						new ActionEvent(GraphicsUtil.this, ActionEvent.ACTION_PERFORMED, "l" + command));
			}
		}

		/** A button or an input (Enter) of the content was used. */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof TextInputField) {
				fire(e.getActionCommand());
				valueInput = (TextInputField) e.getSource();
				return;
			}
			String command = null;
			synchronized (lines) {
				for (int i = 0; i < boxes.size() && command == null; i++) {
					Piece piece = ((Box) boxes.elementAt(i)).piece;
					if (piece.button == e.getSource()) {
						command = piece.link;
					}
				}
			}
			fire(command);
		}

		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (adjusting || e.getValue() == scrollY) {
				return;
			}
			synchronized (lines) {
				scrollY = e.getValue();
				autoScroll = scrollY + scroller.getVisibleAmount() >= scroller.getMaximum();
				scrollToEnd = false;
				lastUserScroll = System.currentTimeMillis();
			}
			repaint();
		}

		public void mousePressed(MouseEvent e) {
			Box box = boxAt(e.getX(), e.getY());
			TextInputField focus = null;
			if (box != null) {
				Piece piece = box.piece;
				if (piece.link != null && piece.isText()) {
					fire(piece.link);
				} else if (piece.input != null) {
					focus = piece.input;
					focus.setCaretPosition(focus.getText().length());
					valueInput = focus;
					requestFocus();
				} else if (piece.select != null) {
					piece.select.show(0, 0, box.x + getX(), box.y - scrollY + box.height + getY(), false, false, false,
							false, GraphicsUtil.this);
				} else if (piece.panel != null) {
					piece.panel.toggle();
				}
			}
			focusedInput = focus;
			repaint();
		}

		public void mouseMoved(MouseEvent e) {
			Box box = boxAt(e.getX(), e.getY());
			Box link = box != null && box.piece.link != null && box.piece.isText() ? box : null;
			if ((link == null ? null : link.piece) != (hover == null ? null : hover.piece)) {
				hover = link;
				setCursor(Cursor.getPredefinedCursor(link != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
				repaint();
			}
		}

		public void mouseExited(MouseEvent e) {
			if (hover != null) {
				hover = null;
				setCursor(Cursor.getDefaultCursor());
				repaint();
			}
		}

		public void mouseWheelMoved(MouseWheelEvent e) {
			if (e.isControlDown()) {
				setTextSize(Math.max(6, Math.min(72, textSize - e.getWheelRotation())));
				return;
			}
			int step = scrollMode == 1 ? Math.max(1, getHeight() - textSize) : 3 * (textSize + 4);
			synchronized (lines) {
				scrollY = Math.max(0, Math.min(scrollY + e.getWheelRotation() * step, contentHeight - getHeight()));
				autoScroll = scrollY >= contentHeight - getHeight();
				scrollToEnd = false;
				lastUserScroll = System.currentTimeMillis();
			}
			repaint();
		}

		public void keyPressed(KeyEvent e) {
			if (focusedInput != null) {
				focusedInput.keyPressed(e);
			}
		}

		public void keyReleased(KeyEvent e) {
			if (focusedInput != null) {
				focusedInput.keyReleased(e);
			}
		}

		public void keyTyped(KeyEvent e) {
			if (focusedInput != null) {
				focusedInput.keyTyped(e);
			}
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
		}
	}

	// ---------------------------------------------------------------- static helpers: fonts and colours

	/** @return the font of the client in that style and size */
	public static Font createFont(boolean bold, boolean italic, int size) {
		String key = (bold ? "b" : "") + (italic ? "i" : "") + size;
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font("Arial", (bold ? Font.BOLD : Font.PLAIN) | (italic ? Font.ITALIC : 0), size);
			fonts.put(key, font);
		}
		return font;
	}

	/** @return the cached metrics of a font, as element 0 */
	public static Object[] fontMetrics(Font font) {
		Object[] cached = (Object[]) metrics.get(font);
		if (cached == null) {
			cached = new Object[] { Toolkit.getDefaultToolkit().getFontMetrics(font) };
			metrics.put(font, cached);
		}
		return cached;
	}

	/**
	 * @param text a colour letter (R red, B blue, ...), r,g,b or r,g,b,a (in
	 *             round or square brackets or not), or #rrggbb
	 * @return the colour, or null when the text is none
	 */
	public static Color parseColor(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (text.length() == 1) {
			return (Color) palette.get(text);
		}
		if (text.length() > 0 && (text.charAt(0) == '(' || text.charAt(0) == '[')) {
			text = text.substring(1);
		}
		if (text.length() > 0 && (text.endsWith(")") || text.endsWith("]"))) {
			text = text.substring(0, text.length() - 1);
		}
		try {
			if (text.startsWith("#")) {
				return new Color(Integer.parseInt(text.substring(1), 16));
			}
			String[] parts = text.split(",");
			if (parts.length >= 3) {
				int[] values = new int[4];
				values[3] = 255;
				for (int i = 0; i < parts.length && i < 4; i++) {
					values[i] = Math.max(0, Math.min(255, Integer.parseInt(parts[i].trim())));
				}
				return new Color(values[0], values[1], values[2], values[3]);
			}
		} catch (NumberFormatException e) {
			// not a colour
		}
		return null;
	}

	private static Color blend(Color from, Color to, float part) {
		int percent = Math.round(Math.max(0f, Math.min(1f, part)) * 100);
		return Channel.blendColors(to, from, percent, percent);
	}

	// ---------------------------------------------------------------- static helpers: drawing

	/** Fills a rectangle with a gradient from top to bottom through the given colours. */
	public static void fillGradient(Graphics g, int x, int y, int width, int height, Color[] colors) {
		if (colors == null || colors.length == 0 || width <= 0 || height <= 0) {
			return;
		}
		for (int row = 0; row < height; row++) {
			if (colors.length == 1) {
				g.setColor(colors[0]);
			} else {
				float position = height == 1 ? 0f : (float) row * (colors.length - 1) / (height - 1);
				int index = Math.min((int) position, colors.length - 2);
				g.setColor(blend(colors[index], colors[index + 1], position - index));
			}
			g.drawLine(x, y + row, x + width - 1, y + row);
		}
	}

	/**
	 * Fills a shape between two rows whose left and right edges are straight
	 * lines, with a gradient from the top colour to the bottom one.
	 */
	public static void drawShadedShape(Graphics g, int top, int bottom, int topLeft, int bottomLeft, int topRight,
			int bottomRight, Color topColor, Color bottomColor) {
		int rows = bottom - top;
		for (int y = top; y <= bottom; y++) {
			float part = rows <= 0 ? 0f : (float) (y - top) / rows;
			g.setColor(blend(topColor, bottomColor, part));
			g.drawLine(Math.round(topLeft + (bottomLeft - topLeft) * part), y,
					Math.round(topRight + (bottomRight - topRight) * part), y);
		}
	}

	/**
	 * Fills a rectangle with a colour at the given opacity.
	 *
	 * @return false when the graphics cannot blend (nothing is drawn then)
	 */
	public static boolean fillTinted(Graphics g, int x, int y, int width, int height, Color color, float opacity) {
		if (!(g instanceof Graphics2D)) {
			return false;
		}
		Graphics2D g2 = (Graphics2D) g;
		Composite old = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, opacity))));
		g2.setColor(color);
		g2.fillRect(x, y, width, height);
		g2.setComposite(old);
		return true;
	}

	/**
	 * Fills a rectangle and draws its outline.
	 *
	 * @param alpha the opacity 1..254, or 0 (or 255) for opaque
	 */
	public static void fillBackground(Graphics g, Color fill, Color border, int x, int y, int width, int height,
			int alpha) {
		if (fill != null) {
			g.setColor(alpha > 0 && alpha < 255 ? new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), alpha) : fill);
			g.fillRect(x, y, width, height);
		}
		if (border != null) {
			g.setColor(border);
			g.drawRect(x, y, width - 1, height - 1);
		}
	}

	/** Paints a list's background: its colour fading into the panel colour at the bottom. */
	public static void paintBackground(Graphics g, int width, int height, Color background, Color panelBackground) {
		fillGradient(g, 0, 0, width, height,
				new Color[] { background, panelBackground != null ? panelBackground : background });
	}

	/** Draws a text around the given place, at up to that distance: the outline of the text. */
	public static void drawTextOutline(Graphics g, String text, int x, int y, int width) {
		for (int dx = -width; dx <= width; dx++) {
			for (int dy = -width; dy <= width; dy++) {
				if (dx != 0 || dy != 0) {
					g.drawString(text, x + dx, y + dy);
				}
			}
		}
	}

	// ---------------------------------------------------------------- static helpers: text

	/** @return the text with every occurrence of a part replaced */
	public static String replaceText(String text, String part, String replacement) {
		if (text == null || part == null || part.length() == 0) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		int from = 0;
		int pos;
		while ((pos = text.indexOf(part, from)) >= 0) {
			buffer.append(text, from, pos).append(replacement);
			from = pos + part.length();
		}
		return buffer.append(text.substring(from)).toString();
	}

	/** @return the text with another inserted at a position */
	public static String insertAt(String text, String insert, int pos) {
		return text.substring(0, pos) + insert + text.substring(pos);
	}

	/** @return true when the character at pos is escaped by a backslash */
	public static boolean isEscaped(String text, int pos) {
		int count = 0;
		for (int i = pos - 1; i >= 0 && text.charAt(i) == ESCAPE; i--) {
			count++;
		}
		return count % 2 == 1;
	}

	/** @return the text without its escapes, with single spaces, trimmed */
	public static String cleanText(String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ESCAPE && i + 1 < text.length()) {
				c = text.charAt(++i);
			}
			if (c != ' ' || buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != ' ') {
				buffer.append(c);
			}
		}
		return buffer.toString().trim();
	}

	/** @return the text broken into rows no wider than width (a longer word gets a row of its own) */
	public static String[] wrapText(String text, int width, FontMetrics fm) {
		Vector rows = new Vector();
		String[] words = text.split(" ");
		String row = "";
		for (int i = 0; i < words.length; i++) {
			String candidate = row.length() == 0 ? words[i] : row + " " + words[i];
			if (row.length() > 0 && fm.stringWidth(candidate) > width) {
				rows.addElement(row);
				row = words[i];
			} else {
				row = candidate;
			}
		}
		rows.addElement(row);
		String[] result = new String[rows.size()];
		rows.copyInto(result);
		return result;
	}

	/** @return the key of a name: its letters and digits, in lower case */
	public static String makeNameKey(String name) {
		StringBuffer key = new StringBuffer();
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				if (Character.isLetterOrDigit(name.charAt(i))) {
					key.append(Character.toLowerCase(name.charAt(i)));
				}
			}
		}
		return key.toString();
	}

	/** @return the lines a view needs at first for this content */
	public static int initialCapacity(String content) {
		int count = 1;
		for (int pos = indexOfUnescaped(content, NEWLINE, 0); pos >= 0; pos = indexOfUnescaped(content, NEWLINE, pos + 1)) {
			count++;
		}
		return count;
	}

	/** @return the most lines a view keeps for this content and what is added to it */
	public static int maxCapacity(String content) {
		return Math.max(10000, initialCapacity(content));
	}

	/** @return a number written short (base 36) */
	public static String format(int value) {
		return Integer.toString(value, 36);
	}
}
