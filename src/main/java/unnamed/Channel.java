/*
 * Shows a scrollable list of named rows in an AWT panel, with optional icons, collapsible groups,
 * selection, overlays, text effects and tooltips. The outer panel holds the scrollbar, the colours
 * and the selection flags. The inner canvas keeps parallel vectors (names, labels, fonts, colours,
 * selection states, icon lists, text bounds, group markers) that are kept in step by item index.
 * Adding or removing a row, or changing its icons, recalculates the row height and total height;
 * painting then uses these to clamp scrolling and to decide whether the scrollbar is shown. Mouse
 * and key handlers map a position to a visible row, skipping the children of collapsed groups,
 * then change the selection and send an ActionEvent whose command is one character followed by the
 * item name.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * A scrollable list panel of named rows with optional icons, collapsible
 * group markers, single or multiple selection, overlays and tooltips.
 * The rows are painted by the inner {@link ListCanvas}.
 */
public class Channel extends Panel
{
	/**
	 * Overlays by key. Each is drawn before the row text and updated after it, and is removed once
	 * its update reports that it has finished.
	 */
	private Hashtable overlays = new Hashtable();
	public Scrollbar scrollbar = null;
	public ListCanvas canvas = null;
	public Color background;
	/**
	 * When set, the canvas gets the key listener and takes focus on each mouse press.
	 */
	private boolean keyboardEnabled = false;
	/**
	 * Set from the constructor's tree flag. It turns on the group markers, the row indentation and
	 * the hiding of rows in collapsed groups.
	 */
	private boolean checkBoxes = false;
	/**
	 * Once set, setScrollbarVisible can add the scrollbar but never remove it.
	 */
	private boolean scrollbarFixed = false;
	/**
	 * Whether the scrollbar is currently added to this panel.
	 */
	private boolean scrollbarShown = false;
	/**
	 * Size-1 font that is set on the graphics before each row switches to its own font.
	 */
	private Font font = new Font(StringTable.getString(17964), Font.PLAIN, 1);
	public int itemPadding = 15;
	private Color selectionColor = new Color(0, 0, 128);
	private Color normalBackground = Color.white;
	private Color activeColor = new Color(128, 0, 0);
	public Color panelBackground = Color.lightGray;
	private Color textColor = Color.black;
	ClientApplet host;
	/**
	 * Receives every row action and the busy-mode deselection event.
	 */
	ActionListener listener = null;
	/**
	 * Source object of every ActionEvent; the constructor sets it to this panel.
	 */
	Object owner;
	/**
	 * When non-null, canvas repaints and focus requests are sent to this component instead of the
	 * canvas.
	 */
	Component target;
	public boolean flat = true;
	public boolean dirty = false;
	public boolean suspended = false;
	private int preferredWidth = -1;
	private int preferredHeight = -1;
	/**
	 * 0 makes selectItem do nothing. 1 keeps a single selection, so selecting a row clears the
	 * others. Above 1, a double click toggles a row instead of forcing a busy single selection.
	 */
	private int clickMode;
	/**
	 * Number of rows with a non-null state. getSelectedNames sizes its array from it, so every
	 * change to states must also update this count.
	 */
	private int selectedCount = 0;
	/**
	 * Set only by selectItemMode(true). While set, the selected row is filled with activeColor,
	 * the active-row and overlay fills take precedence over the selection fill, and the next
	 * selectItem clears the other rows.
	 */
	private boolean busy = false;
	/**
	 * True between a press on a row and its release; the hovered row's text is then drawn 3 px
	 * right and 2 px down.
	 */
	private boolean pressed = false;
	private int mouseX = 0;
	private int mouseY = 0;
	/**
	 * Visible-row index under the mouse (not an item index), or -1. It may point past the last
	 * row, so callers check it with isValidIndex.
	 */
	private int hoverIndex = -1;
	private static SparkleEffect sparkle;
	private ItemRenderer tileBorderDecorator;
	private ItemRenderer pulseDecorator;
	private ItemRenderer shimmerDecorator;
	private ItemRenderer glowDecorator;
	private ItemRenderer badgeDecorator;
	public Hashtable extras = null;
	/**
	 * When set, paint draws straight into the given Graphics, with no off-screen buffer,
	 * background fill or frame.
	 */
	private boolean hasExternalTarget;
	/**
	 * With no owner, no tooltips are shown. getItemBounds also stops adding parent offsets when it
	 * reaches this container.
	 */
	private LayoutTarget tooltipOwner = null;
	private boolean handCursor = false;
	/**
	 * Cleared on the first failure to install the mouse-wheel adapter, so that later instances
	 * skip the attempt.
	 */
	private static boolean imagesAvailable;
	/**
	 * Count of GraphicsUtil.pendingLines already sent by flushLog. It is static, so all instances
	 * share it.
	 */
	public static int loggedCount;
	/**
	 * Touch counter that only grows. touchItem gives a row the next value, and prepareRow tints
	 * rows whose value is greater than clickSerial - 2.
	 */
	private int clickSerial = 0;
	/**
	 * Marker of a collapsed group header. The groupMarker rows after it are hidden, and its box
	 * shows a plus.
	 */
	private static Object separatorMarker;
	/**
	 * Marker of an expanded group header. A click on its box switches it with separatorMarker.
	 */
	private static Object headerMarker;
	/**
	 * Marker of a child row. The row is hidden while the header above it is collapsed, and it is
	 * indented 16 px further.
	 */
	private static Object groupMarker;
	/**
	 * Gets refreshEditorText after selection changes.
	 */
	private ChatWindow changeHandler;
	/**
	 * Outline colours for dark text, and shades for light text; each has a translucent second step
	 * when the runtime supports alpha.
	 */
	private static Color[] highlights;
	private static Color[] shades;
	private static final Color[] markerColors;

	/**
	 * Builds the shared colour tables and markers once for all instances.
	 */
	static
	{
		try
		{
			highlights = new Color[] {Color.white, new Color(255, 255, 255, 128)};
			shades = new Color[] {Color.black, new Color(0, 0, 0, 128)};
		}
		catch (Error error)
		{
			// translucent colours are not available
			highlights = new Color[] {Color.white};
			shades = new Color[] {Color.black};
		}

		// One grey per character of a string-table entry, at level 256 minus the character code.
		// Each code must lie between 1 and 256, or Color rejects the level.
		markerColors = new Color[StringTable.getString(29451).length()];

		for (int index = 0; index < StringTable.getString(29451).length(); ++index)
		{
			int level = 256 - StringTable.getString(29451).charAt(index);
			markerColors[index] = new Color(level, level, level);
		}

		// A single sparkle strip is shared by every list and row.
		sparkle = new SparkleEffect(420, 196, 100, 7);

		imagesAvailable = true;
		loggedCount = 0;
		separatorMarker = ClientApplet.collapsedGroupRow;
		headerMarker = ClientApplet.expandedGroupRow;
		groupMarker = ClientApplet.groupChildRow;
	}

	/** Draws the small box with a minus sign, or a plus sign when {@code plus} is set. */
	public void drawMarker(Graphics g, int x, int y, boolean plus)
	{
		for (int index = 0; index < markerColors.length; ++index)
		{
			g.setColor(markerColors[index]);

			if (index == 0)
			{
				g.drawRect(x - 4, y - 4, 8, 8);
			}
			else
			{
				int lineY = y + (index - 1) % 7 - 3;
				g.drawLine(x - 3 + (index - 1) / 7, lineY, x + 3, lineY);
			}
		}

		// The black minus is 5 px wide; the plus adds a matching 5 px vertical stroke.
		g.setColor(Color.black);
		g.drawLine(x - 2, y, x + 2, y);

		if (plus)
		{
			g.drawLine(x, y - 2, x, y + 2);
		}
	}

	/**
	 * Returns the row's top relative to the viewport, or Integer.MIN_VALUE when the name is
	 * absent. It uses the item index, so rows hidden in collapsed groups above it still count.
	 */
	public int getItemTop(String name)
	{
		int index = canvas.names.indexOf(name);
		return index < 0 ? Integer.MIN_VALUE : index * canvas.getRowHeight() - canvas.scrollPosition;
	}

	public void setTarget(Component component)
	{
		target = component;
		hasExternalTarget = component != null;
	}

	public boolean containsItem(String name)
	{
		return canvas.names.contains(name);
	}

	/**
	 * Does nothing when the state is unchanged, and never hides a fixed scrollbar. Adding or
	 * removing the scrollbar changes the layout, so validation is queued.
	 */
	public void setScrollbarVisible(boolean visible)
	{
		if (scrollbarShown != visible)
		{
			if (!scrollbarFixed || visible)
			{
				scrollbarShown = visible;

				if (visible)
				{
					this.add(StringTable.getString(8000), scrollbar);
				}
				else
				{
					this.remove(scrollbar);
				}

				ClientApplet.validateLater(this);
			}
		}
	}

	/**
	 * Calls paint directly, so the panel is not cleared first.
	 */
	@Override
	public void update(Graphics g)
	{
		super.paint(g);
	}

	public int getScrollOffset()
	{
		return canvas.getScrollPosition();
	}

	/**
	 * The canvas clamps the offset to 0 up to totalHeight - viewHeight + 3.
	 */
	public void setScrollOffset(int offset)
	{
		canvas.setScrollPosition(offset);
		canvas.repaint();
	}

	public void setPreferredSize(int width, int height)
	{
		preferredWidth = width;
		preferredHeight = height;
	}

	/**
	 * The fixed size applies only when both dimensions have been set to non-negative values.
	 */
	@Override
	public Dimension preferredSize()
	{
		return preferredWidth < 0 || preferredHeight < 0 ? super.preferredSize() : new Dimension(preferredWidth, preferredHeight);
	}

	public void setItemSelected(int index, boolean selected)
	{
		canvas.selectItemMode(index, selected);
	}

	public void clearItems()
	{
		canvas.clearAll();
	}

	public static void flushLog(ClientApplet applet)
	{
		int size = GraphicsUtil.pendingLines.size();

		if (size > loggedCount)
		{
			String text = StringTable.getString(19404);

			while (loggedCount < size)
			{
				text = text + ClientApplet.fieldSeparator + GraphicsUtil.pendingLines.elementAt(loggedCount);
				++loggedCount;
			}

			applet.logText(text, true);
		}
	}

