/*
 * A fixed-size Swing window that shows a loaded document as sections, each a canvas group with its
 * own navigation tab, and tracks unsaved edits by comparing a text snapshot of each section
 * against the snapshot taken at load or at an accepted save. Every user and window action arrives
 * as a string command in actionPerformed, which selects sections, scrolls, saves, sends, closes,
 * and inserts or removes repeated item rows. Size-change events from items shift the items below
 * them and resize the scroll bar. The nested FrameManager keeps at most one frame and discards it
 * once the current user name no longer matches the one the frame was built for.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.WindowConstants;

/**
 * The frame acts as its own listener for item and tab commands, scroll bar moves, window events
 * and item property changes, so all of these meet in this one object's state.
 */
public class DocumentFrame extends JFrame implements ActionListener,
		AdjustmentListener, WindowListener, PropertyChangeListener {

	private static final long serialVersionUID = 8332664445515127270L;

	/**
	 * Fonts made for the items so far, by size
	 */
	private Hashtable fonts;

	/**
	 * Text form of each section's state as last loaded or confirmed as saved,
	 * keyed by the section's group name
	 */
	private Hashtable savedStates = new Hashtable();

	/**
	 * Text form of each section's state as last sent for saving
	 */
	private Hashtable sentStates = new Hashtable();

	/**
	 * Flag that indicates that we're done with this frame and want to remove
	 * the reference to it
	 */
	private boolean discardOnClose = false;

	/**
	 * Canvas that holds all items of this frame
	 */
	private final DocumentCanvas canvas;

	/**
	 * The application context
	 */
	private final AppContext context;

	/**
	 * Scrolls the current section when its content is taller than the view
	 */
	private final JScrollBar scrollBar;

	/**
	 * Item records of the loaded document, keyed by item name
	 */
	private Hashtable layoutInfo;

	/**
	 * Key bindings per section, kept so that old listeners can be removed
	 */
	private Hashtable keyListeners;

	/**
	 * Group name of the currently shown section
	 */
	private String currentSection;

	/**
	 * Only ever read; it is passed unchanged to every item factory call, so every created item
	 * gets this size.
	 */
	private int fontSize = 12;

	/**
	 * Never assigned after this point, so item factories always receive zero.
	 */
	private int scrollPosition = 0;

	/**
	 * Manager that holds the reference to the open frame
	 */
	private final FrameManager frameManager;

	/**
	 * User name at the time this frame was created; the frame is discarded
	 * when the current user name differs.
	 */
	private final String ownerId;

	/**
	 * Indicates whether this frame is editable.
	 */
	private boolean editMode = true;

	/**
	 * Group 1 and the optional group 2 of a full match are handed to LayoutUtil.applyMatch for the
	 * first item created from a record.
	 */
	private static final Pattern matchPattern = Pattern.compile(StringTable
			.get(-31980), Pattern.CASE_INSENSITIVE);

	/**
	 * Creates a DocumentFrame with a standard preconfigured set of components.
	 */
	public DocumentFrame(AppContext context, FrameManager frameManager) {
		// The manager must be set before anything else, because loadDocument and the close command
		// compare frameManager.frame with this frame.
		this.frameManager = frameManager;
		ClientApplet.notifyFrame(this);

		ClientApplet.applyLookAndFeel();
		this.context = context;

		// initialize instance members
		currentSection = null;
		keyListeners = new Hashtable();

		// set window properties
		ownerId = context.getUserName();
		// The user name is read once and kept in ownerId; the title shows it by replacing a
		// placeholder in a localized string.
		setTitle(context.getStringById(125).replace(
				StringTable.get(-27734), ownerId));
		setResizable(false);

		// create canvas
		canvas = new DocumentCanvas(this.context, 665, 557);
		canvas.setAutoRefresh(false);
		Dimension d = new Dimension(665, 557);
		// Closing is not done by Swing; windowClosing sends the close command instead, so unsaved
		// sections can raise a prompt first.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		canvas.setSize(d);
		canvas.setPreferredSize(d);
		canvas.setScalable(false);

		scrollBar = new JScrollBar();
		// The scroll bar stays disabled until updateScrollBar finds items of the shown section
		// below the visible area.
		scrollBar.setEnabled(false);

		// Wheel scrolling is optional; failures are ignored
		try {
			canvas.addMouseWheelListener(new WheelScrollListener(scrollBar,
					canvas));
		} catch (Exception e) {
		}
		// Scroll bar moves reach adjustmentValueChanged, which shifts the current section group up
		// by the bar value.
		scrollBar.addAdjustmentListener(this);
		canvas.addActionListener(this);

		// Create panel so that canvas can be placed in layout
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(canvas, StringTable.get(7449));
		scrollBar.setOpaque(true);

		// The scroll bar goes onto the canvas as an item 17 wide and 373 high; 373 is the height
		// of the content view used in all later scroll math.
		ScrollHost scrollBarItem = new ScrollHost(55500, canvas,
				StringTable.get(-31907), 17, 373, scrollBar);

		canvas.addItem(scrollBarItem);

		// add component to frame's content pane
		setContentPane(panel);

		// initControls needs the canvas and the scroll host to exist already, and it must run
		// before pack so the preferred size takes in the controls.
		initControls();
		repaint();
		canvas.repaint();
		this.addWindowListener(this);
		pack();
	}

	/**
	 * Creates the common, always-present region of the user interface
	 */
	private final void initControls() {
		// The second background color is parsed from a string resource.
		Color[] colors = new Color[] { Color.WHITE,
				GraphicsUtil.parseColor(StringTable.get(2865)) };
		canvas.setBackgroundColors(colors);
		if (ClientApplet.browserMatch) {
			canvas.setBrowserMode(true);
		}

		// This group holds the overlay and exit button added by setEditMode, which empties it
		// again on every call.
		canvas.addGroup(StringTable.get(-28053));
		CanvasItem img = new ImageItem(0, StringTable.get(2795),
				646, 74, ResourceManager.getInstance(StringTable.get(2802)));

		img.applyBounds(new ItemBounds(333, 49));

		canvas.addItem(img);

		ButtonItem.setContext(context);
		// The final argument of each button is its action command: the save button leads to
		// saveCurrentItem, and the send button re-dispatches a further command through
		// actionPerformed.
		ButtonItem saveButton = new ButtonItem(50000,
				StringTable.get(-27913),
				StringTable.get(-27908), StringTable.get(-27908),
				26, 2, context.getStringById(126), 15, Color.white, Color.black,
				StringTable.get(-28079));
		ButtonItem settingsButton = new ButtonItem(50000,
				StringTable.get(10750),
				StringTable.get(-27908), StringTable.get(-27908),
				26, 2, StringTable.get(-27895), 15, Color.white, Color.black,
				StringTable.get(-27889));
		final ButtonItem sendButton = new ButtonItem(50000,
				StringTable.get(-27882),
				StringTable.get(-27908), StringTable.get(-27908),
				26, 2, context.getStringById(127), 15, Color.white, Color.black,
				StringTable.get(-28067));

		saveButton.setButtonWidth(100);
		sendButton.setButtonWidth(100);
		settingsButton.setButtonWidth(42);

		// All three buttons share the row at y 510; the save and send buttons are 100 wide, with a
		// 10 pixel gap between them.
		saveButton.applyBounds(LayoutUtil.createBounds(285, 510, 100, 27));
		settingsButton.applyBounds(LayoutUtil.createBounds(505, 510, 42, 27));
		sendButton.applyBounds(LayoutUtil.createBounds(395, 510, 100, 27));

		canvas.addItem(saveButton);
		canvas.addItem(settingsButton);
		canvas.addItem(sendButton);

		NavigationItem nav = new NavigationItem(canvas, 1,
				StringTable.get(-28326),
				StringTable.get(-27875),
				StringTable.get(-27854), StringTable.get(-27833),
				StringTable.get(-27812), StringTable.get(-27786),
				StringTable.get(-27760),
				new Color(0, 53, 217), Color.white, 21, 197, 14, 19, 27, 15);

		// Tab clicks send their command (built in addSection as the select prefix plus the section
		// id) to this frame.
		nav.setActionListener(this);
		canvas.addItem(nav);

		// This list's text view is cleared and restyled with the document's font settings on every
		// load.
		ListItem commands = new ListItem(5501, context, canvas,
				StringTable.get(-27946), 665, 100);

		commands.applyBounds(LayoutUtil.createBounds(0, 0,
				commands.getItemWidth(), commands.getItemHeight()));

		canvas.addItem(commands);
		// Every section group is added as a subgroup of this group, and the rectangle at x 222, y
		// 104, 421 wide and 373 high sets the content view; scrollToItem and propertyChange reuse
		// the 104 and 373 values.
		canvas.addGroup(StringTable.get(-27982));
		Rectangle bounds = new Rectangle(222, 104, 421, 373);
		canvas.getItem(StringTable.get(-27982)).applyBounds(
				new ItemBounds(0, 0, bounds));
		placeNavigation();
	}

	/**
	 * Places the navigation item at its fixed position
	 */
	private final void placeNavigation() {
		// The current width and height are read each time, so the placement fits the navigation
		// after tabs are added or removed.
		CanvasItem item = canvas.getItem(StringTable.get(-28326));
		item.applyBounds(LayoutUtil.createBounds(14, 104,
				item.getItemWidth(), item.getItemHeight()));
	}

	/**
	 * Loads a document into this frame, or handles the reply to a save of an
	 * already loaded one
	 */
	private final void loadDocument(DataRecord doc) {
		// A save reply only updates save state. When it is accepted and its id matches a pending
		// single-section save, that section's sent snapshot becomes its saved snapshot and its tab
		// is marked saved.
		if (doc.isNamed(StringTable.get(21440))) {
			String id = doc.getString(StringTable.get(3246));
			boolean accepted = doc.getBoolean(StringTable.get(-27968));

			if (accepted && id != null && sentStates.containsKey(id)) {
				savedStates.put(id, sentStates.get(id));
				((NavigationItem) canvas.getItem(StringTable.get(-28326)))
						.markSaved(id.substring(4));
				repaint();
			}
			// discardOnClose is set when the user chose to save before closing; once that save is
			// accepted, the frame gives up the manager's reference and disposes itself.
			if (discardOnClose && accepted) {
				if (frameManager.frame == this) {
					frameManager.frame = null;
				}
				this.dispose();
			}

			return;
		}

		// The font cache starts fresh on each load and is shared by every item factory call of
		// this load and later row inserts.
		fonts = new Hashtable();
		// Text form of each section's state as loaded
		Hashtable initialState = new Hashtable();

		DataRecord selected = doc.getRecord(StringTable.get(25568));
		String selectedId = selected.getString(StringTable.get(3246));

		String defaultItemId = doc.getRecord(StringTable.get(25580))
				.getString(StringTable.get(17496));

		doc.getString(StringTable.get(25590));

		// beginUpdate and the endUpdate in finally bracket the rebuild, so the canvas leaves
		// update mode even if building an item throws.
		canvas.beginUpdate(500);
		try {
			Hashtable refMap = new Hashtable();
			// The id of the section shown before the reload is kept by dropping the first four
			// characters of its group name; it is shown again when the document names no
			// selection.
			String currentName = (currentSection == null) ? null : currentSection
					.substring(4);

			FontSpec fontSpec = FontSpec.fromRecord(doc.getRecord(StringTable.get(-27957))
				.getRecord(StringTable.get(3334)));

			ListItem commands = (ListItem) canvas.getItem(StringTable.get(-27946));
			commands.getTextView().setFont(GraphicsUtil.createFont(false, false,
					fontSpec.size));
			commands.getTextView().setTextColor(fontSpec.color);
			commands.getTextView().clearText();
			commands.getTextView().setLineSpacing(fontSpec.spacing);
			Vector sections = doc.getValues(StringTable.get(-27934));

			// Each section is rebuilt from scratch: addSection drops any old group and tab with
			// the same id, then its items are created, attached and given a fresh key binding.
			for (int i = 0; i < sections.size(); i++) {
				DataRecord section = (DataRecord) sections.elementAt(i);
				String sectionId = section.getString(StringTable.get(3246));
				String icon = section.getString(StringTable.get(3271));
				String text = section.getString(StringTable.get(1490));
				Vector entries = section.getValues(StringTable.get(-28635));

				addSection(sectionId, icon, text);
				if (entries != null) {
					for (int j = 0; j < entries.size(); j++) {
						DataRecord item = (DataRecord) entries.elementAt(j);

						// items[0] is the main item. When it is missing the record is not shown,
						// but a usable items[1] name still goes into refMap, so buildItems can
						// later use that record as a template.
						CanvasItem[] items = LayoutUtil.createItems(item, context
								.getImage(StringTable.get(-28489)), 20,
								getFontSize(), getScrollPosition(), canvas, 234,
								fonts);
						boolean isDefective = items == null || items[0] == null;

						if (isDefective) {
							if (items != null && items.length > 1 && items[1].getName() != null) {
								refMap.put(items[1].getName(), item);
							}
						} else {
							if (items.length > 0 && items[0].getName() != null) {
								refMap.put(items[0].getName(), item);
							}

							// attachItems places the items in this section's group and wires
							// listeners, including the button command rewrite for records that
							// carry the insertion property.
							attachItems(sectionId, items, LayoutUtil
									.getProperties(item));
							if (item.getRecord(StringTable.get(-31891)) != null) {
								Hashtable attr = item.toHashtable(item
										.getRecord(StringTable.get(-31891)));
								if (attr.get(StringTable.get(-27923)) != null) {
									Matcher matcher = matchPattern.matcher(
											(String) attr
													.get(StringTable.get(-27923)));
									if (matcher.matches()) {
										LayoutUtil
												.applyMatch(
														items[0],
														matcher.group(1),
														matcher.groupCount() > 1 ? matcher
																.group(2)
																: null);

									}
								}
							}
						}
					}
				}
				// The new binding replaces any earlier binding for the same section id, and the
				// old one is taken off the canvas so that reloading never leaves two listeners on
				// one section.
				KeyBinding currentBinding = new KeyBinding(canvas
						.getChildren(StringTable.get(-28494) + sectionId), canvas);
				canvas.addKeyListener(currentBinding);
				currentBinding.setActionListener(this);
				Object oldKeyBinding = keyListeners.put(sectionId,
						currentBinding);
				if (oldKeyBinding != null) {
					canvas.removeKeyListener((KeyListener) oldKeyBinding);

				}
				// When nothing was shown before, the first section becomes the fallback selection;
				// after that currentName is no longer null, so later sections do not replace it.
				if (currentSection == null && currentName == null) {
					currentName = sectionId;
				}
				// The snapshot is built with markSaved false so it has no side effects; a section
				// with no items is stored as the empty string, the same form isModified computes.
				if (sectionId != null) {
					DataRecord itemRecord = readItem(StringTable.get(-28494)
							+ sectionId, false);
					String textVersion = (itemRecord == null) ? "" : itemRecord
							.toText(itemRecord);
					initialState.put(StringTable.get(-28494) + sectionId,
							textVersion);
				}
			}
			// The name-to-record map becomes the template source that buildItems searches for row
			// inserts.
			setLayoutInfo(refMap);
			savedStates = initialState;

			// Preferred current item
			if (selectedId != null && !StringUtils.isEmpty(selectedId.trim())) {
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
						StringTable.get(-28240) + selectedId));
			} else {
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
						StringTable.get(-28240) + currentName));
			}
			// A default item id is turned into the scroll command, which brings that item into the
			// scrolled view once the section is shown.
			if (defaultItemId != null
					&& !StringUtils.isEmpty(defaultItemId.trim())) {
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
						StringTable.get(-28260) + defaultItemId));
			}
			// The window is shown only after all sections and the selection are in place.
			setVisible(true);
			ClientApplet.invalidateLater(canvas);
			canvas.repaint();

		} finally {
			canvas.endUpdate();
		}
		savedStates = initialState;

	}

	/**
	 * Creates (or recreates) the group and the navigation tab of a section
	 */
	private final void addSection(String sectionName, String icon,
			String text) {
		NavigationItem nav = (NavigationItem) canvas
				.getItem(StringTable.get(-28326));

		// Removing the tab and the old group first keeps a reload of the same section id from
		// creating a duplicate tab or group.
		nav.removeTab(sectionName);
		if (canvas.getItem(StringTable.get(-28494) + sectionName) != null) {
			Vector children = canvas.getChildren(StringTable.get(-28494)
					+ sectionName);
			// Children are detached one at a time before their group is removed.
			for (int jk = 0; jk < children.size(); jk++) {
				canvas.detachItem(((CanvasItem) children.elementAt(jk)));
			}
			canvas.removeItem(StringTable.get(-28494) + sectionName);
			ClientApplet.pause(50);
			canvas.getItem(StringTable.get(-28494) + sectionName);
		}
		// Every section group has the group prefix plus the section id as its name; the rest of
		// the class relies on this form and drops the first four characters to get the id back.
		canvas.addSubGroup(StringTable.get(-28494) + sectionName,
				StringTable.get(-27982));
		canvas.getItem(StringTable.get(-28494) + sectionName).applyBounds(
				new ItemBounds(0, 0, 0, 1.0f, 0.0f,
						0, false));
		// A section without an icon gets a default image; the tab's command is the select prefix
		// plus the section id, which actionPerformed passes on to changeSelection.
		nav.addTab(sectionName, context
				.getImage(icon == null ? StringTable.get(453)
						: icon), text, StringTable.get(-28240) + sectionName);

		// The navigation is placed again because a new tab changes its size.
		placeNavigation();
		canvas.repaint();
	}

	/*****************************************************************************
	 * Calls the configureItems routine with appropriate settings for this
	 * document frame
	 */
	private final void attachItems(String sectionName, CanvasItem[] items,
			Hashtable properties) {
		// Passes this frame as both the property listener and the frame for list items.
		DocumentFrame.configureItems(canvas, this, this, sectionName, items,
				properties);
	}

	/**
	 * Utility method that can be used to attach a list of items to a particular
	 * section. The items are added to the canvas, specific target properties
	 * are assigned, and event listeners are attached to the objects.
	 */
	private static void configureItems(DocumentCanvas canvas,
			PropertyChangeListener properties, Frame frame, String sectionName,
			CanvasItem[] items, Hashtable extraProperties) {
		// Null entries are skipped. The group is set before addItem so each item joins its section
		// group on insertion.
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].setGroup(StringTable.get(-28494)
						+ sectionName);
				canvas.addItem(items[i]);
				// Only the first matching type in this chain gets its extra step: groups add their
				// created child, lists get the owner frame (null when called from buildItems), and
				// expandable items are expanded.
				if (items[i] instanceof GroupItem) {
					canvas.addItem(((GroupItem) items[i])
							.createChild(canvas));
				} else if (items[i] instanceof ListItem) {
					((ListItem) items[i]).getTextView().setOwnerFrame(frame);
				} else if (items[i] instanceof ExpandableItem) {
					((ExpandableItem) items[i]).expand();
				}
				// Registering this listener is what routes an item's size changes to
				// propertyChange, which moves the items below it.
				if (items[i] instanceof PropertyItem) {
					PropertyChangeSupport ps = ((PropertyItem) items[i])
							.getChangeSupport();

					if (ps != null) {
						ps.addPropertyChangeListener(properties);
					}
				}

				// When the record's properties carry the insertion key, each button gets the
				// insertion command plus that value, which actionPerformed later parses into
				// template prefixes and an optional highest index.
				if (extraProperties.containsKey(StringTable.get(-27987))
						&& items[i] instanceof ButtonItem) {
					((ButtonItem) items[i]).setActionCommand(StringTable
							.get(-28200)
							+ extraProperties.get(StringTable.get(-27987)));
				}
			}
		}
	}

	public void setEditMode(boolean b) {
		editMode = b;

		// Both branches first empty the overlay group, so repeated calls never stack overlays.
		if (editMode) {
			canvas.clearGroup(StringTable.get(-28053));
			canvas.repaint();
		} else {
			canvas.clearGroup(StringTable.get(-28053));
			canvas.relayout();
			// The group is centered on the frame.
			canvas.getItem(StringTable.get(-28053)).applyBounds(
					new ItemBounds(getWidth() / 2, getHeight() / 2));

			// Overlay covering the frame while it can't be edited
			OverlayItem o = new OverlayItem(Integer.MAX_VALUE - 10,
					StringTable.get(12387), Color.LIGHT_GRAY, getWidth(), getHeight());
			o.applyBounds(new ItemBounds(0, 0, 0, -128));
			o.setCaption(StringTable.get(-28032));
			o.setGroup(StringTable.get(-28053));
			canvas.addItem(o);

			// The exit button's command is the submit command, handled by actionPerformed through
			// the context's chat windows or current frame name.
			ButtonItem exit = new ButtonItem(
					Integer.MAX_VALUE - 5,
					StringTable.get(-28003),
					StringTable.get(-31401), StringTable.get(-31388),
					80, 2, context.getStringById(118), 16,
					Color.white, Color.black, StringTable.get(-28194));
			exit.setButtonWidth(200);
			exit.setButtonHeight(60);
			exit.setGroup(StringTable.get(-28053));
			exit.applyBounds(new ItemBounds(0, 0));
			canvas.addItem(exit);
		}
	}

	/**
	 * Dispatches the commands of this frame's items and window.
	 */
	public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Commands are plain strings: their prefix picks the branch, and the rest is the argument.
		String command = actionEvent.getActionCommand();

		// Null commands are ignored, which is also how a cancelled confirmChoice dialog ends.
		if (command == null) {
			return;
		}

		// A compound command is split on a separator and its parts are run last to first, each
		// trimmed and sent with the original source and event id.
		if (command.contains(StringTable.get(-28289))) {
			String commands[] = command.split(StringTable.get(-28275));

			for (int i = commands.length - 1; i > -1; i--) {
				actionPerformed(new ActionEvent(actionEvent.getSource(),
						actionEvent.getID(), commands[i].trim()));
			}
			return;
		}

		boolean forced = false;
		// A leading marker character makes the command forced: selection then skips marking the
		// old tab as modified, and closing skips the unsaved-changes prompt.
		if (command.startsWith(StringTable.get(17306))) {
			forced = true;
			command = command.substring(1);
		}

		// The scroll and show branches take their argument after the first nine characters; the
		// select branch takes it after the first twelve.
		if (command.startsWith(StringTable.get(-28260))) {
			scrollToItem(command.substring(9));
		} else if (command.startsWith(StringTable.get(-28250))) {
			String name = command.substring(9).trim();
			CanvasItem anchor = canvas.getItem(name);
			canvas.showItem(anchor);
		} else if (command.startsWith(StringTable.get(-28240))) {
			changeSelection(forced, command.substring(12));
		} else if (command.equals(StringTable.get(-31915))
				|| command.equals(StringTable.get(-28227))) {
			String items[] = ((NavigationItem) canvas
					.getItem(StringTable.get(-28326))).getTabIds();

			if (command.equals(StringTable.get(-28227)) == true) {
				saveItems(items);
				forced = true;
			}

			// Without force, the frame closes only when no section differs from its saved
			// snapshot. A frame that is not the manager's current one is disposed and marked
			// discardOnClose, so later close commands do nothing unless forced.
			if (forced || !anyItemChanged(StringTable.get(-28494), items)) {
				if (!discardOnClose || forced) {
					if (frameManager.frame == this) {
						frameManager.frame = null;
						this.dispose();
					} else {
						this.dispose();
						discardOnClose = true;
					}
				}
			} else {
				// The prompt's yes answer sets discardOnClose and sends save-and-close, no sends
				// the second command, and cancel sends a null command that is ignored.
				confirmChoice(StringTable.get(-28227), StringTable.get(-28209),
						null, this);
			}
		} else if (command.startsWith(StringTable.get(-28200))) {
			// After the first five characters the text is "prefixes:max", for example "a,b:3",
			// giving prefixes a and b and maxId 4, so indices 1 to 3 can be used; without a max
			// part, indices below 100000 can be used.
			String items = command.substring(5);
			String parts[] = ClientApplet.splitString(items, ':');
			String prefixArray[] = ClientApplet.splitString(parts[0].trim(), ',');
			int maxId = 100000;

			if (parts.length > 1) {
				maxId = Integer.parseInt(parts[1].trim()) + 1;
			}

			HashSet idSet = new HashSet();
			Vector elements[] = collectItems(canvas, prefixArray);
			// New rows go under the item whose vertical middle is lowest among all items of the
			// listed prefixes.
			CanvasItem anchor = findBottomItem(elements);

			collectIndices(elements, idSet);

			// When every index below maxId is taken, no row is added.
			int baseId = nextFreeIndex(maxId, idSet);
			if (baseId >= maxId) {
				return;
			}
			// The gap is the bottom item's height plus 5, the same spacing buildItems gets as its
			// gap argument.
			int gap = 5 + anchor.getItemHeight();
			CanvasItem source = (CanvasItem) actionEvent.getSource();
			ItemBounds sourceBounds = source.getBounds();

			// Offset items following insertion point
			moveItem(canvas, anchor, gap, false, false);

			buildItems(canvas, context, this, prefixArray, baseId, anchor,
					false, 5, getLayoutInfo(), getFontSize(),
					getScrollPosition(), fonts, getCurrentKeyListener());

			// The button that asked for the insert moves down by the same gap, so it stays under
			// the new row.
			source.applyBounds(new ItemBounds(Integer.MAX_VALUE, sourceBounds.y + gap));
		} else if (command.equals(StringTable.get(-28194))) {
			// The session id of the first chat window takes priority; the current frame name is
			// used only when there is no such window or its id is null.
			String id = null;
			Enumeration e = ((ClientApplet) context).getChatWindows();

			if (e.hasMoreElements()) {
				id = ((ChatWindow) e.nextElement()).getSessionId();
			}
			if (id == null) {
				id = ((ClientApplet) context).getCurrentFrameName();
			}

			if (id != null) {
				((ClientApplet) context).handleSubmit(id);
			}
		} else if (actionEvent.getSource() instanceof ButtonItem) {
			// Row removal parses the row id from the button name after the separator; names with
			// the separator at index 0 or missing are ignored.
			if (command.equals(StringTable.get(-28181))) {
				String label = ((ButtonItem) actionEvent.getSource())
						.getName();
				int sep = label.indexOf(StringTable.get(11091));

				if (sep > 0) {
					int size = canvas.findItems(
							new PrefixFilter(StringTable.get(-28165))).size();
					int id = Integer.parseInt(label.substring(sep + 1).trim());
					String prefixes[] = { StringTable.get(-28149),
							StringTable.get(-28139), StringTable.get(-28165) };

					// With fewer than two rows, the last remaining row is kept and only its text
					// is cleared.
					if (size < 2) {
						// Only one row left: clear it instead of removing it
						ITextHolder h = ((ITextHolder) ((ScrollHost) canvas
								.getItem(StringTable.get(-28124) + id)).getContent());

						h.setText("");
					} else {
						Vector vec[] = collectItems(canvas, prefixes);
						// Row ids come from the names of the first prefix's items, are sorted, and
						// the clicked id is located among them.
						int indices[] = new int[vec[0].size()];

						// Get current list of indices
						for (int i = 0; i < vec[0].size(); i++) {
							String labelString = ((CanvasItem) vec[0]
									.elementAt(i)).getName();
							indices[i] = Integer.parseInt(labelString.split(
									StringTable.get(11091))[1].trim());
						}

						Arrays.sort(indices);
						int pos = Arrays.binarySearch(indices, id);

						// Shift the values of the following rows up by one
						int last = vec[0].size() - 1;
						for (int i = pos; i < last; i++) {
							ValueItem key = ((ValueItem) canvas
									.getItem(prefixes[0] + StringTable.get(11091) + indices[i]));
							key.setValue(((ValueItem) canvas
									.getItem(prefixes[0] + StringTable.get(11091) + indices[i + 1]))
									.getValue());
							ITextHolder holder = ((ITextHolder) ((ScrollHost) canvas
									.getItem(prefixes[1] + StringTable.get(11091) + indices[i]))
									.getContent());
							holder
									.setText(((ITextHolder) ((ScrollHost) canvas
											.getItem(prefixes[1] + StringTable.get(11091) + indices[i + 1]))
											.getContent()).getText());
						}

						CanvasItem p = canvas
								.getItem(StringTable.get(-28108));
						// The item below the rows and everything under it move up by its own
						// height plus 5; moveItem leaves the anchor itself in place, so its bounds
						// are moved separately.
						int delta = -(p.getItemHeight() + 5);
						moveItem(canvas, p, delta, false, false);
						ItemBounds start = p.getBounds();
						p
								.applyBounds(new ItemBounds(start.x, start.y
										+ delta));

						// Remove the items of the last row
						for (int i = 0; i < prefixes.length; i++) {
							CanvasItem lastItem = canvas
									.getItem(prefixes[i] + StringTable.get(11091) + indices[last]);
							// Each of the last row's three items is detached from the canvas and
							// given a fading bounds effect.
							canvas.detachItem(lastItem);
							lastItem.applyBounds(new FadeOut(0, 0, true));
						}
					}
				}
			} else if (command.equals(StringTable.get(-28092))) {
				String label = ((ButtonItem) actionEvent.getSource())
						.getName();

				deleteItem(canvas, label);
			}

			else if (command.startsWith(StringTable.get(2453))) {
				((ClientApplet) context).runScriptIn(command, null);
			}
			else if (command.startsWith(StringTable.get(5329))) {
				((ClientApplet) context).showDocument(command, StringTable
						.get(31139), null);
			} else if (command.equals(StringTable.get(-28079))) {
				saveCurrentItem();
			} else if (command.equals(StringTable.get(-28067))) {
				// The send button reuses the command path of another command rather than sending
				// anything itself.
				actionPerformed(new ActionEvent(actionEvent.getSource(), 0,
						StringTable.get(-28209)));
			}
		}
	}

	public static void deleteItem(DocumentCanvas canvas, String label)
			throws NumberFormatException {
		// The id after the separator picks the child item and its partner item; a name with no
		// usable numeric id throws NumberFormatException.
		int sep = label.indexOf(StringTable.get(11091));

		if (sep > 0) {
			int id = Integer.parseInt(label.substring(sep + 1).trim());
			ChildItem target = ((ChildItem) canvas
					.getItem(StringTable.get(-28311) + id));

			// When both texts of the child are empty, two further fixed items are removed as well.
			if (target.getLabelText().equals("") && target.getValueText().equals("")) {
				canvas.removeItem(StringTable.get(-28839));
				canvas.removeItem(StringTable.get(-28817));
			}
			// Items below the child move up by its height plus 10 before the pair is removed.
			canvas.shiftItems(target, -(target.getItemHeight() + 10), false, false);
			canvas.removeItem(StringTable.get(-28303) + id);
			canvas.removeItem(StringTable.get(-28311) + id);
		}
	}

	public KeyBinding getCurrentKeyListener() {
		try {
			// Bindings are keyed by the bare section id, so the first four characters of the group
			// name are dropped. Any failure, including no current section, gives null, which
			// buildItems accepts.
			return ((KeyBinding) keyListeners.get(currentSection.substring(4)));
		} catch (Exception e) {
			return null;
		}
	}

	public void selectItem(String itemId) {
		// Forced, so selecting from outside never marks the previous tab as modified.
		changeSelection(true, itemId);
	}

	private final void changeSelection(boolean forced, String command) {
		// When leaving a section with unsaved changes, its tab keeps a modified marker.
		if (!forced && currentSection != null && isModified(currentSection)) {
			((NavigationItem) canvas.getItem(StringTable.get(-28326)))
					.markModified(currentSection.substring(4));
		}

		String itemId = StringTable.get(-28494) + command;
		CanvasItem oldItem = (currentSection == null) ? null : canvas
				.getItem(currentSection);

		if (oldItem != null) {

			// The old section's bounds are reset and replaced, and the new section gets the same
			// treatment followed by its shown bounds. An unknown id leaves no section current.
			oldItem.resetBounds();
			oldItem.applyBounds(new ItemBounds(0, getWidth(), 0, 1, 0, 0, false));
		}
		CanvasItem newItem = canvas.getItem(itemId);

		if (newItem == null) {
			currentSection = null;
		} else {
			((NavigationItem) canvas.getItem(StringTable.get(-28326)))
					.selectTab(command);
			newItem.applyBounds(new ItemBounds(0, getWidth(), 0, 1, 0, 0, false));
			newItem.applyBounds(new ItemBounds(0, getWidth(), 0, 1, 0, 0, false));
			newItem.applyBounds(new ItemBounds(0, 0, 0, 1, 0, -1, false));
			currentSection = itemId;

			// 1 is the scroll minimum set by updateScrollBar, so the new section starts at the top
			// before its scroll range is worked out.
			scrollBar.setValue(1);
			updateScrollBar();
		}
		canvas.relayout();
	}

	public void scrollToItem(String name) {
		CanvasItem item = canvas.getItem(name);

		if (item == null) {
			return;
		}

		if (scrollBar.isEnabled()) {
			// Have to move scrollbar
			int top = item.getBounds().y
					- 104 - 373;
			int amount = item.getItemHeight();
			int max = scrollBar.getMaximum();

			if (top < 0) {
				scrollBar.setValue(1);

			} else if (max < top + amount) {
				scrollBar.setValue(scrollBar.getMaximum());
			} else if (top > scrollBar.getValue()) {
				scrollBar.setValue(top + amount);
			} else if (top < scrollBar.getValue() - 373) {
				scrollBar.setValue(top + 373 - amount);
			}
			// Called directly so the section offset is applied again even when the value did not
			// change.
			adjustmentValueChanged(null);
		}
	}

	public static Vector[] collectItems(DocumentCanvas canvas,
			String prefixArray[]) {
		// The result has one vector per prefix, in the same order, each holding the items whose
		// names start with that prefix plus the separator.
		Vector elements[] = new Vector[prefixArray.length];

		for (int i = 0; i < prefixArray.length; i++) {
			elements[i] = canvas.findItems(new PrefixFilter(prefixArray[i]
					+ StringTable.get(11091)));
		}
		return elements;
	}

	/**
	 * Returns the lowest index from 1 that isn't in the set, or maxId if all
	 * are taken
	 */
	public static int nextFreeIndex(int maxId, HashSet idSet) {
		// For idSet {1,2,4} and maxId 100 this returns 3; for {1,2,3} and maxId 4 the loop stops
		// at 4 and returns maxId.
		int index = 0;
		comparingIds: while (++index < maxId) {
			if (idSet.contains(new Integer(index))) {
				continue comparingIds;
			} else {
				break comparingIds;
			}
		}
		return index;
	}

	public static void collectIndices(Vector[] elements, HashSet idSet) {
		CanvasItem current = null;

		for (int i = 0; i < elements.length; i++) {
			for (int j = 0; j < elements[i].size(); j++) {
				CanvasItem anchor = ((CanvasItem) elements[i].elementAt(j));
				String r = anchor.getName();
				if ((r != null) && (r.contains(StringTable.get(11091)))) {
					// The number is parsed from the text after the first '~' of each matching
					// name, so a suffix that is not a number throws NumberFormatException.
					int id = Integer.parseInt(r.substring(r.indexOf('~') + 1));
					idSet.add(new Integer(id));
				}
				if (current == null || current.getBounds().y < anchor.getBounds().y) {
					current = anchor;
				}
			}
		}
	}

	/**
	 * Returns the item whose bottom edge is lowest
	 */
	public static CanvasItem findBottomItem(Vector[] matches) {
		CanvasItem current = null;

		for (int i = 0; i < matches.length; i++) {
			for (int j = 0; j < matches[i].size(); j++) {
				CanvasItem anchor = ((CanvasItem) matches[i].elementAt(j));
				// Items are compared by their vertical middle, y plus half the height: for y 100
				// and height 40 (middle 120) against y 110 and height 10 (middle 115), the first
				// wins. Ties keep the earlier item, and null is returned when there are no items.
				if (current == null || current.getBounds().y + current.getItemHeight() / 2
						< anchor.getBounds().y + anchor.getItemHeight() / 2) {
					current = anchor;
				}
			}
		}
		return current;
	}

	private final void confirmChoice(String first, String second,
			String choiceId, java.awt.event.ActionListener listener) {
		// The dialog always appears. Closing it without a choice returns a value that matches no
		// case below, so nothing follows.
		int choice = JOptionPane.showConfirmDialog(this, StringTable
				.get(-28428), StringTable.get(-28345),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (listener == null) {
			return;
		}

		switch (choice) {
		case JOptionPane.YES_OPTION:
			discardOnClose = true;
			if (first != null) {
				listener.actionPerformed(new ActionEvent(this, 0, first));
			}
			break;
		case JOptionPane.NO_OPTION:
			if (first != null) {
				listener.actionPerformed(new ActionEvent(this, 0, second));
			}
			break;
		case JOptionPane.CANCEL_OPTION:
			if (first != null) {
				listener.actionPerformed(new ActionEvent(this, 0,
						choiceId));
			}

			break;
		}
	}

	private final boolean anyItemChanged(String prefix, String ids[]) {
		// A null prefix counts as empty; the loop stops at the first changed section.
		if (prefix == null) {
			prefix = "";
		}
		for (int i = 0; i < ids.length; i++) {
			if (isModified(prefix + ids[i])) {
				return true;
			}
		}
		return false;
	}

	private final boolean isModified(String itemName) {
		// Only names with a stored snapshot can count as modified; an unknown name is reported as
		// unchanged.
		if (itemName != null && savedStates.containsKey(itemName)) {
			DataRecord currentState = readItem(itemName, false);
			String currentVersion = (currentState == null) ? ""
					: currentState.toText(currentState);

			// If not the same, we know something's been changed
			if (!currentVersion.equals(savedStates.get(itemName))) {
				return true;
			}
		}
		return false;
	}

	public static List buildItems(DocumentCanvas canvas, AppContext context,
			PropertyChangeListener listener, String templates[],
			int baseId, CanvasItem anchor, boolean insertAbove, int gap,
			Hashtable layoutInfo, int fontSize, int scrollPosition,
			Hashtable fonts, KeyBinding keyListener) {
		// For each template prefix one set of items is created from a stored record, named prefix
		// plus separator plus baseId, moved next to the anchor and attached to the template item's
		// section.
		List delayed = new ArrayList();
		for (int i = 0; i < templates.length; i++) {
			DataRecord template = null;
			String oldId = null;

			// Find the first existing record to use as a template
			for (int k = -1; k < 10000 && template == null; k++) {
				if (k == 0) {
					oldId = templates[i];

					template = (DataRecord) layoutInfo
							.get(oldId);
					if (template == null) {
						oldId = templates[i] + StringTable.get(11091)
								+ k;
						template = (DataRecord) layoutInfo.get(oldId);
					}
				} else {
					oldId = templates[i] + StringTable.get(11091) + k;
					template = (DataRecord) layoutInfo.get(oldId);
				}
			}
			// Unless inserting above, the section comes from the item built from the template
			// record itself.
			CanvasItem anchorPoint = (insertAbove) ? anchor : canvas
					.getItem(oldId);
			CanvasItem items[] = LayoutUtil.createNamedItems(templates[i] + StringTable.get(11091) + baseId,
					template, context.getImage(StringTable
							.get(-28489)), 20, fontSize, scrollPosition,
					canvas, 234, fonts, true);
			// Below the anchor, the first new item's top lands gap pixels under the anchor's
			// bottom: anchor y 300, height 20 and gap 5 put it at 325 whatever the record's own y.
			// Above, it goes to anchor y minus the anchor's height minus the gap.
			int offset = (insertAbove) ? anchor.getBounds().y - items[0].getBounds().y - anchor.getItemHeight() - gap : anchor.getBounds().y - items[0].getBounds().y + anchor.getItemHeight() + gap;

			// An empty property table means no button command rewrite, and the null frame means
			// list items get no owner.
			configureItems(canvas, listener, null, anchorPoint.getGroup().substring(4), items,
					new Hashtable());

			for (int j = 0; j < items.length; j++) {
				if (items[j] != null) {
					int bottom = items[j].getBounds().y + offset;
					items[j].applyBounds(new ItemBounds(Integer.MAX_VALUE, bottom));
				}
			}

			// The key binding learns about the new items in relation to the anchor.
			if (keyListener != null) {
				keyListener.insertItems(anchor, items);
			}

			// The same match pattern is used as in loadDocument, but read from a different
			// attribute.
			if (template.getRecord(StringTable.get(-31891)) != null) {
				Hashtable attr = template.toHashtable(template
						.getRecord(StringTable.get(-31891)));
				if (attr.get(StringTable.get(-28456)) != null) {
					Matcher matcher = matchPattern.matcher((String) attr
							.get(StringTable.get(-28456)));
					if (matcher.matches()) {
						LayoutUtil
								.applyMatch(
										items[0],
										matcher.group(1),
										matcher.groupCount() > 1 ? matcher
												.group(2) : null);

					}
				}
			}
			// Every created entry, null ones included, is collected and returned.
			for (int k = 0; k < items.length; k++) {
				delayed.add(items[k]);
			}
		}
		return delayed;
	}

	private final void saveCurrentItem() {
		// The section id is the current group name without its first four characters.
		saveItem(currentSection == null ? null : currentSection.substring(4));
	}

	private final void saveItem(String itemId) {
		saveItems(new String[] { itemId });
	}

	private final void saveItems(String itemList[]) {
		if (itemList == null) {
			return;
		}

		String items[] = new String[itemList.length];
		for (int i = 0; i < itemList.length; i++) {
			items[i] = StringTable.get(-28494)
					+ itemList[i];
		}
		// Reading with markSaved true marks saveable items as clean while the record is built; an
		// empty selection sends nothing.
		DataRecord state = readItems(items, true);
		if (state == null) {
			return;
		}
		String textForm = state.toText(state);
		// Only single-section saves are kept as pending, because the save reply that loadDocument
		// handles carries one section id; saves of several sections never update the saved
		// snapshots.
		if (itemList.length == 1) {
			sentStates.put(StringTable.get(-28494)
					+ itemList[0], textForm);
		}
		// The finished record is handed to the context, whose reply later comes back through
		// FrameManager.open to loadDocument.
		context.loadConfig(state);
	}

	private final DataRecord readItem(String itemId, boolean markSaved) {
		return readItems(new String[] { itemId }, markSaved);
	}

	private final DataRecord readItems(String itemId[], boolean markSaved) {
		Vector items = new Vector();

		for (int i = 0; i < itemId.length; i++) {
			items.addAll(canvas
					.getChildren(itemId[i]));
		}

		// null stands for "no items", and callers treat it as nothing to save or as an empty
		// snapshot.
		if (items.size() == 0) {
			return null;
		}

		DataRecord state = context.getConfig().subtypeNamed(StringTable
				.get(-28503));
		// The id is set only when exactly one group is read; the current user name is always
		// added.
		state.putString(StringTable.get(3246),
				(itemId.length == 1) ? itemId[0] : null);
		state.putString(StringTable.get(25590), context
				.getUserName());

		for (Iterator it = items.iterator(); it.hasNext();) {
			CanvasItem item = (CanvasItem) it.next();
			// Items with blank names, and items whose serializer returns null, leave no entry and
			// so are left out of snapshots and saves.
			if (item.getName() != null && !item.getName().trim().equals("")) {
				DataRecord entry = context.getConfig().subtypeNamed(StringTable
						.get(-29195));

				entry.putString(StringTable.get(3246), item.getName());
				String value = ItemSerializer.serialize(item);
				if (value != null) {
					if (markSaved && item instanceof SaveableItem)
						((SaveableItem) item).markClean();

					entry.putString(StringTable.get(1315), value);
					state.addValue(StringTable.get(-29195),
							entry);
				}
			}
		}
		return state;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The value is read from the bar itself, so a null event, as sent by scrollToItem, works
		// the same way.
		int value = scrollBar.getValue();
		CanvasItem item = (this.currentSection == null) ? null : canvas
				.getItem(this.currentSection);

		if (item != null) {
			// Bounds are reset before the offset is applied, so the shift is absolute and does not
			// add up across scroll events.
			item.resetBounds();
			item.applyBounds(new ItemBounds(0, -value));
		}
		ScrollHost host = ((ScrollHost) canvas
				.getItem(StringTable.get(-31907)));
		Component c = host.getContent();
		c.invalidate();
		c.repaint();
	}

	/**
	 * Called when the scrollbar needs to be resized. Calculates the maximum
	 * y-bound for any item of the current section, and if that value exceeds
	 * the visible limit, the scrollbar is enabled and shown.
	 */
	public void updateScrollBar() {
		Vector items = canvas.getChildren(currentSection);

		int maxPosition = 0;
		for (int i = 0; i < items.size(); i++) {
			CanvasItem item = (CanvasItem) items.elementAt(i);
			ItemBounds bounds = item.getBounds();
			if (bounds != null) {
				// An item counts through three quarters of its height plus 10, and only past 477.
				// For example, y 500 and height 40 give 540 and a maximum of 167, with unit step 3
				// and block step 8.
				int height = bounds.y + item.getItemHeight() * 3 / 4 + 10;
				if (height > 111 + 366) {
					maxPosition = Math.max(maxPosition, height - 373);
				}
			}
		}

		if (maxPosition > 0) {
			scrollBar.setEnabled(true);
			scrollBar.setMinimum(1);
			// With a visible amount of 120, Swing lets the value go only up to the maximum minus
			// 120.
			scrollBar.setVisibleAmount(120);
			scrollBar.setMaximum(maxPosition);
			scrollBar.setUnitIncrement(Math.max(1, maxPosition / 50));
			scrollBar.setBlockIncrement(Math.max(1, maxPosition / 20));
			canvas.getItem(StringTable.get(-31907)).applyBounds(
					LayoutUtil.createBounds(635, 104, 17, 373));
			scrollBar.doLayout();
			canvas.repaint();
		} else {
			// Without overflow, the host item gets the same bounds addSection gives a new section
			// group, and the bar is reset and disabled.
			scrollBar.setValue(0);
			canvas.getItem(StringTable.get(-31907)).applyBounds(
					new ItemBounds(0, 0, 0, 1.0f, 0.0f, 0,
							false));
			scrollBar.setEnabled(false);
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
		// Lets the applet drop this frame from its records once the window is gone.
		ClientApplet.removeFrame(this);
	}

	public void windowClosing(WindowEvent e) {
		// Sends the close command, which may prompt about unsaved sections instead of closing.
		actionPerformed(new ActionEvent(this, 0, StringTable
				.get(-31915)));
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// One property name only resizes the scroll bar; two others report a size change of the
		// sending item.
		if (StringTable.get(2754).equals(evt.getPropertyName())) {
			updateScrollBar();
		} else if (StringTable.get(2059).equals(evt.getPropertyName())
				|| StringTable.get(-31956).equals(evt.getPropertyName())) {
			// The sender's size changed: move the items below it
			CanvasItem sender = (CanvasItem) evt.getSource();
			Integer old = (Integer) evt.getOldValue();
			// The change in size is new minus old, and the items below the sender move by that
			// amount; only the first property name moves them at once.
			int delta = (((Integer) evt.getNewValue()).intValue() - old
					.intValue());

			if (StringTable.get(2059).equals(evt.getPropertyName())) {
				moveItem(canvas, sender, delta, false, true);
			} else {
				moveItem(canvas, sender, delta, false, false);
			}
			updateScrollBar();

			// The scroll bar is resized now and again 100000000 ticks of ClientApplet.getNanoTime
			// later, so a move that finishes later is still reflected.
			canvas.getScheduler().addTask(new DelayedTask(ClientApplet.getNanoTime() + 100000000L,
					StringTable.get(-31945)) {
				@Override
				public void execute() {
					DocumentFrame.this.updateScrollBar();
				}
			});
		} else if (StringTable.get(-31929).equals(evt.getPropertyName())) {
			// Scroll so that the given item is visible
			CanvasItem item = (CanvasItem) evt.getNewValue();
			// For an item at y 600 and height 40 with bar value 1, its bottom in view terms is
			// 516, past the view's bottom at 374, so the value becomes 516 minus 373 plus 40,
			// which is 183.
			int top = scrollBar.getValue();
			int bottom = top + 373;
			int newTop = item.getBounds().y - item.getItemHeight() / 2
					- 104
					+ item.getItemHeight();
			if (newTop > bottom) {
				scrollBar
						.setValue(newTop - 373 + item.getItemHeight());
			}
			// The top check compares with the value from before any change and leaves a 20 pixel
			// margin.
			newTop = item.getBounds().y - item.getItemHeight() / 2
					- 104;
			if (newTop < top) {
				scrollBar.setValue(newTop
						- 20);
			}
		}
	}

	public static void moveItem(DocumentCanvas canvas, CanvasItem anchor,
			int gap, boolean withAnchor, boolean now) {
		// Moves the items the canvas places after the anchor by the given amount; withAnchor says
		// whether the anchor moves too, and now says whether the move happens at once.
		canvas.shiftItems(anchor, gap, withAnchor, now);
	}

	public static DocumentFrame findFrame(DocumentCanvas canvas) {
		Component parent = canvas.getParent();

		// Walks up the component tree; it returns null when the canvas is not inside a
		// DocumentFrame.
		while (parent != null && !(parent instanceof DocumentFrame)) {
			parent = parent.getParent();
		}
		return (DocumentFrame) parent;
	}

	public void setLayoutInfo(Hashtable layoutInfo) {
		this.layoutInfo = layoutInfo;
	}

	public Hashtable getLayoutInfo() {
		return this.layoutInfo;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}

	public Hashtable getFonts() {
		return fonts;
	}

	private static class PrefixFilter implements Predicate {

		String prefix;

		public PrefixFilter(String prefix) {
			this.prefix = prefix;
		}

		/**
		 * Anything that is not a canvas item, or has a null name, is rejected; the match is
		 * case-sensitive.
		 */
		public boolean accept(Object x) {
			if (x instanceof CanvasItem) {
				String name = ((CanvasItem) x).getName();

				if (name == null) {
					return false;
				}

				return name.startsWith(prefix);
			}
			return false;
		}

	}

	/**
	 * Holds the single open frame and decides, for each incoming document, whether to create,
	 * reuse or drop it.
	 */
	public static class FrameManager implements ActionHandler,
			PropertyChangeListener {
		private DocumentFrame frame;
		private AppContext context;

		public void actionPerformed(ActionEvent e) {
		}

		public void start(AppContext context, DataRecord values) {
			this.context = context;
			// Listens for two applet-wide property changes that switch the frame's edit mode.
			ClientApplet.changeSupport.addPropertyChangeListener(StringTable
					.get(21193), this);
			ClientApplet.changeSupport.addPropertyChangeListener(StringTable
					.get(21142), this);
		}

		public void show() {
		}

		/**
		 * Returns true if the document was handled by this manager, false
		 * otherwise
		 */
		public boolean open(DataRecord doc) {
			// Only the two document kinds this frame handles are taken; any other returns false so
			// another handler can try.
			if (!(doc.isNamed(StringTable.get(21428)) || doc
					.isNamed(StringTable.get(21440)))) {
				return false;
			}

			// A frame opened for a different user name is dropped before the document is used. A
			// save reply with no frame is taken but not used, and any other accepted document
			// creates the frame on first use.
			closeFrame();
			if (frame == null) {
				if (doc.isNamed(StringTable.get(21440))) {
					return true;
				}
				frame = new DocumentFrame(context, this);
			}

			frame.loadDocument(doc);
			// loadDocument can dispose the frame and clear this reference when a save made before
			// closing is accepted, hence the null check; a frame that is kept open is no longer
			// waiting to close.
			if (frame != null) {
				frame.discardOnClose = false;
			}
			return true;
		}

		/**
		 * Disposes of the frame if it was opened for a different user
		 */
		public void closeFrame() {
			// Comparing the stored user name with the current one makes sure a frame never
			// outlives a change of user.
			if (frame != null && !frame.ownerId.equals(context.getUserName())) {
				frame.dispose();
				frame = null;
			}
		}

		public void setEditMode(boolean editMode) {
			if (frame != null) {
				frame.setEditMode(editMode);
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// When the applet reports not being in a room, the frame is locked behind the overlay;
			// otherwise a frame of another user is dropped first, then any remaining frame is
			// unlocked.
			if (!((ClientApplet) context).isInRoom() && frame != null) {
				frame.setEditMode(false);
			} else {
				closeFrame();
				if (frame != null) {
					frame.setEditMode(true);
				}
			}
		}

		public DocumentFrame getFrame() {
			// closeFrame runs first so a frame built for another user name is never returned.
			closeFrame();

			return frame;
		}
	}
}