	/**
	 * Returns the text up to the first newline, or the whole text when it has none.
	 */
	public static String firstLine(String text)
	{
		int index = text.indexOf(10);
		return index < 0 ? text : text.substring(0, index);
	}

	/**
	 * Splits the text at its first newline into name and label. "name\ninfo" shows the name
	 * followed by info between two string-table texts. "name\n\nlabel" shows only the label. Text
	 * without a newline serves as both name and label.
	 */
	public int addItem(String text, Color color, Font font, Object marker)
	{
		int newline = text.indexOf(10);
		String name = text;
		String label = text;

		if (newline >= 0)
		{
			name = text.substring(0, newline);

			if (text.length() > newline + 1 && text.charAt(newline + 1) == 10)
			{
				label = text.substring(newline + 2);
			}
			else
			{
				label = name + StringTable.getString(1985) + text.substring(newline + 1) + StringTable.getString(1643);
			}
		}

		return canvas.addItemWith(name, label, color, font, marker);
	}

	/**
	 * Gives the row the next serial unless it already has the newest one. Rows stay tinted while
	 * their serial is above clickSerial - 2, so only the two most recently touched rows are
	 * tinted. For example, with clickSerial 5, touching A gives 6 and B gives 7; touching C then
	 * gives 8, and A (6 > 6 fails) loses its tint.
	 */
	public synchronized void touchItem(String name)
	{
		int[] state = (int[])canvas.rowStates.get(name);

		if (state != null)
		{
			if (state[0] < clickSerial)
			{
				state[0] = ++clickSerial;
			}
		}

		canvas.repaint();
	}

	/**
	 * Searches from the end, so only the last row with this name is removed.
	 */
	public void removeItem(String name)
	{
		for (int index = getItemCount() - 1; index >= 0; --index)
		{
			if (getItem(index).equals(name))
			{
				canvas.removeItemAt(index);
				break;
			}
		}
	}

	public void addIcon(int index, ImageHolder image, Integer width, Integer position)
	{
		canvas.insertIcon(index, image, width, position);
	}

	/**
	 * Returns null for any index out of range instead of throwing.
	 */
	public String getItem(int index)
	{
		try
		{
			return (String)canvas.names.elementAt(index);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public int getItemCount()
	{
		return canvas.names.size();
	}

	/**
	 * Copies the names in the same order as the rows.
	 */
	public synchronized String[] getItems()
	{
		Vector names = canvas.names;
		int size = names.size();
		String[] items = new String[size];

		for (int index = size - 1; index >= 0; --index)
		{
			items[index] = (String)names.elementAt(index);
		}

		return items;
	}

	public String[] getSelectedItems()
	{
		return canvas.getSelectedNames();
	}

	/**
	 * Deselects only the first row with this name, then scrolls to the first visible item whose
	 * name starts with it.
	 */
	public void deselectItem(String name)
	{
		for (int index = 0; index < canvas.names.size(); ++index)
		{
			if (canvas.names.elementAt(index).equals(name))
			{
				canvas.deselectItem(index);
				canvas.selectMatch(name);
				break;
			}
		}
	}

	public void selectItem(int index)
	{
		canvas.selectItem(index);
	}

	public void removeIcon(int index, ImageHolder image)
	{
		canvas.removeIcon(index, image);
	}

	public boolean isBusy()
	{
		return busy;
	}

	/** Mixes two colour components in percent, using {@code belowPercent} when {@code first < second}. */
	public static int blendComponent(int first, int second, int percent, int belowPercent)
	{
		if (first < second)
		{
			percent = belowPercent;
		}

		return (first * percent + second * (100 - percent) + 50) / 100;
	}

	/**
	 * Blends each RGB channel separately; the alpha of both colours is ignored.
	 */
	public static Color blendColors(Color first, Color second, int percent, int belowPercent)
	{
		return blendRgb(first.getRed(), first.getGreen(), first.getBlue(), second.getRed(), second.getGreen(), second.getBlue(), percent, belowPercent);
	}

	public static Color blendRgb(int red, int green, int blue, int red2, int green2, int blue2, int percent, int belowPercent)
	{
		return new Color(blendComponent(red, red2, percent, belowPercent), blendComponent(green, green2, percent, belowPercent), blendComponent(blue, blue2, percent, belowPercent));
	}

	public void setTooltipOwner(LayoutTarget owner)
	{
		tooltipOwner = owner;
	}

	public void putOverlay(String key, Overlay overlay)
	{
		overlays.put(key, overlay);
		canvas.repaint();
	}

	public int getItemPosition(String name)
	{
		return canvas.getItemOffset(name);
	}

	public void setHandCursor(boolean enabled)
	{
		handCursor = enabled;
	}

	public void setChangeHandler(ChatWindow handler)
	{
		changeHandler = handler;
	}

	/**
	 * Same as the full constructor, without a tooltip owner.
	 */
	public Channel(ClientApplet applet, ActionListener actionListener, int mode, Color color, boolean fixedScrollbar, boolean tree, boolean keyboard)
	{
		this(applet, actionListener, mode, color, fixedScrollbar, tree, keyboard, null);
	}

	/**
	 * Builds the canvas, registers it as its own mouse, motion, component and (optionally) key
	 * listener, and adds it to the panel. The scrollbar is created here but is only added to the
	 * panel when it is fixed or when painting finds the rows taller than the view.
	 */
	public Channel(ClientApplet applet, ActionListener actionListener, int mode, Color color, boolean fixedScrollbar, boolean tree, boolean keyboard, LayoutTarget layoutTarget)
	{
		super(new BorderLayout());
		host = applet;
		owner = this;
		keyboardEnabled = keyboard;
		checkBoxes = tree;
		clickMode = mode;
		listener = actionListener;

		if (color != null)
		{
			panelBackground = color;
		}

		canvas = new ListCanvas();
		// A null background lets the panel inherit its parent's colour.
		this.setBackground(null);
		canvas.addMouseListener(canvas);
		canvas.setBackground(color);
		this.add(StringTable.getString(7449), canvas);
		canvas.addMouseMotionListener(canvas);
		canvas.addComponentListener(canvas);

		if (keyboard)
		{
			canvas.addKeyListener(canvas);
		}

		scrollbar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);
		scrollbar.addAdjustmentListener(canvas);
		scrollbar.setBackground(color);

		if (fixedScrollbar)
		{
			scrollbarFixed = true;
			this.setScrollbarVisible(true);
		}

		// Any Throwable from installing the wheel adapter turns the attempt off for every later
		// instance.
		if (imagesAvailable)
		{
			try
			{
				MouseWheelToKeyAdapter.install(canvas, canvas);
			}
			catch (Throwable e)
			{
				imagesAvailable = false;
			}
		}

		tooltipOwner = layoutTarget;
	}

	public class ListCanvas extends Component implements ComponentListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, EventProcessor, Notifier, ResourceProvider
	{
		/**
		 * Item names, in display order. All eight vectors in this block share the index of a row.
		 */
		public Vector names;
		/**
		 * Lower-cased names mapped to themselves. They are added and removed together with the
		 * rows, so a duplicate name shares one entry.
		 */
		public Hashtable lowerIndex;
		public Vector labels;
		public Vector fonts;
		public Vector colors;
		/**
		 * A non-null entry (the canvas itself) marks a selected row.
		 */
		public Vector states;
		/**
		 * For each row, a vector of ImageHolder icons, each optionally followed by an Integer
		 * width. A negative width draws the icon before the text. Integer.MIN_VALUE takes its
		 * width from an image property.
		 */
		public Vector children;
		/**
		 * Text rectangles from measureText: x is height minus ascent, y is the ascent, then width
		 * and height.
		 */
		public Vector bounds;
		public Vector markers;
		/**
		 * Name mapped to a one-element serial array used by touchItem. Duplicate names share one
		 * entry.
		 */
		public Hashtable rowStates;
		/**
		 * Images drawn in the last frame. imageUpdate keeps observing an animated image only while
		 * it is in this set.
		 */
		private Hashtable loadedImages;
		/**
		 * Images drawn in the current frame. It is cleared at the start of each paint and swapped
		 * with loadedImages at the end.
		 */
		private Hashtable renderedImages;
		private int scrollPosition = 0;
		/**
		 * Horizontal scroll in pixels, changed by 3 px per painted frame.
		 */
		private int horizontalScroll = 0;
		/**
		 * Widest row in pixels, set by recalcLayout and again by each drawItems pass.
		 */
		private int contentWidth = 0;
		/**
		 * rowHeight times the number of visible rows.
		 */
		private int totalHeight = 0;
		private int rowHeight = 0;
		/**
		 * Size of the drawing area (component size minus 2 by 4), or -1 before the first paint.
		 */
		private int viewWidth = -1;
		private int viewHeight = -1;
		private boolean hovered = false;
		private boolean scrollLeftHot = false;
		/**
		 * True when the mouse is over the right-hand zone of the list.
		 * Set in {@link #mouseMoved}; while set, painting scrolls the rows to the right.
		 */
		private boolean scrollRightHot = false;
		String caption = null;
		/** Name of the item highlighted through the notifier, or null. */
		private String activeName = null;
		/**
		 * Row fill colours by name, set through fire with ROW_COLOR.
		 */
		private Hashtable pendingOverlays = new Hashtable();
		private Image buffer = null;
		private Graphics bufferGraphics = null;
		private int animationFrame = 0;
		private long lastSparkleTime = 0L;
		/**
		 * Set during paintContents. A repaint asked for meanwhile is only recorded and is issued
		 * once painting ends.
		 */
		private volatile boolean painting = false;
		private volatile boolean repaintRequested = false;
		/** Smoothed paint duration in milliseconds, reported to the host after animated frames. */
		private float smoothedPaintMs = 0.0F;
		private Color shadowColor = new Color(224, 224, 224);
		/**
		 * Item index of the last type-ahead match; the next search starts from it.
		 */
		private int lastMatchIndex = -1;
		private String typedPrefix = StringTable.getString(5313);
		/**
		 * Type-ahead state: 0 after the first key, 1 while the same first letter is repeated to
		 * cycle through matches, 2 while a longer prefix is being typed.
		 */
		private int typeState = 0;
		private long lastKeyTime = -1L;
		/** Tooltip key of the row last shown by {@link #showTooltip}. */
		private String tooltipText;

		/**
		 * Vectors grow 100 rows at a time; the hashtables start at 20 entries.
		 */
		public ListCanvas()
		{
			names = new Vector(100, 100);
			lowerIndex = new Hashtable();
			labels = new Vector(100, 100);
			fonts = new Vector(100, 100);
			colors = new Vector(100, 100);
			states = new Vector(100, 100);
			children = new Vector(100, 100);
			bounds = new Vector(100, 100);
			markers = new Vector(100, 100);
			rowStates = new Hashtable(20);
			renderedImages = new Hashtable(20);
			loadedImages = new Hashtable(20);
		}

		/**
		 * Uses the ImageObserver flags: 48 is FRAMEBITS|ALLBITS and 192 is ERROR|ABORT. Before any
		 * frame is complete, it keeps observing unless loading failed. Once a frame is complete,
		 * it repaints and keeps observing only animated images (FRAMEBITS) that were drawn in the
		 * last frame.
		 */
		@Override
		public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height)
		{
			if ((flags & 48) == 0)
			{
				return (flags & 192) == 0 ? true : false;
			}
			else
			{
				this.repaint();
				return (flags & 16) != 0 && loadedImages.contains(image);
			}
		}

		/** Moves the given items together, starting at the position of the first of them. */
		public synchronized void groupItems(Vector items)
		{
			// Finds the smallest present index, then bubbles each item down to that slot in the
			// given order and moves the slot on. For example, rows [a,b,c,d] with items [d,b] give
			// [a,d,b,c]. Names not in the list are skipped.
			int first = Integer.MAX_VALUE;

			for (int index = 0; index < items.size(); ++index)
			{
				int position = this.indexOfName((String)items.elementAt(index));

				if (position >= 0 && position < first)
				{
					first = position;
				}
			}

			if (first < Integer.MAX_VALUE)
			{
				for (int index = 0; index < items.size(); ++index)
				{
					int position = this.indexOfName((String)items.elementAt(index));

					if (position >= first)
					{
						for (int row = position - 1; row >= first; --row)
						{
							this.swapWithNext(row);
						}

						++first;
					}
				}
			}

			repaint();
		}

		private final int indexOfName(String name)
		{
			for (int index = 0; index < names.size(); ++index)
			{
				if (names.elementAt(index).equals(name))
				{
					return index;
				}
			}

			return -1;
		}

		/**
		 * Bubble passes move header rows above any non-header row whose name the host does not
		 * report as registered; passes repeat until one makes no swap.
		 */
		public void sortGroups()
		{
			boolean sorted = false;

			while (sorted == false)
			{
				sorted = true;

				for (int index = 0; index < names.size() - 1; ++index)
				{
					if (this.isHeader(index) == false && this.isHeader(index + 1) && host.isRegistered(names.elementAt(index)) == false)
					{
						this.swapWithNext(index);
						sorted = false;
					}
				}
			}

			repaint();
		}

		/** True when the row starts with an icon of negative width. */
		public boolean isHeader(int index)
		{
			// The row's first icon counts as leading only when a negative Integer width follows
			// it.
			Vector icons = (Vector)children.elementAt(index);
			return icons.size() > 1 && icons.elementAt(1) instanceof Integer && ((Integer)icons.elementAt(1)).intValue() < 0;
		}

		/**
		 * Index values outside 0..size-2 are ignored. rowStates and lowerIndex are keyed by name,
		 * so they need no swap.
		 */
		private final synchronized void swapWithNext(int index)
		{
			if (index >= 0 && index < names.size() - 1)
			{
				this.swapElements(names, index);
				this.swapElements(labels, index);
				this.swapElements(fonts, index);
				this.swapElements(colors, index);
				this.swapElements(states, index);
				this.swapElements(children, index);
				this.swapElements(bounds, index);
				this.swapElements(markers, index);
			}
		}

		private final void swapElements(Vector vector, int index)
		{
			Object element = vector.elementAt(index);
			vector.setElementAt(vector.elementAt(index + 1), index);
			vector.setElementAt(element, index + 1);
		}

		public void setScrollPosition(int position)
		{
			scrollPosition = position;
			this.clampVertical();
		}

		public int getScrollPosition()
		{
			return scrollPosition;
		}

		/**
		 * When the content is narrower than the view, the scroll ends at 0.
		 */
		private final void clampHorizontal()
		{
			if (horizontalScroll > contentWidth - viewWidth)
			{
				horizontalScroll = contentWidth - viewWidth;
			}

			if (horizontalScroll < 0)
			{
				horizontalScroll = 0;
			}
		}

		/**
		 * Only the first selected row is checked against the child marker.
		 */
		public boolean hasMarkedItem()
		{
			for (int index = 0; index < names.size(); ++index)
			{
				if (isSelected(index))
				{
					return Channel.groupMarker == markers.elementAt(index);
				}
			}

			return false;
		}

		/**
		 * Separator rows are drawn as a horizontal line and can be neither selected nor clicked.
		 */
		public boolean isSeparator(int index)
		{
			return ((String)labels.elementAt(index)).equals(StringTable.getString(29444));
		}

		public void setCaption(String text)
		{
			caption = text;
			repaint();
		}

		/** Draws a dotted line, one pixel on and one off. */
		public void drawLine(Graphics g, int x, int y, int toX, int toY)
		{
			// Moves one pixel per step along both axes at once and draws every other pixel, never
			// the end point. For example, from (0,0) to (4,0) it draws pixels 0 and 2.
			boolean draw = false;

			while (true)
			{
				draw = !draw;

				if (draw)
				{
					g.drawLine(x, y, x, y);
				}

				if (x > toX)
				{
					--x;
				}
				else if (x < toX)
				{
					++x;
				}

				if (y > toY)
				{
					--y;
				}
				else if (y < toY)
				{
					++y;
				}

				if (x == toX && y == toY)
				{
					return;
				}
			}
		}

		/**
		 * While suspended or painting, the request is only flagged. paintContents issues it after
		 * it finishes.
		 */
		@Override
		public void repaint()
		{
			if (!suspended && !painting)
			{
				if (target != null)
				{
					target.repaint();
				}
				else
				{
					super.repaint();
				}
			}
			else
			{
				repaintRequested = true;
			}
		}

		/** Draws the text at every offset within the ring between the two radii. */
		private final void drawOutline(String text, int alpha, int innerRadius, int outerRadius, Graphics g, int x, int y)
		{
			// Compares squared distances, so no square root is needed. For radii 6 and 10, the
			// offset (7, 0) has distance 49, which lies between 36 and 100, so it is drawn.
			int outerSquare = outerRadius * outerRadius;
			int innerSquare = innerRadius * innerRadius;

			for (int dy = -outerRadius; dy <= outerRadius; ++dy)
			{
				for (int dx = -outerRadius; dx <= outerRadius; ++dx)
				{
					int distance = dx * dx + dy * dy;

					if (distance < outerSquare && distance > innerSquare)
					{
						g.drawString(text, x + dx, y + dy);
					}
				}
			}
		}

		private final void drawSparkle(Graphics g, String text, int x, int y)
		{
			// The frame advances only when more than 20 ms have passed since the last call, so
			// rows drawn in the same pass share a frame.
			long now = System.currentTimeMillis();

			if (now - lastSparkleTime > 20L)
			{
				++animationFrame;
			}

			lastSparkleTime = now;
			// The alpha swings between 9 and 39 with the frame; for example, frame 0 gives 15 + 9
			// = 24.
			int alpha = (int)(Math.sin((double)animationFrame / 10.0) * 15.0 + 15.0) + 9;
			int outerRadius = 10;
			int innerRadius = 8;
			Color glow;
			Color core;

			try
			{
				glow = new Color(200, 200, 0, alpha);
				core = new Color(255, 255, 255, alpha);
			}
			catch (Error e)
			{
				// When translucent colours are not available, opaque approximations and smaller
				// rings are used.
				glow = new Color(240 - alpha, 240 - alpha, 0);
				core = new Color(255 - alpha / 3, 255 - alpha / 3, 255 - alpha / 3);
				outerRadius = 8;
				innerRadius = 6;
			}

			g.setColor(glow);
			this.drawOutline(text, alpha, 6, outerRadius, g, x, y);
			g.setColor(core);
			this.drawOutline(text, alpha, 1, innerRadius, g, x, y);
		}

		/**
		 * Paints one frame. It moves the horizontal scroll, sizes the buffer, fills row
		 * backgrounds, draws overlays and items, frames the buffer, swaps the image sets and
		 * schedules the next frame if anything is animated.
		 */
		public synchronized void paintContents(Graphics g)
		{
			painting = true;
			repaintRequested = false;
			long start = System.currentTimeMillis();

			if (hovered)
			{
				// While the mouse is inside the list, a hot edge zone scrolls 3 px per frame;
				// after the mouse leaves, the scroll returns to 0 at the same speed. Each step
				// asks for another frame.
				if (scrollLeftHot && horizontalScroll > 0)
				{
					horizontalScroll -= 3;
					repaintRequested = true;
				}
				else if (scrollRightHot && horizontalScroll < contentWidth - viewWidth)
				{
					horizontalScroll += 3;
					repaintRequested = true;
				}
			}
			else if (horizontalScroll > 0)
			{
				horizontalScroll -= 3;
				repaintRequested = true;
			}

			this.clampHorizontal();
			renderedImages.clear();
			this.updateScrollbar();
			// The drawing area is inset by the 2-px frame; the buffer is drawn at (2, 2).
			int width = this.getSize().width - 2;
			int height = this.getSize().height - 4;

			if (width <= 0 || height <= 0)
			{
				painting = false;
				return;
			}

			if (Channel.this.hasExternalTarget)
			{
				bufferGraphics = g;
				viewWidth = width;
				viewHeight = height;
			}
			else if (buffer == null || width != viewWidth || height != viewHeight)
			{
				buffer = null;
				bufferGraphics = null;
				buffer = this.createImage(width, height);
				bufferGraphics = buffer.getGraphics();
				viewWidth = width;
				viewHeight = height;
				dirty = true;
			}

			width += 2;
			height += 4;

			if (!Channel.this.hasExternalTarget)
			{
				if (background == null)
				{
					bufferGraphics.setColor(panelBackground);
					bufferGraphics.fillRect(0, 0, width, height);
				}
				else
				{
					GraphicsUtil.paintBackground(bufferGraphics, viewWidth, viewHeight, background, panelBackground);
				}
			}

			boolean animated = false;

			// This first pass fills only the backgrounds of visible rows, so overlays land above
			// the fills and below the text that drawItems draws next.
			if (rowHeight > 0 || names.size() > 0)
			{
				int maxWidth = 0;
				int count = names.size();
				int rowTop = -scrollPosition;
				boolean expanded = true;
				int row = 0;

				// Rows are laid out up to one row past the bottom of the view; hidden group
				// children take no space.
				while (rowTop < viewHeight + rowHeight && row < count)
				{
					Object marker = markers.elementAt(row);

					// rows of a collapsed group are skipped
					if (expanded || marker != Channel.groupMarker)
					{
						expanded = marker != Channel.separatorMarker;

						if (rowTop > -rowHeight)
						{
							this.prepareRow(g, row, rowTop, false);
						}

						rowTop += rowHeight;
					}

					++row;
				}

				this.paintOverlays(bufferGraphics, width, height, scrollPosition);
				animated = this.drawItems(bufferGraphics, width, maxWidth, count, null, 0, 0);
			}

			this.updateOverlays(bufferGraphics, width, height, horizontalScroll, scrollPosition);

			// The caption shows only while the list is empty, centred in the view.
			if (caption != null && names.size() == 0)
			{
				ClientApplet.drawWrappedText(bufferGraphics, viewWidth / 2, viewHeight / 2, 1, 1, caption, 0, 14, -1);
			}

			if (!Channel.this.hasExternalTarget)
			{
				// Without a scrollbar, the buffer is clipped 2 px short so the right bevel lines
				// stay visible.
				if (!Channel.this.scrollbarShown)
				{
					g.setClip(0, 0, width - 2, height);
				}

				g.drawImage(buffer, 2, 2, this);
				g.setClip(0, 0, width, height);

				// Outside flat mode, the top 2 px are filled with the background and the black top
				// line is reduced to a point.
				if (!Channel.this.flat)
				{
					g.setColor(Channel.this.background == null ? Channel.this.panelBackground : Channel.this.background);
					g.fillRect(0, 0, width, 2);
				}

				g.setColor(Color.gray);

				if (Channel.this.flat)
				{
					g.drawLine(0, 0, width - 1, 0);
				}

				g.drawLine(0, 0, 0, height - 1);
				g.setColor(Color.black);
				g.drawLine(1, 1, Channel.this.flat ? width : 1, Channel.this.flat ? 1 : 0);
				g.drawLine(1, 1, 1, height - 1);
				g.setColor(Color.lightGray);
				g.drawLine(1, height - 2, width - 1, height - 2);
				g.setColor(shadowColor);
				g.drawLine(0, height - 1, width - 1, height - 1);

				if (!Channel.this.scrollbarShown)
				{
					g.setColor(Color.lightGray);
					g.drawLine(width - 2, height - 3, width - 2, 2);
					g.setColor(shadowColor);
					g.drawLine(width - 1, height - 1, width - 1, 1);
				}
			}

			// the images drawn in this frame become the loaded set
			Hashtable previous = loadedImages;
			loadedImages = renderedImages;
			renderedImages = previous;
			// Shows the scrollbar only when the visible rows are taller than the view, unless it
			// is fixed.
			Channel.this.setScrollbarVisible(viewHeight < totalHeight);
			painting = false;

			// Keeps an exponential average: for example, 10 ms followed by a 20 ms frame gives 11
			// ms. The host uses it to schedule the next frame.
			if (animated)
			{
				smoothedPaintMs = smoothedPaintMs * 0.9F + (float)(System.currentTimeMillis() - start) * 0.1F;
				host.scheduleRepaint(this, smoothedPaintMs);
			}

			if (repaintRequested)
			{
				this.repaint();
			}
		}

		/**
		 * Draws each visible row's leading icons, text, effects, group guides and trailing icons,
		 * records the widest row in contentWidth, and returns whether any effect needs another
		 * frame.
		 */
		public boolean drawItems(Graphics g, int width, int maxWidth, int count, Color forcedColor, int offsetX, int offsetY)
		{
			boolean animated = false;
			int rowTop = -scrollPosition;
			boolean expanded = true;
			int groupTop = -1;
			int row = 0;

			while (rowTop < viewHeight + rowHeight && row < count)
			{
				Object marker = markers.elementAt(row);

				if (expanded || marker != Channel.groupMarker)
				{
					expanded = marker != Channel.separatorMarker;

					if (rowTop > -rowHeight)
					{
						// Text starts 3 px in, moved by the horizontal scroll. Group mode adds 11
						// px for the box and 16 px more for child rows.
						int x = 3 - horizontalScroll;

						if (Channel.this.checkBoxes)
						{
							x += 11 + (marker == Channel.groupMarker ? 16 : 0);
						}

						// In this pass prepareRow only sets the colour; the backgrounds were
						// filled earlier.
						Rectangle textBounds = (Rectangle)bounds.elementAt(row);
						g.setColor(Channel.this.textColor);
						Color rowColor = this.prepareRow(g, row, rowTop, true);
						int middle = rowTop + rowHeight / 2;

						if (!this.isSeparator(row))
						{
							Vector icons = (Vector)children.elementAt(row);
							int iconIndex = 0;

							// icons with a negative width are drawn before the text
							while (iconIndex < icons.size())
							{
								// The loop stops at the first icon with a width of zero or more;
								// drawIcons draws the rest after the text.
								int iconWidth = 0;
								ImageHolder icon = (ImageHolder)icons.elementAt(iconIndex++);

								if (iconIndex < icons.size() && icons.elementAt(iconIndex) instanceof Integer)
								{
									iconWidth = (Integer)icons.elementAt(iconIndex++);
								}

								if (iconWidth >= 0)
								{
									break;
								}

								int advance = icon.getWidth(null);
								int minimum;

								// A width of Integer.MIN_VALUE takes the minimum advance from an
								// image property. It defaults to 24 for images narrower than 23 px
								// and to the width plus 1 otherwise. For example, a 16-px icon
								// advances 24 px.
								if (iconWidth == Integer.MIN_VALUE)
								{
									int fallback = advance < 23 ? 24 : advance + 1;
									minimum = icon.getIntOr(StringTable.getString(29405), fallback);
								}
								else
								{
									minimum = -iconWidth;
								}

								if (minimum > advance)
								{
									advance = minimum;
								}

								if (icon.isRealImage())
								{
									icon.draw(g, x, rowTop + (rowHeight - icon.getHeight(null)) / 2, this);
									renderedImages.put(icon.getImage(), icon.getImage());
								}

								x += advance;
							}

							g.setFont(font);
							g.drawString("", 0, 0);
							Font rowFont = (Font)fonts.elementAt(row);
							g.setFont(rowFont);
							String label = (String)labels.elementAt(row);
							String name = (String)names.elementAt(row);
							boolean namePrefixed = Channel.this.checkBoxes && label.startsWith(name);
							Color baseColor = g.getColor();
							int textX = x + offsetX;
							// Centres the text box in the row and adds the ascent to reach the
							// baseline. For example, with rowHeight 22, height 16 and ascent 12,
							// the baseline is rowTop + 3 + 12.
							int textY = rowTop + (rowHeight - textBounds.height) / 2 + textBounds.y + offsetY;
							int outlineWidth = 0;
							boolean hoverRow = this.isHoverRow(row);

							if (hoverRow && Channel.this.pressed)
							{
								textX += 3;
								textY += 2;
							}

							// Effects are chosen by host membership in this order: tile border,
							// flag sparkle, sparkle strip, then pulse, shimmer, glow and badge.
							// Only the first match applies.
							ItemRenderer decorator = null;

							if (host.isEnabled())
							{
								if (host.tileUsers.containsKey(name))
								{
									decorator = this.getTileBorderDecorator();
								}
								else if (host.flagUsers.containsKey(name))
								{
									if (host.isEnabled())
									{
										this.drawSparkle(g, name, textX, textY);
										outlineWidth = 1;
										animated = true;
									}
								}
								else if (host.sparkleUsers.containsKey(name))
								{
									if (host.isEnabled())
									{
										System.currentTimeMillis();
										Channel.sparkle.setOpacity(240);
										Channel.sparkle.draw(g, 0, rowTop + rowHeight - Channel.sparkle.getHeight(), viewWidth);
										outlineWidth = 2;

										if (rowColor != Channel.this.panelBackground && !GraphicsUtil.fillTinted(g, 0, rowTop, viewWidth, rowHeight, rowColor, 0.5F))
										{
											g.setColor(rowColor);
											g.fillRect(0, rowTop, viewWidth, rowHeight);
										}

										animated = true;
									}
								}
								else if (host.isEnabled())
								{
									if (host.pulseUsers.containsKey(name))
									{
										decorator = this.getPulseDecorator();
									}
									else if (host.shimmerUsers.containsKey(name))
									{
										decorator = this.getShimmerDecorator();
									}
									else if (host.glowUsers.containsKey(name))
									{
										decorator = this.getGlowDecorator();
									}
									else if (host.badgeUsers.containsKey(name))
									{
										decorator = this.getBadgeDecorator();
									}
								}
							}

							// Decorators get the text position, the label, the name, the bounds
							// and the icon start x. They can move x, which the trailing icons then
							// use.
							ItemRenderer.RenderInfo info = null;

							if (decorator != null)
							{
								info = new ItemRenderer.RenderInfo();
								info.textX = textX;
								info.baseline = textY;
								info.text = label;
								info.name = name;
								info.bounds = textBounds;
								info.x = x;
								info.viewWidth = viewWidth;
								info.rowTop = rowTop;
								info.color = Channel.this.panelBackground;
							}

							// Only exceptions from drawBackground are caught and reported; the
							// later decorator calls are not guarded.
							if (decorator != null && !decorator.skipsBackground())
							{
								try
								{
									animated = decorator.drawBackground(g, info) || animated;
								}
								catch (Exception e)
								{
									host.reportError(StringTable.getString(29410), e, "");
								}
							}

							// The hovered row is underlined under the name alone when the label
							// starts with it, and under the whole label otherwise.
							if (hoverRow)
							{
								g.setColor(baseColor);
								int underline = ((FontMetrics)GraphicsUtil.fontMetrics(rowFont)[0]).stringWidth(namePrefixed ? name : label);
								g.drawLine(textX, textY + 2, textX + underline, textY + 2);
							}

							if (outlineWidth > 0)
							{
								// Luminance weights 299/587/114 give at most 255000. Above 100000
								// (about 39 % bright) the text gets dark shades; otherwise it gets
								// light highlights. For example, white text gets black outlines.
								Color[] outline;

								// dark outline for light text, light outline for dark text
								if (baseColor.getRed() * 299 + baseColor.getGreen() * 587 + baseColor.getBlue() * 114 > 100000)
								{
									outline = shades;
								}
								else
								{
									outline = highlights;
								}

								// Each step draws the label offset by step+1 px in four
								// directions; it stops at the outline width or the number of
								// colours, whichever comes first.
								for (int step = 0; step < outline.length && step < outlineWidth; ++step)
								{
									g.setColor(outline[step]);
									g.drawString(label, textX - (step + 1), textY);
									g.drawString(label, textX + (step + 1), textY);
									g.drawString(label, textX, textY - (step + 1));
									g.drawString(label, textX, textY + (step + 1));
								}

								g.setColor(baseColor);
							}

							// When the label begins with the name, the whole label is drawn
							// halfway towards the row colour, and the name is then redrawn on top
							// at full colour.
							if (namePrefixed)
							{
								g.setColor(Channel.blendColors(baseColor, rowColor, 50, 50));
							}

							if (forcedColor != null)
							{
								g.setColor(forcedColor);
							}

							if (decorator != null && !decorator.usesPlainText())
							{
								animated = decorator.drawText(g, info) || animated;
							}
							else
							{
								g.drawString(label, textX, textY);
							}

							if (decorator != null)
							{
								animated = decorator.drawOverlay(g, info) || animated;
							}

							if (namePrefixed)
							{
								g.setColor(baseColor);

								if (forcedColor != null)
								{
									g.setColor(forcedColor);
								}

								g.drawString(name, textX, textY);
							}

							if (Channel.this.checkBoxes)
							{
								if (marker != Channel.separatorMarker && marker != Channel.headerMarker)
								{
									// A child row draws a dotted stub to its text. The last
									// visible child of a group, or one at the bottom of the view,
									// also draws the vertical guide up to the header.
									if (marker == Channel.groupMarker)
									{
										int lineX = x - 16 + 1;
										g.setColor(Channel.markerColors[0]);
										this.drawLine(g, lineX + 2, middle, x - 6, middle);

										// the last visible child of a group draws the vertical guide line
										if (row == count - 1 || markers.elementAt(row + 1) != Channel.groupMarker || rowTop >= viewHeight)
										{
											this.drawLine(g, lineX, middle, lineX, groupTop);
										}
									}
								}
								else
								{
									// The header draws its box with a plus when collapsed, and its
									// bottom becomes the top of the guide line.
									Channel.this.drawMarker(g, x - 8, middle, marker == Channel.separatorMarker);
									groupTop = rowTop + rowHeight;
								}
							}

							int textStart = x;

							if (info != null)
							{
								textStart = info.x;
								x = this.drawIcons(rowTop, info.x, textBounds, icons);
								info.x = x;
							}
							else
							{
								x = this.drawIcons(rowTop, x, textBounds, icons);
							}

							// With a decorator, drawAfterIcons runs first, the icons may be
							// redrawn from the text start, and drawLast runs with the final x.
							if (decorator != null)
							{
								boolean iconAnimated = decorator.drawAfterIcons(g, info) || animated;

								if (decorator.redrawsIcons())
								{
									x = this.drawIcons(rowTop, textStart, textBounds, icons);
								}

								info.x = x;
								animated = decorator.drawLast(g, info) || iconAnimated;
							}
						}
						else
						{
							g.drawLine(0, middle, width, middle);
						}

						// Adds the scroll back, so the widest row is measured in content
						// coordinates.
						int rowWidth = x + horizontalScroll;

						if (rowWidth > maxWidth)
						{
							maxWidth = rowWidth;
						}
					}

					rowTop += rowHeight;
				}

				++row;
			}

			contentWidth = maxWidth;
			return animated;
		}

		/**
		 * Each decorator is created on first use and then reused for every row of this list.
		 */
		private final ItemRenderer getGlowDecorator()
		{
			if (Channel.this.glowDecorator == null)
			{
				Channel.this.glowDecorator = new ForwardingRenderer(new GlowTextEffect(host));
			}

			return Channel.this.glowDecorator;
		}

		private final ItemRenderer getShimmerDecorator()
		{
			if (Channel.this.shimmerDecorator == null)
			{
				Channel.this.shimmerDecorator = new ForwardingRenderer(new ShimmerTextPainter(host));
			}

			return Channel.this.shimmerDecorator;
		}

		private final ItemRenderer getBadgeDecorator()
		{
			if (Channel.this.badgeDecorator == null)
			{
				Channel.this.badgeDecorator = new TextBadgeRenderer(host);
			}

			return Channel.this.badgeDecorator;
		}

		private final ItemRenderer getPulseDecorator()
		{
			if (Channel.this.pulseDecorator == null)
			{
				Channel.this.pulseDecorator = new ForwardingRenderer(new PulsingTextEffect(host));
			}

			return Channel.this.pulseDecorator;
		}

		private final ItemRenderer getTileBorderDecorator()
		{
			if (Channel.this.tileBorderDecorator == null)
			{
				Channel.this.tileBorderDecorator = new ForwardingRenderer(new TileBorderTextEffect(host));
			}

			return Channel.this.tileBorderDecorator;
		}

		/** Draws the icons that follow the text and returns the x position after them. */
		private final int drawIcons(int rowTop, int textStart, Rectangle textBounds, Vector icons)
		{
			// Trailing icons begin right after the measured text. Icons without a width get 18 px.
			// Icons with a negative width were already drawn before the text and are skipped.
			int position = textStart + textBounds.width;
			int index = 0;

			while (index < icons.size())
			{
				int iconWidth = 18;
				ImageHolder icon = (ImageHolder)icons.elementAt(index);
				++index;

				if (index < icons.size() && icons.elementAt(index) instanceof Integer)
				{
					iconWidth = (Integer)icons.elementAt(index);
					++index;
				}

				if (iconWidth >= 0)
				{
					// Unless the image has a boolean property set, it is drawn at the slot width
					// and at most 18 px high, centred vertically; otherwise it is drawn at its
					// natural size.
					if (!icon.getBoolean(StringTable.getString(28421)))
					{
						int iconHeight = Math.min(icon.getDisplayHeight(null), 18);

						if (iconHeight > 0)
						{
							icon.drawRect(bufferGraphics, position, rowTop + (rowHeight - iconHeight) / 2, iconWidth, iconHeight, this);
						}
					}
					else
					{
						int imageWidth = icon.getWidth(null);
						int imageHeight = icon.getHeight(null);
						icon.drawRect(bufferGraphics, position, rowTop + (rowHeight - imageHeight) / 2, imageWidth, imageHeight, this);
					}

					Image image = icon.getImage();
					renderedImages.put(image, image);
					// Each trailing icon is followed by a 1-px gap.
					position += iconWidth + 1;
				}
			}

			return position;
		}

		/** Sets the text colour of a row and, unless {@code colorOnly}, fills its background. */
		private final Color prepareRow(Graphics g, int index, int rowTop, boolean colorOnly)
		{
			// Fills are checked in this order: active row, then overlay colour, then selection,
			// then recent touch. The first two apply to unselected rows and, in busy mode, to the
			// selected row as well. It returns the row colour that drawItems blends with.
			Color rowColor = Channel.this.panelBackground;
			Object state = states.elementAt(index);
			boolean unselected = state == null || Channel.this.busy;

			if (unselected && (activeName != null && activeName.equals(names.elementAt(index))))
			{
				if (!colorOnly)
				{
					this.highlightActiveRow(g, rowTop);
				}
			}
			else if (unselected && pendingOverlays.get(names.elementAt(index)) != null)
			{
				if (!colorOnly)
				{
					this.fillOverlayRow(g, rowTop, index);
				}
			}
			else if (state != null)
			{
				// A selected row is filled with the selection colour, or the active colour in busy
				// mode, and its text uses the normal background colour.
				rowColor = Channel.this.busy ? Channel.this.activeColor : Channel.this.selectionColor;

				if (!colorOnly)
				{
					bufferGraphics.setColor(rowColor);
					bufferGraphics.fillRect(0, rowTop, viewWidth, rowHeight);
				}

				bufferGraphics.setColor(normalBackground);
			}
			else
			{
				// Unselected rows use their own text colour. A tint of 80 % background and 70 %
				// for darker components is added while the row is among the two most recently
				// touched.
				Color color = (Color)colors.elementAt(index);
				int[] rowState = (int[])rowStates.get(names.elementAt(index));

				// recently touched rows are tinted
				if (rowState != null && rowState[0] > clickSerial - 2)
				{
					bufferGraphics.setColor(rowColor = Channel.blendColors(panelBackground, color, 80, 70));

					if (!colorOnly)
					{
						bufferGraphics.fillRect(0, rowTop, viewWidth, rowHeight);
					}
				}

				bufferGraphics.setColor(color);
			}

			return rowColor;
		}

		/**
		 * Draws into the off-screen buffer, not into the given graphics.
		 */
		private final void highlightActiveRow(Graphics g, int rowTop)
		{
			bufferGraphics.setColor(new Color(233, 233, 255));
			bufferGraphics.fillRect(0, rowTop, viewWidth, rowHeight);
			bufferGraphics.setColor(Color.black);
		}

		private final void fillOverlayRow(Graphics g, int rowTop, int index)
		{
			Color color = (Color)pendingOverlays.get(names.elementAt(index));
			bufferGraphics.setColor(color);
			bufferGraphics.fillRect(0, rowTop, viewWidth, rowHeight);
			bufferGraphics.setColor(Color.black);
		}

		/**
		 * Draws every overlay before the row text, passing the frame's image set so their images
		 * are tracked as well.
		 */
		private final void paintOverlays(Graphics g, int width, int height, int position)
		{
			boolean animated = false;

			for (Enumeration keys = Channel.this.overlays.keys(); keys.hasMoreElements(); ((Overlay)Channel.this.overlays.get(keys.nextElement())).draw(g, width, height, Channel.this.canvas, renderedImages))
			{
			}

			if (animated)
			{
				host.scheduleRepaint(this, -1.0F);
			}
		}

		/**
		 * Runs after the rows are drawn. Finished overlays are removed, and any overlay that still
		 * animates requests another frame.
		 */
		private final void updateOverlays(Graphics g, int width, int height, int horizontal, int vertical)
		{
			boolean animated = false;

			for (Enumeration keys = Channel.this.overlays.keys(); keys.hasMoreElements();)
			{
				Object key = keys.nextElement();
				Overlay overlay = (Overlay)Channel.this.overlays.get(key);

				// finished overlays are removed
				if (overlay.update(g, horizontal, vertical, width, height, Channel.this.canvas, renderedImages))
				{
					Channel.this.overlays.remove(key);

					if (ClientApplet.debug)
					{
						ClientApplet.appendLog(StringTable.getString(28404) + overlay.getName());
					}
				}

				if (overlay.needsRepaint())
				{
					animated = true;
				}
			}

			if (animated)
			{
				host.scheduleRepaint(this, -1.0F);
			}
		}

		/**
		 * Saves the pointer position and recomputes the hovered row from it.
		 */
		private final void updateMouse(MouseEvent event)
		{
			mouseX = event.getX();
			mouseY = event.getY();
			this.updateHover();
		}

		/** Recalculates {@link #hoverIndex} from {@link #mouseY} and updates the tooltip. */
		private final void updateHover()
		{
			// The visible row is (mouseY + scrollPosition) / rowHeight; for example, y 45 with
			// scroll 20 and height 22 gives row 2. When the row changes, the old tooltip is
			// removed by its key before the new one is shown.
			int previous = hoverIndex;

			if (rowHeight <= 0)
			{
				hoverIndex = -1;
			}
			else if (hovered)
			{
				hoverIndex = (mouseY + scrollPosition) / rowHeight;
			}
			else
			{
				hoverIndex = -1;
			}

			if (tooltipOwner != null && hoverIndex != previous)
			{
				if (tooltipText != null)
				{
					host.tooltips.removeTooltip(tooltipText);
				}
				else if (this.isValidIndex(previous))
				{
					host.tooltips.removeTooltip(this.describeItem(previous));
				}

				if (this.isValidIndex(hoverIndex))
				{
					this.showTooltip(hoverIndex);
				}
			}
		}

		/**
		 * The tooltip key is kept so that it can be removed later even if the rows change.
		 */
		public void showTooltip(int index)
		{
			tooltipText = this.describeItem(index);
			host.tooltips.showTooltip("" + names.elementAt(this.rowIndexOf(index)), tooltipText, this, tooltipOwner, this.getItemBounds(index), StringTable.getString(8455));
		}

		/**
		 * Converts a visible row to a rectangle as wide as the canvas and one row high. It adds
		 * the offsets of each parent until it reaches the tooltip owner, a container with
		 * PaddedLayout, or the top.
		 */
		public Rectangle getItemBounds(int index)
		{
			Rectangle result = new Rectangle();
			int top = index * rowHeight - scrollPosition;
			int left = 3 - horizontalScroll;
			Rectangle own = this.getBounds();
			result.x = left + own.x;
			result.y = top + own.y;
			Container parent = this.getParent();

			while (true)
			{
				if (parent != null && parent != tooltipOwner && !(parent.getLayout() instanceof PaddedLayout))
				{
					Rectangle parentBounds = parent.getBounds();
					result.x += parentBounds.x;
					result.y += parentBounds.y;
					parent = parent.getParent();
					continue;
				}

				result.width = own.width;
				result.height = rowHeight;
				return result;
			}
		}

		/** Returns true when the row with the given index is under the cursor. */
		private final boolean isHoverRow(int index)
		{
			// Compares item indices, so hovering over a visible row maps past the hidden children
			// of collapsed groups.
			if (!hovered)
			{
				return false;
			}
			else
			{
				return this.rowIndexOf(hoverIndex) == index;
			}
		}

		private final void updateScrollbar()
		{
			// Enlarges the visible amount so that the thumb is at least 17 px on a track of
			// viewHeight - 34, while keeping maximum - visible equal to the real scroll range. For
			// example, view 134 and total 10000 give ratio 0.17, maximum 11886 and visible 2020.
			int maximum = totalHeight;
			int visible = viewHeight;

			// keep the scrollbar thumb at least 17 pixels tall
			if (viewHeight > 68 && totalHeight > viewHeight && (float)((viewHeight - 34) * viewHeight) / totalHeight < 17.0F)
			{
				float ratio = 17.0F / (viewHeight - 34.0F);
				int range = totalHeight - viewHeight;
				maximum = (int)((float)range / (1.0F - ratio));
				visible = maximum - range;
			}

			scrollbar.setValues(scrollPosition, visible, 0, maximum);
		}

		@Override
		public void update(Graphics g)
		{
			this.paint(g);
		}

		private final void clampVertical()
		{
			// Allows scrolling 3 px past the last row. When the content is shorter than the view,
			// the result is 0.
			if (scrollPosition + viewHeight - 3 > totalHeight)
			{
				scrollPosition = totalHeight - viewHeight + 3;
			}

			if (scrollPosition < 0)
			{
				scrollPosition = 0;
			}
		}

		/**
		 * Recomputes the shared row height, the total height and the widest row from all texts and
		 * icons, then clamps the scroll and updates the hover. It runs after each add or remove,
		 * so bulk changes cost O(n) per row.
		 */
		private final void recalcLayout()
		{
			int maxHeight = 0;
			int maxWidth = 0;
			boolean hasIcons = false;

			for (int index = 0; index < bounds.size(); ++index)
			{
				Rectangle textBounds = (Rectangle)bounds.elementAt(index);
				// The row width is the text width + 2, plus 2 if the row has icons, plus width+1
				// for each icon with an Integer width or 19 for an icon without one.
				int rowWidth = textBounds.width + 2;
				Vector icons = (Vector)children.elementAt(index);

				if (icons.size() > 0)
				{
					rowWidth += 2;
				}

				for (int iconIndex = 0; iconIndex < icons.size(); ++iconIndex)
				{
					hasIcons = true;
					Object next;

					if (iconIndex + 1 < icons.size())
					{
						next = icons.elementAt(iconIndex + 1);
					}
					else
					{
						next = this;
					}

					if (next instanceof Integer)
					{
						++iconIndex;
						rowWidth += (Integer)next + 1;
					}
					else
					{
						rowWidth += 19;
					}
				}

				if (maxHeight < textBounds.height)
				{
					maxHeight = textBounds.height;
				}

				if (maxWidth < rowWidth)
				{
					maxWidth = rowWidth;
				}
			}

			// Any icon raises the text height to at least 18; the 4 px added next is the row
			// padding. For example, 15-px text with icons gives rows 22 px high.
			if (hasIcons)
			{
				if (18 > maxHeight)
				{
					maxHeight = 18;
				}
			}

			maxHeight += 4;
			rowHeight = maxHeight;
			totalHeight = maxHeight * this.visibleRowCount();
			contentWidth = maxWidth;
			this.clampVertical();
			this.updateHover();
			this.repaint();
		}

		private final int visibleRowCount()
		{
			// In group mode the count of visible rows skips the children of collapsed groups.
			return Channel.this.checkBoxes ? this.rowIndexOf(-2) : names.size();
		}

		/**
		 * Returns the item index of the given visible row, skipping rows of collapsed groups.
		 * For -2 returns the number of visible rows.
		 */
		private final int rowIndexOf(int visibleRow)
		{
			// Counts the rows not hidden by a collapsed header. For example, markers [collapsed,
			// child, child, none] map visible row 1 to item 3, and -2 gives 2. A row past the end
			// returns 1000000, which callers treat as invalid.
			boolean expanded = true;
			int count = 0;

			for (int index = 0; index < markers.size(); ++index)
			{
				Object marker = markers.elementAt(index);

				if (expanded || marker != Channel.groupMarker)
				{
					++count;
					expanded = marker != Channel.separatorMarker;
				}

				if (count == visibleRow + 1)
				{
					return index;
				}
			}

			if (visibleRow == -2)
			{
				return count;
			}
			else
			{
				return 1000000;
			}
		}

		/** Removes the leading icons of the named row, or of all rows when {@code name} is null. */
		public synchronized void clearLeadingIcons(boolean repaintNow, String name)
		{
			// Removes icon and width pairs from the front only while the width is a negative
			// Integer.
			for (int index = 0; index < names.size(); ++index)
			{
				if (name == null || name.equals(names.elementAt(index)))
				{
					Vector icons = (Vector)children.elementAt(index);

					while (icons.size() >= 2)
					{
						Object width = icons.elementAt(1);

						if (!(width instanceof Integer) || (Integer)width >= 0)
						{
							break;
						}

						icons.removeElementAt(0);
						icons.removeElementAt(0);
					}
				}
			}

			if (repaintNow)
			{
				this.repaint();
			}
		}

		public Rectangle measureText(String text, Font textFont)
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			toolkit.getFontMetrics(Channel.this.font);
			toolkit = Toolkit.getDefaultToolkit();
			FontMetrics metrics = toolkit.getFontMetrics(textFont);
			int width = metrics.stringWidth(text);
			int height = metrics.getHeight();
			int ascent = metrics.getAscent();
			// Packs the metrics as x = height minus ascent, y = ascent, then width and height.
			return new Rectangle(height - ascent, ascent, width, height);
		}

		/**
		 * Adds one entry to every parallel vector and relays out the list. A null colour falls
		 * back to the text colour, and a null label to the name. Returns the new item index.
		 */
		public synchronized int addItemWith(String name, String label, Color color, Font textFont, Object marker)
		{
			if (color == null)
			{
				color = Channel.this.textColor;
			}

			if (label == null)
			{
				label = name;
			}

			Rectangle textBounds = this.measureText(label, textFont);
			int index = names.size();
			names.addElement(name);

			if (name != null)
			{
				String lower = name.toLowerCase();
				lowerIndex.put(lower, lower);
			}

			labels.addElement(label);
			fonts.addElement(textFont);
			colors.addElement(color);
			states.addElement(null);
			children.addElement(new Vector(1, 2));
			bounds.addElement(textBounds);
			markers.addElement(marker);
			// The starting serial of -10000 keeps a new row untinted until touchItem is called for
			// it.
			int[] rowState = new int[1];
			rowState[0] = -10000;
			rowStates.put(name, rowState);
			this.recalcLayout();
			return index;
		}

		public void removeItemAt(int index)
		{
			this.removeRow(index, true);
		}

		/**
		 * Deselects first so that selectedCount and the busy event stay consistent. relayout false
		 * lets clearAll relayout just once.
		 */
		public synchronized void removeRow(int index, boolean relayout)
		{
			if (isSelected(index))
			{
				deselectItem(index);
			}

			rowStates.remove(Channel.this.getItem(index));

			if (names.elementAt(index) != null)
			{
				lowerIndex.remove(names.elementAt(index).toString().toLowerCase());
			}

			names.removeElementAt(index);
			labels.removeElementAt(index);
			fonts.removeElementAt(index);
			colors.removeElementAt(index);
			states.removeElementAt(index);
			children.removeElementAt(index);
			bounds.removeElementAt(index);
			markers.removeElementAt(index);

			if (relayout)
			{
				this.recalcLayout();
			}
		}

		/**
		 * A runtime error while painting is reported to the host and then rethrown.
		 */
		@Override
		public synchronized void paint(Graphics g)
		{
			try
			{
				this.paintContents(g);
			}
			catch (RuntimeException e)
			{
				if (host != null)
				{
					host.reportError(StringTable.getString(28396), e, null);
				}

				throw e;
			}
		}

		/**
		 * Adds an icon to a row. A negative width puts the icon before the text;
		 * {@code position} counts icons from the start of its group.
		 */
		public synchronized void insertIcon(int index, ImageHolder image, Integer width, Integer position)
		{
			// Leading icons are always inserted, even if already present; a trailing icon that is
			// already present is skipped. Without a position, a trailing icon is appended and a
			// leading one goes at the end of the leading block. A position counts icon and width
			// pairs from the start of the chosen block. For example, [A,-16,B,12] with a leading C
			// of -20 gives [A,-16,C,-20,B,12].
			if (image != null)
			{
				Vector icons = (Vector)children.elementAt(index);
				boolean leading = width != null && width.intValue() < 0;

				if (leading || !icons.contains(image))
				{
					int insertAt = icons.size();

					if (leading || position != null)
					{
						while (insertAt - 1 >= 0)
						{
							Object element = icons.elementAt(insertAt - 1);

							if (element instanceof Integer && ((Integer)element).intValue() < 0)
							{
								break;
							}

							--insertAt;
						}

						if (position != null)
						{
							int remaining = position;
							int end = icons.size();

							if (leading)
							{
								end = insertAt;
								insertAt = 0;
							}

							while (remaining > 0 && insertAt < end)
							{
								--remaining;
								++insertAt;

								if (insertAt < end && icons.elementAt(insertAt) instanceof Integer)
								{
									++insertAt;
								}
							}
						}
					}

					// The width is inserted first, so the image ends up just before it.
					if (width != null)
					{
						icons.insertElementAt(width, insertAt);
					}

					icons.insertElementAt(image, insertAt);
				}

				this.recalcLayout();
				this.repaint();
			}
		}

		/**
		 * Removes the image by identity, together with the width that follows it.
		 */
		public void removeIcon(int index, ImageHolder image)
		{
			synchronized (this)
			{
				Vector icons = (Vector)children.elementAt(index);

				for (int iconIndex = 0; iconIndex < icons.size(); ++iconIndex)
				{
					if (icons.elementAt(iconIndex) == image)
					{
						icons.removeElementAt(iconIndex);

						if (iconIndex < icons.size() && icons.elementAt(iconIndex) instanceof Integer)
						{
							icons.removeElementAt(iconIndex);
						}
					}
				}
			}

			this.repaint();
		}

		/**
		 * Does nothing when clickMode is 0, or for separators and rows already selected. In busy
		 * mode, or in single mode with a row already selected, every other row is deselected and
		 * busy mode ends. Errors such as a bad index are ignored, but changeHandler is still
		 * refreshed.
		 */
		public void selectItem(int index)
		{
			if (Channel.this.clickMode > 0)
			{
				try
				{
					if (!this.isSeparator(index) && !this.isSelected(index))
					{
						if (Channel.this.busy || Channel.this.clickMode == 1 && Channel.this.selectedCount > 0)
						{
							for (int other = 0; other < names.size(); ++other)
							{
								if (this.isSelected(other))
								{
									this.deselectItem(other);
								}
							}

							Channel.this.busy = false;
						}

						states.setElementAt(this, index);
						Channel.this.selectedCount++;
						this.repaint();
					}
				}
				catch (Exception e)
				{
				}

				if (Channel.this.changeHandler != null)
				{
					Channel.this.changeHandler.refreshEditorText();
				}
			}
		}

		/**
		 * In busy mode the listener is told before the row is cleared, with event id 0 and a
		 * string-table command. Errors are ignored.
		 */
		public void deselectItem(int index)
		{
			try
			{
				if (this.isSelected(index))
				{
					if (Channel.this.busy && Channel.this.listener != null)
					{
						Channel.this.listener.actionPerformed(new ActionEvent(Channel.this.owner, 0, StringTable.getString(5319), 0));
					}

					states.setElementAt(null, index);
					Channel.this.selectedCount--;
					this.repaint();

					if (Channel.this.changeHandler != null)
					{
						Channel.this.changeHandler.refreshEditorText();
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		public boolean isSelected(int index)
		{
			return states.elementAt(index) != null;
		}

		/**
		 * Removes rows from the end so the remaining indices stay valid, then relays out once.
		 */
		public synchronized void clearAll()
		{
			for (int index = names.size() - 1; index >= 0; --index)
			{
				this.removeRow(index, false);
			}

			this.recalcLayout();
		}

		/**
		 * Clears busy mode before deselecting all rows, so no busy event is sent, then selects the
		 * row and sets busy. Unselecting applies only to the busy row and clears busy first, so
		 * again no event is sent.
		 */
		public void selectItemMode(int index, boolean selected)
		{
			if (selected)
			{
				Channel.this.busy = false;

				for (int other = 0; other < names.size(); ++other)
				{
					if (this.isSelected(other))
					{
						this.deselectItem(other);
					}
				}

				this.selectItem(index);
				Channel.this.busy = true;
				this.repaint();
			}
			else if (Channel.this.busy && this.isSelected(index))
			{
				Channel.this.busy = false;
				this.deselectItem(index);
			}
		}

		/**
		 * Lists the names from the last row to the first; the array length comes from
		 * selectedCount.
		 */
		public synchronized String[] getSelectedNames()
		{
			String[] selected = new String[Channel.this.selectedCount];
			int count = 0;

			for (int index = names.size() - 1; index >= 0; --index)
			{
				if (this.isSelected(index))
				{
					selected[count++] = (String)names.elementAt(index);
				}
			}

			return selected;
		}

		/**
		 * Collects the names of expanded headers; only the keys carry meaning.
		 */
		public synchronized Hashtable getMarkedNames()
		{
			Hashtable marked = new Hashtable();

			for (int index = names.size() - 1; index >= 0; --index)
			{
				if (markers.elementAt(index) == Channel.headerMarker)
				{
					marked.put(names.elementAt(index), marked);
				}
			}

			return marked;
		}

		public void mouseClicked(MouseEvent event)
		{
			this.updateMouse(event);
		}

		@Override
		public void requestFocus()
		{
			if (target == null)
			{
				super.requestFocus();
			}
			else
			{
				target.requestFocus();
			}
		}

		/**
		 * Maps the click to an item through the visible rows. With rowHeight 0 the index falls
		 * past the end and the click is ignored.
		 */
		public void mousePressed(MouseEvent event)
		{
			if (Channel.this.keyboardEnabled)
			{
				this.requestFocus();
			}

			int x = event.getX();
			int y = event.getY();
			this.updateMouse(event);
			int index;

			if (this.rowHeight > 0)
			{
				index = this.rowIndexOf((y + this.getScrollPosition()) / this.rowHeight);
			}
			else
			{
				index = this.names.size() + 10;
			}

			if (index < this.names.size() && !this.isSeparator(index))
			{
				if (Channel.this.checkBoxes)
				{
					Object marker = this.markers.elementAt(index);

					// In group mode, a click within 13 content pixels of the left edge of a header
					// toggles it between collapsed and expanded and sends no action.
					if (marker == Channel.separatorMarker || marker == Channel.headerMarker)
					{
						int rowsBefore = this.visibleRowCount();

						// a click on the marker toggles the group
						if (x + this.horizontalScroll < 13)
						{
							this.markers.setElementAt(marker == Channel.separatorMarker ? Channel.headerMarker : Channel.separatorMarker, index);
							int rowsAfter = this.visibleRowCount();
							this.recalcLayout();

							// When the group opens, the list scrolls just enough to show its new
							// rows, but never further than the header's top. For example, with
							// rows 20 px high, a view of 200 and the header at 140, opening 5 rows
							// gives an overflow of 120 - 60 = 60, so the list scrolls 60.
							if (rowsAfter > rowsBefore)
							{
								int rowTop = y - (y + this.getScrollPosition()) % this.rowHeight;
								int overflow = (rowsAfter - rowsBefore + 1) * this.rowHeight - (this.viewHeight - rowTop);

								// scroll so the expanded group becomes visible
								if (overflow > 0)
								{
									if (overflow > rowTop)
									{
										overflow = rowTop;
									}

									this.setScrollPosition(this.getScrollPosition() + overflow);
									Channel.this.canvas.repaint();
								}
							}

							return;
						}
					}
				}

				Channel.this.pressed = true;
				int modifiers = event.getModifiers();
				int defaultCommand = 45;
				int command;

				// Modifier 4 is META_MASK/BUTTON3_MASK and 8 is ALT_MASK/BUTTON2_MASK. These
				// clicks only choose a command and leave the selection unchanged; a double click
				// picks a second code.
				if ((modifiers & 4) != 0)
				{
					command = event.getClickCount() < 2 ? 114 : 82;
				}
				else if ((modifiers & 8) != 0)
				{
					command = event.getClickCount() < 2 ? 109 : 77;
				}
				else if (event.getClickCount() == 1)
				{
					if (this.isSelected(index))
					{
						this.deselectItem(index);
					}
					else
					{
						this.selectItem(index);
					}

					command = 108;
				}
				else
				{
					// A double click toggles the row in multi-select mode; otherwise it makes the
					// row the only, busy selection.
					if (Channel.this.clickMode > 1)
					{
						if (this.isSelected(index))
						{
							this.deselectItem(index);
						}
						else
						{
							this.selectItem(index);
						}
					}
					else
					{
						this.selectItemMode(index, true);
					}

					command = 76;
				}

				this.repaint();
				this.fireAction(modifiers, (char)command, (String)this.names.elementAt(index));
			}
		}

		/**
		 * The command string is the command character followed by the item name.
		 */
		private final void fireAction(int modifiers, char command, String name)
		{
			if (Channel.this.listener != null)
			{
				Channel.this.listener.actionPerformed(new ActionEvent(Channel.this.owner, ActionEvent.ACTION_PERFORMED, command + name, modifiers));
			}
		}

		public void mouseReleased(MouseEvent event)
		{
			Channel.this.pressed = false;
			this.repaint();
		}

		public void mouseDragged(MouseEvent event)
		{
			this.updateMouse(event);
			this.repaint();
		}

		/**
		 * The outer quarters of the view width are hot zones while there is room to scroll; for
		 * example, with a width of 200, x below 50 or at least 150. The list repaints only when a
		 * zone is hot or the hovered row has changed.
		 */
		public void mouseMoved(MouseEvent event)
		{
			int x = event.getX();
			event.getY();
			this.hovered = true;
			int previous = hoverIndex;
			this.updateMouse(event);

			if (Channel.this.handCursor && isValidIndex(hoverIndex))
			{
				this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else
			{
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			this.scrollLeftHot = x < this.viewWidth / 4 && this.horizontalScroll > 0;
			this.scrollRightHot = x >= 3 * this.viewWidth / 4 && this.horizontalScroll < this.contentWidth - this.viewWidth;

			if (this.scrollLeftHot || this.scrollRightHot || previous != hoverIndex)
			{
				this.repaint();
			}
		}

		/**
		 * Removing hovered makes later paints scroll the rows back to the left edge.
		 */
		public void mouseExited(MouseEvent event)
		{
			if (tooltipOwner != null && isValidIndex(hoverIndex))
			{
				host.tooltips.removeTooltip(this.describeItem(hoverIndex));
			}

			hovered = false;
			hoverIndex = -1;
			this.repaint();
		}

		/** Returns the tooltip key for visible row {@code index}. */
		public String describeItem(int index)
		{
			// Each key ends with the canvas identity hash, so equal labels in different lists get
			// different keys.
			if (!isValidIndex(index))
			{
				return StringTable.getString(28384);
			}
			else
			{
				return StringTable.getString(28392) + labels.elementAt(this.rowIndexOf(index)) + StringTable.getString(2170) + System.identityHashCode(this);
			}
		}

		/**
		 * The visible row must be non-negative and map to an existing item.
		 */
		private final boolean isValidIndex(int index)
		{
			return index >= 0 && this.rowIndexOf(index) < labels.size();
		}

		/**
		 * Returns the first visible item whose name starts with the prefix, or null.
		 */
		public String findItem(String prefix)
		{
			int[] match = this.findIndex(prefix, 0);
			return match == null ? null : Channel.this.getItem(match[0]);
		}

		/**
		 * Finds the first visible item at or after {@code start} whose name starts with
		 * {@code prefix}, ignoring case.
		 *
		 * <p>Returns {@code [itemIndex, visibleRow]}, or {@code null} when no item matches.
		 */
		public int[] findIndex(String prefix, int start)
		{
			// The visible row counts only rows not hidden by collapsed headers, so that it can be
			// turned into a scroll position.
			boolean expanded = true;
			int visibleRow = 0;

			for (int index = 0; index < this.markers.size(); ++index)
			{
				Object marker = this.markers.elementAt(index);

				if (expanded || marker != Channel.groupMarker)
				{
					if (index >= start && ((String)this.names.elementAt(index)).toLowerCase().startsWith(prefix.toLowerCase()))
					{
						return new int[] {index, visibleRow};
					}

					++visibleRow;
					expanded = marker != Channel.separatorMarker;
				}
			}

			return null;
		}

		/**
		 * Only scrolls the first matching row to the top; the selection is unchanged.
		 */
		public void selectMatch(String prefix)
		{
			int[] match = this.findIndex(prefix, 0);

			if (match != null)
			{
				this.setScrollPosition(match[1] * this.rowHeight);
				this.repaint();
			}
		}

		public Rectangle getRowBounds(int index)
		{
			if (this.bounds.get(index) != null)
			{
				return (Rectangle)this.bounds.get(index);
			}
			else
			{
				return null;
			}
		}

		/**
		 * Handles type-ahead and then the scrolling keys, clamping the result to the scrollbar
		 * range.
		 */
		public void keyPressed(KeyEvent event)
		{
			int position = this.getScrollPosition();
			int visibleAmount = Channel.this.scrollbar.getVisibleAmount();
			int maximum = Channel.this.scrollbar.getMaximum();
			char keyChar = event.getKeyChar();

			// typing letters or digits jumps to the matching item
			if (keyChar != KeyEvent.CHAR_UNDEFINED && (keyChar >= 97 && keyChar <= 122 || keyChar >= 48 && keyChar <= 57 || keyChar == 32))
			{
				// A key within 750 ms continues the current search. If it repeats the first
				// letter, the matches cycle from the one after the last; any other key extends the
				// prefix and the search starts from the last match. A timeout, or another key
				// while cycling, starts a new prefix. Only lowercase letters, digits and space
				// take part.
				if (this.lastKeyTime + 750L >= System.currentTimeMillis() && (this.typeState != 1 || keyChar == this.typedPrefix.charAt(0)))
				{
					if (this.typeState == 0)
					{
						this.typeState = keyChar == this.typedPrefix.charAt(0) ? 1 : 2;
					}

					if (this.typeState == 2)
					{
						this.typedPrefix += keyChar;
					}
				}
				else
				{
					this.typedPrefix = String.valueOf(keyChar);
					this.typeState = 0;
				}

				this.lastKeyTime = System.currentTimeMillis();
				int[] match = this.findIndex(this.typedPrefix, this.lastMatchIndex + (this.typeState == 2 ? 0 : 1));

				// When nothing matches past the last match, the search wraps to the top.
				if (match == null)
				{
					match = this.findIndex(this.typedPrefix, 0);
				}

				// A match scrolls its row to the top, selects it and sends the type-ahead action.
				if (match != null)
				{
					position = match[1] * this.rowHeight;
					this.lastMatchIndex = match[0];
					this.selectItem(match[0]);
					this.fireAction(0, 'c', (String)this.names.elementAt(match[0]));
				}
			}

			switch (event.getKeyCode())
			{
				case KeyEvent.VK_PAGE_UP:
					position -= visibleAmount;
					break;
				case KeyEvent.VK_PAGE_DOWN:
					position += visibleAmount;
					break;
				case KeyEvent.VK_UP:
					position -= this.rowHeight;
					break;
				case KeyEvent.VK_DOWN:
					position += this.rowHeight;
					break;
				default:
					break;
			}

			if (position < 0)
			{
				position = 0;
			}

			// Uses the scrollbar's visible amount, which updateScrollbar may have enlarged, to
			// clamp the scroll.
			if (position > maximum - visibleAmount)
			{
				position = maximum - visibleAmount;
			}

			this.setScrollPosition(position);
			this.updateHover();
			this.repaint();
		}

		/**
		 * Any resize returns the list to the top.
		 */
		public void componentResized(ComponentEvent event)
		{
			this.setScrollPosition(0);
			this.repaint();
		}

		public void adjustmentValueChanged(AdjustmentEvent event)
		{
			this.setScrollPosition(Channel.this.scrollbar.getValue());
			this.repaint();
		}

		public void componentHidden(ComponentEvent event)
		{
		}

		public void componentMoved(ComponentEvent event)
		{
		}

		public void componentShown(ComponentEvent event)
		{
		}

		public void keyTyped(KeyEvent event)
		{
		}

		public void mouseEntered(MouseEvent event)
		{
		}

		public void keyReleased(KeyEvent event)
		{
		}

		@Override
		public void processEvent(AWTEvent event)
		{
			super.processEvent(event);
		}

		/**
		 * Same result as getItemTop: the offset from the item index, or Integer.MIN_VALUE.
		 */
		public int getItemOffset(String name)
		{
			int size = this.names.size();

			for (int index = 0; index < size; ++index)
			{
				if (name.equals(this.names.elementAt(index)))
				{
					return index * this.rowHeight - this.scrollPosition;
				}
			}

			return Integer.MIN_VALUE;
		}

		/**
		 * ACTIVE_ROW sets the single highlighted row; ROW_COLOR with a non-null value stores a
		 * fill colour for that name.
		 */
		public void fire(String name, Object kind, Object value)
		{
			if (kind == Notifier.ACTIVE_ROW)
			{
				activeName = name;
			}
			else if (kind == Notifier.ROW_COLOR && value != null)
			{
				pendingOverlays.put(name, value);
			}

			Channel.this.canvas.repaint();
		}

		/**
		 * ACTIVE_ROW clears the highlight only when it belongs to this name; ROW_COLOR removes the
		 * name's fill colour.
		 */
		public void fireSimple(String name, Object kind)
		{
			if (kind == Notifier.ACTIVE_ROW)
			{
				if (name.equals(activeName))
				{
					activeName = null;
				}
			}
			else if (kind == Notifier.ROW_COLOR)
			{
				pendingOverlays.remove(name);
			}

			Channel.this.canvas.repaint();
		}

		/**
		 * Reports the images drawn in the last frame and in the current one.
		 */
		public void collectResources(Set resources)
		{
			Enumeration keys = loadedImages.keys();

			while (keys.hasMoreElements())
			{
				resources.add(keys.nextElement());
			}

			Enumeration rendered = renderedImages.keys();

			while (rendered.hasMoreElements())
			{
				resources.add(rendered.nextElement());
			}
		}

		public int getRowHeight()
		{
			return rowHeight;
		}

		/**
		 * Returns the horizontal scroll in pixels as a double.
		 */
		public double getHorizontalScroll()
		{
			return this.horizontalScroll;
		}
	}
}
