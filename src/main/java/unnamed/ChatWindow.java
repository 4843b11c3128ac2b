/*
 * A chat room window built on BaseDialog. It lays out a scrolling message view, an input field, a
 * name list panel, an optional side view and extra list, and a button bar. Typed input goes from
 * handleEvent or action to submitCommandTo, which offers it to ClientApplet.executeCommand and
 * otherwise to processInput. processInput applies the flood guard, the filter, local toggles and
 * selected-name prefixes, then calls sendFrameCommand. Incoming lines go through sendFormatted,
 * which splits off a speaker, marks the user's and listeners' names, and appends the result to the
 * main view. Each window keeps its own typed-line history, a ring of recent targets, a node cache
 * capped at 200 and registered modules, and dispose reports size and position back with -100 for
 * unchanged values.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Also consumes an ImageProducer so that 8 bytes of pixel data can become a registered id, and the
 * static broadcast methods push shared hint texts to every open window of this kind.
 */
public class ChatWindow extends BaseDialog implements ActionListener, ImageConsumer, AuxPanel, GameView, LayoutTarget {
	/**
	 * Receives every appended line. Its action events carry a mode character plus text, which
	 * actionPerformed inserts into the input field while the window is interactive.
	 */
	public GraphicsUtil mainView;
	/**
	 * Created only when the constructor's sidePanel flag is true and stays null otherwise;
	 * growToFitContent and sendFormatted check it for null.
	 */
	public GraphicsUtil sideView;
	/**
	 * Replaced through setInputField, which first removes the previous field from mainPanel.
	 */
	private TextHolder inputField;

	/**
	 * Index 0 is the name list built by the constructor. Index 1 exists only between setExtraPanel
	 * and removeExtraPanel and is null the rest of the time.
	 */
	public Channel[] panels = new Channel[2];

	/**
	 * Read by the optionsButton branch of action and swapped out by setHistoryChoice.
	 */
	public volatile Choice historyChoice;
	public ActionButton optionsButton;
	public ActionButton replyButton;
	public ActionButton clearButton;
	public ActionButton closeButton;
	public ActionButton refreshButton;
	public ActionButton helpButton;

	public Font plainFont = new Font(StringTable.get(1437), Font.PLAIN, 12);
	public Font boldFont = new Font(StringTable.get(1437), Font.BOLD, 12);

	public Font titleFont = new Font(StringTable.get(1437), Font.PLAIN, 16);

	/**
	 * The next six flags are flipped by the local toggle commands in processInput. silentMode and
	 * talkMode each clear the other when toggled.
	 */
	public boolean beepOn = false;
	public boolean awayReplyOn = false;
	public boolean privateBeepOn = false;
	public boolean privateAwayReplyOn = false;
	public boolean silentMode = false;
	public boolean talkMode = false;

	/**
	 * Passed to playSound by reportActivity.
	 */
	public static String defaultTitle = StringTable.get(1606);

	/**
	 * Set in setEmbedded to the lower-cased nickname, cut at the first separator and to at most
	 * four characters. replaceWordTags uses it as the search text, with lowerName as the text to
	 * step over.
	 */
	public String shortName;

	public String lowerName;
	public boolean disposed = false;
	private boolean embedded = false;
	public boolean interactive = true;

	public ClientApplet mainApp;

	public String sessionName;

	/**
	 * Holds the last compact input or list command. actionPerformed uses it to drop a repeat of
	 * the same list command, and it is cleared once 15 seconds have passed since lastCommandTime.
	 */
	private String lastCommand = "";

	/**
	 * history and historyTimes are parallel. After initHistory their last element is always a
	 * draft slot ("" and -1) that addToHistory fills before appending a new one.
	 */
	Vector history = new Vector();
	Vector historyTimes = new Vector();

	/**
	 * Exactly 11 slots, filled with "" by initHistory, with the newest first. recentIndex -1 means
	 * no recent target is chosen.
	 */
	private Vector recentLines = new Vector(11);
	private int recentIndex = -1;
	/**
	 * Counts back from the end of history, where 1 is the draft slot; UP raises it and DOWN lowers
	 * it.
	 */
	int historyPos = 1;
	String pendingText = "";

	/**
	 * In sendFormatted the extra button and side view are repainted when the count reaches the
	 * threshold, and the threshold then doubles. This happens on calls 2, 3, 5, 9, 17 and so on,
	 * and stops once the count reaches repaintLimit.
	 */
	private int repaintCount = 0;
	private int repaintThreshold = 1;
	private final int repaintLimit = 65536;

	public String userName = StringTable.get(12068);
	public String channelName = StringTable.get(12070);
	public String serverName = StringTable.get(12072);

	public long startTime = 0;

	/**
	 * The lists last given to setLists, kept so that removeNode can rebuild the buttons. They are
	 * null after resetView.
	 */
	private Vector userList = null;
	private Vector opList = null;

	/**
	 * The cache maps a name to a record, and cacheKeys keeps the insertion order that cacheNode
	 * uses for eviction.
	 */
	private Hashtable nodeCache = new Hashtable();
	private Vector cacheKeys = new Vector();

	/**
	 * Registered with changeSupport and as mainPanel's component listener in the constructor;
	 * dispose removes both.
	 */
	public final NavigatorHandler listener;
	private TextFormatter2 commandSink;

	/**
	 * Optional. When set, processInput rewrites the input through it after the flood check.
	 */
	private TextFormatter filter;

	/**
	 * Created on the first addIgnored call and holds lower-case names only.
	 */
	HashSet ignoredNames = null;

	/**
	 * lastStatusTime limits reportActivity to one alert per 5 seconds and lastActionTime limits
	 * button commands to one per 2 seconds. lastCommandTime is -1 while no list command is
	 * remembered.
	 */
	private long lastStatusTime = -1;
	private long lastActionTime = 0;
	private long lastCommandTime = -1;

	/**
	 * Passed with secondaryHistory to the ClientApplet timed-entry helpers; slot 2 of each array
	 * is null.
	 */
	private Vector[] primaryHistory = {new Vector(), new Vector(), null, new Vector()};
	private Vector[] secondaryHistory = {new Vector(), new Vector(), null, new Vector()};

	boolean pendingFlag = false;

	/**
	 * After handleMenuAction consumes a key, further events skip the menu lookup until a
	 * KEY_ACTION_RELEASE arrives.
	 */
	private boolean consumeKeys = true;
	/**
	 * processInput rejects trimmed input longer than this; it defaults to 4096 and is changed by
	 * setMaxInputLength.
	 */
	private int maxInputLength = 4096;
	/**
	 * savedLocation and savedSize pack the constructor's x/y and width/height as low and high
	 * 16-bit halves, and savedIndex keeps the initial text size. dispose compares the current
	 * values with them.
	 */
	public int savedLocation = -1;
	private int savedSize = -1;
	private int savedIndex = -1;

	private Panel bodyPanel;
	private Panel componentPanel;
	private Panel mainPanel;
	private Panel inputRow;
	private Panel editorPanel;
	private BufferedContainer resultsPanel;
	private Panel toolbarHolder;

	public Panel choicePanel;
	public Container buttonPanel;
	public Panel southPanel;
	public Panel buttonRow;
	public Panel buttonBar;
	public String colorKey;
	private PaddedLayout layoutManager;

	private DetailPanel detailPanel;
	private Theme theme = null;

	/**
	 * Created last in the constructor and reset by lockInput; processInput consults it before
	 * anything is sent.
	 */
	private FloodGuard floodGuard;
	private Panel extraPanel;
	public Button extraButton;

	public boolean flagged = false;

	/**
	 * Non-Module objects given to registerWindow wait in pendingObjects, while Modules are kept by
	 * name in windows. closePending drains both.
	 */
	private Vector pendingObjects = new Vector();
	private Hashtable windows = new Hashtable();
	/**
	 * When false, dispose sends -4096 with zeros instead of the window's geometry.
	 */
	public boolean saveOnClose = true;

	/**
	 * Detached and set to null by imageComplete, so it must be set before this window is added as
	 * a consumer.
	 */
	public ImageProducer imageSource;

	/**
	 * One byte per pixel, in rows of pixelWidth. It is allocated by setDimensions, which must come
	 * before setPixels.
	 */
	private byte[] pixelBuffer;
	private int pixelWidth = -1;
	/**
	 * The buttons made for the operators list in the last setLists call; the next setLists call
	 * merges and stops them.
	 */
	private Vector liveItems;

	private boolean visibleFlag;

	/**
	 * Shared by every window. broadcastTitle and broadcastMessage set these values and refresh the
	 * input hints.
	 */
	public static String globalTitle;
	public static String globalMessage;

	/**
	 * Keeps the window's fields and the main view's copies in step, and derives the view's name
	 * key from the user name.
	 */
	public void setUserInfo(String user, String channel, String server) {
		this.userName = user;
		this.channelName = channel;
		this.serverName = server;
		mainView.userName = user;
		mainView.channelName = channel;
		mainView.serverName = server;
		mainView.nameKey = GraphicsUtil.makeNameKey(user);
	}

	/**
	 * Walks backward from the index while the characters are letters or digits. It returns the
	 * index of the first other character, or -1 if the run reaches the start or the index is past
	 * the end. For "ab cd" from 4 it checks 'd', 'c' and then the space, and returns 2.
	 */
	public static int findWordStart(String text, int from) {
		if (from >= text.length()) {
			return -1;
		}
		int i = from;
		while (i >= 0) {
			char ch = text.charAt(i);
			if (!Character.isLetter(ch) && !Character.isDigit(ch)) {
				break;
			}
			i--;
		}
		return i;
	}

	/**
	 * Matching ignores case. A single match returns that option in its own case plus a space, and
	 * no match returns the prefix unchanged. For prefix "al" with "Alice" and "alfred", the first
	 * match gives "Alice ". The second lower-cases it, cuts both strings to 6 characters and
	 * shortens them together until "al" equals "al". The result is "al".
	 */
	public static String completeWord(String prefix, String[] options) {
		if (prefix.length() <= 0) {
			return prefix;
		}
		boolean first = true;
		String result = prefix;
		String lower = prefix.toLowerCase();
		for (int i = 0; i < options.length; i++) {
			if (options[i].toLowerCase().startsWith(lower)) {
				String option = options[i];
				if (first) {
					result = option + ' ';
					first = false;
				} else {
					// shrink the result to the common prefix of all matches
					result = result.toLowerCase();
					String candidate = option.toLowerCase();
					int len = result.length();
					if (len > candidate.length()) {
						len = candidate.length();
						result = result.substring(0, len);
					} else {
						candidate = candidate.substring(0, len);
					}
					while (true) {
						if (candidate.equals(result)) {
							break;
						}
						len--;
						candidate = candidate.substring(0, len);
						result = result.substring(0, len);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first occurrence at or after the index that GraphicsUtil.isEscaped does not
	 * mark, or -1 when there is none.
	 */
	private static int indexOfUnmarked(String text, String needle, int from) {
		int pos = text.indexOf(needle, from);
		while (pos >= 0) {
			if (!GraphicsUtil.isEscaped(text, pos)) {
				break;
			}
			pos = text.indexOf(needle, pos + 1);
		}
		return pos;
	}

	/**
	 * Walks the unescaped openers from the start of the text. It returns [start, end] for the span
	 * that holds pos, or null when pos comes before the next opener or no span holds it.
	 */
	private static int[] findTagSpan(String text, int pos) {
		int start = indexOfUnmarked(text, StringTable.get(7418), 0);
		while (start >= 0) {
			if (pos < start) {
				return null;
			}
			int end1 = indexOfUnmarked(text, StringTable.get(6625), start + 1);
			int end2 = indexOfUnmarked(text, StringTable.get(7418), start + 1);
			// The end is the last character of the closing marker, or the next opener if that
			// comes first. Without a closer the end is the text length.
			int end = text.length();
			if (end1 >= 0) {
				end = end1 + StringTable.get(6625).length() - 1;
			}
			if (end2 >= 0 && end2 < end) {
				end = end2;
			}
			// pos lies outside this span, so scanning moves on to the next opener after the span's
			// end.
			if (start > pos || end < pos) {
				start = indexOfUnmarked(text, StringTable.get(7418), end + 1);
				continue;
			}
			return new int[]{start, end};
		}
		return null;
	}

	/**
	 * Keeps only characters outside tag spans, turns '#' into a space and drops '_', then passes
	 * the result through GraphicsUtil.cleanText. findTagSpan runs again for every character.
	 */
	public static String stripMarkup(String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			if (findTagSpan(text, i) == null) {
				char ch = text.charAt(i);
				if (ch == '#') {
					ch = ' ';
				}
				if (ch != '_') {
					buffer.append(ch);
				}
			}
		}
		return GraphicsUtil.cleanText(buffer.toString());
	}

	public String getSessionName() {
		return this.sessionName;
	}

	/**
	 * Out-of-range positions give false; otherwise the result is true only for ']' or an ASCII
	 * capital letter.
	 */
	private final boolean isTagStart(String text, int pos) {
		return pos >= 0 && pos < text.length() && (text.charAt(pos) == ']' || (text.charAt(pos) >= 'A' && text.charAt(pos) <= 'Z'));
	}

	/**
	 * Walks backward from the character before pos. Separators are skipped, and an escaped
	 * separator also skips the character before it. An unescaped '_' means inside markup. Any
	 * other character, or reaching the start, means outside.
	 */
	private final boolean isInsideMarkup(String text, int pos) {
		while (true) {
			pos--;
			if (pos >= 0) {
				boolean escaped = GraphicsUtil.isEscaped(text, pos);
				switch (text.charAt(pos)) {
					case ' ':
					case '.':
					case ',':
					case ':':
						if (escaped) {
							pos--;
						}
						break;
					case '_':
						if (!escaped) {
							return true;
						}
						break;
					// For the two characters with codes 176 and 167, an escaped one or one outside
					// any span means outside markup. One preceded by a tag start means inside. A
					// span that holds an unmarked separator means outside. Otherwise scanning
					// resumes from the span's start.
					case (char) 176:
					case (char) 167:
						if (escaped) {
							return false;
						}
						int[] span = findTagSpan(text, pos);
						if (span == null) {
							return false;
						}
						boolean start = isTagStart(text, pos - 1);
						if (start) {
							return true;
						}
						int colon = indexOfUnmarked(text, StringTable.get(2157), span[0]);
						if (colon >= 0 && colon < span[1]) {
							return false;
						}
						pos = span[0];
						break;
					default:
						return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * which 0 uses the room settings and any other value uses the private ones. At most one alert
	 * is given per 5 seconds, and the sound takes priority over the away reply. lastStatusTime
	 * only moves when one of them acts.
	 */
	public void reportActivity(int which, String name) {
		long now = System.currentTimeMillis();
		if (this.lastStatusTime < now - 5000) {
			boolean sound = which == 0 ? this.beepOn : this.privateBeepOn;
			boolean reply = which == 0 ? this.awayReplyOn : this.privateAwayReplyOn;
			int id = which == 0 ? 17 : 20;
			if (sound) {
				try {
					this.lastStatusTime = now;
					ClientApplet.appendLog(StringTable.get(12515));
					this.mainApp.playSound(defaultTitle);
				} catch (Exception e) {
					ClientApplet.appendLog(e.toString());
				}
			} else if (reply) {
				this.lastStatusTime = now;
				ClientApplet.appendLog(StringTable.get(12521));
				// The reply text is string 17 or string 20 of the application, with a placeholder
				// replaced by the sender's name, and it goes to showUrl for this session.
				String message = GraphicsUtil.replaceText(this.mainApp.getStringById(id), StringTable.get(3631), name);
				this.mainApp.showUrl(this.sessionName, message);
			}
		}
	}

	/**
	 * Shows text in this window's view with highlighting and no frame; nothing is sent to the
	 * server.
	 */
	public void sendMessage(String text) {
		sendFormatted(text, "", "", false, true, false);
	}

	/**
	 * Renders one line into the main view. It chooses source and target names, splits off a
	 * speaker part, marks names, then appends the line with an optional prefix and suffix frame.
	 * Any exception while choosing the source leaves the values set so far.
	 */
	public void sendFormatted(String text, String prefix, String suffix, boolean fromLocal, boolean highlight, boolean inline) {
		growToFitContent();
		if (this.repaintCount < this.repaintLimit) {
			if (this.repaintCount++ >= this.repaintThreshold) {
				if (this.extraButton != null) {
					this.extraButton.setLabel(this.extraButton.getLabel());
					this.extraButton.repaint();
				}
				if (this.sideView != null) {
					this.sideView.repaint();
				}
				this.repaintThreshold <<= 1;
			}
		}
		String source = StringTable.get(12403);
		String target = StringTable.get(12403);
		try {
			// fromLocal sets the user as source, but the two prefix checks after it override it
			// with the server name.
			if (fromLocal) {
				source = this.userName;
			}
			if (text.startsWith(StringTable.get(12405))) {
				source = this.serverName;
				target = source;
			}
			if (text.startsWith(StringTable.get(2157))) {
				source = this.serverName;
				target = source;
			}
		} catch (Exception e) {
		}
		String speaker = "";
		int colon = text.indexOf(StringTable.get(2170));
		int lastColon = 0;
		int guard = 100;
		// Skips separators whose preceding segment holds the marker string, looking at most 100
		// times so that the scan is bounded.
		while (colon > -1 && text.substring(lastColon, colon).contains(StringTable.get(12409)) && guard-- > 0) {
			lastColon = colon;
			colon = text.indexOf(StringTable.get(2170), colon + 1);
		}
		// Text with that prefix keeps no speaker. A separator at 0 is only dropped. With no
		// separator and a foreign source, the text splits after its first 5313 string. Otherwise
		// it splits after the separator. When the source is the user and no separator is found,
		// colon is -1, so the speaker is "" and the text is unchanged.
		if (!text.startsWith(StringTable.get(2157))) {
			if (colon == 0) {
				text = text.substring(1);
			} else if (colon == -1 && !source.equals(this.userName)) {
				if (!text.startsWith(StringTable.get(2157)) && text.indexOf(StringTable.get(5313)) != -1) {
					speaker = text.substring(0, text.indexOf(StringTable.get(5313)) + 1);
					text = text.substring(text.indexOf(StringTable.get(5313)) + 1);
				}
			} else {
				speaker = text.substring(0, colon + 1);
				text = text.substring(colon + 1);
			}
		}
		// The user's own name is tagged first, then every listener name from the application, each
		// with itself as the text to step over.
		text = replaceWordTags(text, this.shortName, this.lowerName);
		Vector names = this.mainApp != null ? this.mainApp.getListeners() : null;
		if (names != null) {
			for (int i = 0; i < names.size(); i++) {
				text = replaceWordTag(text, (String) names.elementAt(i));
			}
		}
		String entry = StringTable.get(7418) + source + StringTable.get(12414) + speaker + StringTable.get(7418) + target + StringTable.get(12417) + text;
		// A non-empty prefix or suffix turns on framing with the two frame tags. Without one the
		// line is appended as plain text.
		boolean framed = prefix.length() + suffix.length() > 0;
		boolean plain = !framed;
		this.mainView.setFramed(framed);
		this.mainView.setFrameTags(framed ? StringTable.get(12420) : null, framed ? StringTable.get(12486) : null);
		this.mainView.appendText(prefix + entry + suffix, highlight, plain);
	}

	/**
	 * Tags needle where it stands alone, using the needle as the text to step over as well.
	 */
	private final String replaceWordTag(String text, String needle) {
		return replaceWordTags(text, needle, needle);
	}

	/**
	 * Marks case-insensitive matches of needle with an opening and a closing marker. Needles of
	 * one character or less are ignored. The search restarts on the updated lower-case text after
	 * each match, because inserting markers shifts the positions that follow.
	 */
	private final String replaceWordTags(String text, String needle, String alt) {
		if (needle.length() > 1) {
			String lowerNeedle = needle.toLowerCase();
			String lowerAlt = alt.toLowerCase();
			int pos = text.toLowerCase().indexOf(lowerNeedle);
			while (pos != -1) {
				boolean skip = false;
				int[] span = findTagSpan(text, pos);
				// A match at 0 is never skipped. Elsewhere a match is skipped when a letter or
				// digit comes before it, unless it sits 4 past a span start with '_' two before,
				// or when it lies inside markup or is escaped.
				if (pos != 0 && (Character.isLetterOrDigit(text.charAt(pos - 1)) && (span == null || pos - 4 != span[0] || text.charAt(pos - 2) != '_') || isInsideMarkup(text, span == null ? pos : span[0]) || GraphicsUtil.isEscaped(text, pos))) {
					skip = true;
				}
				if (!skip) {
					// A match inside a tag span gets its opening marker before the span, and
					// scanning resumes 2 past the span's end.
					if (span != null) {
						String part = GraphicsUtil.insertAt(text, StringTable.get(2438), span[0]);
						pos = span[1] + 2;
						text = part;
					} else {
						String part = GraphicsUtil.insertAt(text, StringTable.get(2438), pos);
						pos++;
						// When alt follows the marker, pos moves past it. Otherwise pos moves past
						// the following run of letters and digits and stops on the first other
						// character.
						int end = pos + lowerAlt.length();
						if (end <= part.length() && part.substring(pos, end).toLowerCase().equals(lowerAlt)) {
							pos += lowerAlt.length();
						} else {
							char ch = part.charAt(pos);
							pos++;
							while (Character.isLetterOrDigit(ch) && pos < part.length()) {
								ch = part.charAt(pos);
								pos++;
							}
							if (!Character.isLetterOrDigit(ch)) {
								pos--;
							}
						}
						text = part;
					}
					// A '_' at the closing position gets a different marker string from the usual
					// one.
					if (pos > 0 && pos < text.length()) {
						String marker = text.charAt(pos) == '_' ? StringTable.get(7415) : StringTable.get(2438);
						text = GraphicsUtil.insertAt(text, marker, pos);
					}
				}
				pos = pos == -1 ? -1 : text.toLowerCase().indexOf(lowerNeedle, pos + 1);
			}
		}
		return text;
	}

	public String getSessionId() {
		return this.sessionName;
	}

	public boolean isInputEditable() {
		return this.inputField.isEditable();
	}

	/**
	 * Makes the field read-only and grey with the message in it, and clears lastCommand and the
	 * flood guard. A module is counted as closed when it is ready or has one particular name. The
	 * result is true only when nothing is pending and every module is counted.
	 */
	public boolean lockInput(String message) {
		this.inputField.setEditable(false);
		this.inputField.setBackground(Color.lightGray);
		this.inputField.setText(message);
		this.lastCommand = "";
		this.floodGuard.reset();
		this.interactive = false;
		this.mainApp.refreshCaches();
		int remaining = this.windows.size();
		for (Module win : (Collection<Module>) this.windows.values()) {
			if (!win.isReady() && !StringTable.get(12393).equals(win.getName())) {
				continue;
			}
			remaining--;
		}
		boolean empty = this.pendingObjects.size() + remaining == 0;
		// While visible, the results area is replaced by a 150x40 dismiss button, after any detail
		// panel has been removed. The button's listener gets this window only when something is
		// still open. A hidden window reports the closure in its view instead.
		if (isVisible()) {
			ActionButton btn = new ActionButton(this.mainApp, this.mainApp.getStringById(118));
			Dimension holderSize = new Dimension(150, 40);
			ActionButton.applyDefaultStyle(btn);
			btn.setFont(GraphicsUtil.createFont(false, false, 18));
			Panel holder = new FixedSizePanel(holderSize);
			holder.setLayout(new GridLayout());
			btn.addListener(new DismissListener(this.mainApp, this.sessionName, empty ? null : this, null));
			holder.add(btn);
			if (this.editorPanel.countComponents() > 1) {
				this.editorPanel.remove(0);
			}
			this.resultsPanel.removeAll();
			this.resultsPanel.add(holder);
		} else {
			this.mainView.showClosed(this.sessionName);
		}
		ClientApplet.validateLater(this);
		return empty;
	}

	public void notifyOwner() {
		if (this.mainApp != null) {
			this.mainApp.setFocusComponent(this);
		}
	}

	public void focusInput() {
		if (this.inputField != null) {
			this.inputField.requestFocus();
		}
	}

	/**
	 * resetView runs first. The text is cleared only if the field was locked, so a draft typed
	 * while it was editable stays.
	 */
	public void unlockInput() {
		resetView();
		if (!this.inputField.isEditable()) {
			this.inputField.setText("");
		}
		this.inputField.setEditable(true);
		this.inputField.setBackground(Color.white);
		this.interactive = true;
		updateTitle();
	}

	/**
	 * panelIndex must be 0 or 1 to match the array. A missing extra panel is ignored.
	 */
	public void removePanelItem(String item, int panelIndex) {
		if (this.panels[panelIndex] != null) {
			this.panels[panelIndex].removeItem(item);
		}
	}

	public void clearPanel(int panelIndex) {
		if (this.panels[panelIndex] != null) {
			this.panels[panelIndex].clearItems();
		}
	}

	/**
	 * Only the first item equal to item gets the icon; a null icon or a missing panel does
	 * nothing.
	 */
	public void addItemIcon(String item, ImageHolder icon, Integer width, int panelIndex, Integer position) {
		if (this.panels[panelIndex] == null || icon == null) {
			return;
		}
		for (int i = 0; i < this.panels[panelIndex].getItemCount(); i++) {
			if (this.panels[panelIndex].getItem(i).equals(item)) {
				this.panels[panelIndex].addIcon(i, icon, width, position);
				return;
			}
		}
	}

	public void removeItemIcon(String item, ImageHolder icon, int panelIndex) {
		if (this.panels[panelIndex] == null || icon == null) {
			return;
		}
		for (int i = 0; i < this.panels[panelIndex].getItemCount(); i++) {
			if (this.panels[panelIndex].getItem(i).equals(item)) {
				this.panels[panelIndex].removeIcon(i, icon);
				return;
			}
		}
	}

	/**
	 * The unread value is passed to setItemSelected for the first matching item.
	 */
	public void setItemFlag(String item, boolean unread, int panelIndex) {
		if (this.panels[panelIndex] != null) {
			for (int i = 0; i < this.panels[panelIndex].getItemCount(); i++) {
				if (this.panels[panelIndex].getItem(i).equals(item)) {
					this.panels[panelIndex].setItemSelected(i, unread);
					return;
				}
			}
		}
	}

	/**
	 * Only widens the window, to the side view's required width; the height is unchanged.
	 * panels[0] must exist when this grows the window.
	 */
	public void growToFitContent() {
		if (this.sideView != null) {
			Dimension size = getSize();
			Dimension requiredSize = this.sideView.getRequiredSize();
			if (size.width < requiredSize.width) {
				size.width = requiredSize.width;
				setSize(size);
				doLayout();
				show();
				repaint();
				this.panels[0].repaint();
				this.sideView.view.repaint();
				this.mainView.view.repaint();
			}
		}
	}

	public boolean submitCommand(String input, boolean isCommand, boolean addToHistory) {
		return submitCommandTo(input, isCommand, addToHistory, null);
	}

	/**
	 * Returns false while the input is locked. Otherwise the registered command handlers are tried
	 * first, and processInput runs only when they return false.
	 */
	public boolean submitCommandTo(String input, boolean isCommand, boolean addToHistory, String destination) {
		if (isInputEditable() && (ClientApplet.executeCommand(this.mainApp, this, this, this.mainView, input, isCommand) || processInput(input, isCommand, addToHistory))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean action(Event evt, Object what) {
		// Every event is announced on changeSupport before it is dispatched.
		ClientApplet.changeSupport.firePropertyChange(StringTable.get(7391), null, evt);
		// Enter in the field clears it and resets the Tab cycle before the escaped text is
		// submitted. When the submit fails, super.action gets the event.
		if (evt.target == this.inputField) {
			if (isInputEditable()) {
				this.recentIndex = -1;
				this.inputField.setText("");
				boolean isCommand = true;
				boolean addToHistory = false;
				if (submitCommandTo(this.mainApp.escapeBackticks(what.toString()), isCommand, addToHistory, StringTable.get(12340))) {
					return true;
				}
			}
		} else if (evt.target == this.refreshButton) {
			// allowAction limits these commands to one per 2 seconds, but the event is reported as
			// handled either way.
			if (allowAction()) {
				this.mainApp.sendFrameCommand(this.sessionName, StringTable.get(12350));
				notifyOwner();
			}
			return true;
		} else if (evt.target == this.replyButton || evt.target == this.closeButton) {
			if (allowAction()) {
				this.mainApp.sendFrameCommand(this.sessionName, evt.target == this.closeButton ? StringTable.get(10778) : StringTable.get(12356));
			}
			notifyOwner();
			return true;
		} else if (evt.target == this.clearButton) {
			if (allowAction()) {
				// Control and shift on the clear button select different commands; control takes
				// priority.
				if (evt.controlDown()) {
					this.mainApp.sendFrameCommand(this.sessionName, StringTable.get(12372));
				} else if (evt.shiftDown()) {
					this.mainApp.sendFrameCommand(this.sessionName, StringTable.get(12382));
				} else {
					this.mainApp.sendFrameCommand(this.sessionName, StringTable.get(12120));
				}
			}
			notifyOwner();
			return true;
		} else {
			if (evt.target == this.optionsButton) {
				// Items with the given prefix are ignored. Items whose index is below the
				// application's room count become a frame command, and later items are opened with
				// openEntry.
				String text = this.historyChoice.getSelectedItem();
				int pos = this.historyChoice.getSelectedIndex();
				if (!text.startsWith(StringTable.get(12387))) {
					if (pos < this.mainApp.roomCount) {
						this.mainApp.sendFrameCommand(this.sessionName, StringTable.get(12086) + text);
					} else {
						this.mainApp.openEntry(text);
					}
					notifyOwner();
				}
				return true;
			}
			if (evt.target == this.extraButton) {
				if (this.panels[1] != null) {
					// Forwards the click as an action from panels[1]. The first character of the
					// built command becomes the mode that actionPerformed looks up in extras.
					actionPerformed(new ActionEvent(this.panels[1], 0, StringTable.get(12391) + this.extraButton.getLabel()));
				}
				return true;
			}
		}
		return super.action(evt, what);
	}

	/**
	 * Returns true and records the time only when more than 2000 ms have passed since the last
	 * allowed action.
	 */
	private final boolean allowAction() {
		long now = System.currentTimeMillis();
		if (now - this.lastActionTime > 2000) {
			this.lastActionTime = now;
			return true;
		}
		return false;
	}

	/**
	 * Runs typed input through the length check, the flood guard, the filter and the local
	 * toggles, then sends it. It returns the flood guard's verdict, so empty or over-long text can
	 * return false even after it is allowed.
	 */
	public boolean processInput(String text, boolean isCommand, boolean addToHistory) {
		this.mainView.setAutoScroll(true);
		String trimmed = text.trim();
		// Over-long text stays in the field, trimmed, so that it can be edited.
		if (trimmed.length() > this.maxInputLength) {
			this.mainView.showError(this.mainApp.getStringById(69));
			this.inputField.setText(trimmed);
			return false;
		}
		boolean isSpecial = false;
		// compact is the lower-cased text with one string replaced by another; the toggle commands
		// and lastCommand compare against it.
		String compact = GraphicsUtil.replaceText(trimmed.toLowerCase(), StringTable.get(7412), StringTable.get(5313));
		boolean allowed = this.floodGuard.allow(trimmed, addToHistory, isCommand);
		if (allowed) {
			if (trimmed.length() == 0) {
				return false;
			}
			if (this.filter != null) {
				trimmed = this.filter.format(trimmed, isCommand, addToHistory);
			}
			// lastCommand only takes text longer than one character that does not have the history
			// flag.
			if (!addToHistory && trimmed.length() > 1) {
				this.lastCommand = compact;
			} else {
				this.lastCommand = "";
			}
			if (trimmed.startsWith(StringTable.get(2453))) {
				if (compact.equals(StringTable.get(12148))) {
					this.beepOn = !this.beepOn;
					sendMessage(this.beepOn ? StringTable.get(12154) : StringTable.get(12162));
					isSpecial = true;
				} else if (compact.equals(StringTable.get(12171))) {
					this.awayReplyOn = !this.awayReplyOn;
					sendMessage(this.awayReplyOn ? StringTable.get(12178) : StringTable.get(12193));
					isSpecial = true;
				} else if (compact.equals(StringTable.get(12209))) {
					this.privateBeepOn = !this.privateBeepOn;
					sendMessage(this.privateBeepOn ? StringTable.get(12216) : StringTable.get(12232));
					isSpecial = true;
				} else if (compact.equals(StringTable.get(12249))) {
					this.privateAwayReplyOn = !this.privateAwayReplyOn;
					sendMessage(this.privateAwayReplyOn ? StringTable.get(12257) : StringTable.get(12280));
					isSpecial = true;
				} else if (compact.equals(StringTable.get(12304)) || compact.equals(StringTable.get(12317))) {
					this.silentMode = !this.silentMode;
					this.talkMode = false;
					sendMessage(this.silentMode ? this.mainApp.getStringById(50) : this.mainApp.getStringById(51));
					isSpecial = true;
				} else if (compact.equals(StringTable.get(12321)) || compact.equals(StringTable.get(12336))) {
					this.talkMode = !this.talkMode;
					this.silentMode = false;
					sendMessage(this.talkMode ? this.mainApp.getStringById(52) : this.mainApp.getStringById(51));
					isSpecial = true;
				}
			} else {
				// prefix the text with the names selected in the list
				String[] sel = this.panels[0].getSelectedItems();
				if (sel.length != 0 && !this.panels[0].isBusy()) {
					String targets = "";
					for (int i = 0; i < sel.length; i++) {
						targets = targets + sel[i] + StringTable.get(755);
					}
					trimmed = StringTable.get(7408) + targets.substring(0, targets.length() - 1) + StringTable.get(2170) + trimmed;
				}
			}
			// The result is recorded in history for each command input, including local toggles.
			if (isCommand) {
				addToHistory(trimmed);
			}
			if (trimmed != null && !isSpecial && isInputEditable()) {
				this.mainApp.sendFrameCommand(this.sessionName, trimmed);
			}
		} else {
			// Rejected input puts history browsing back at the draft slot.
			this.historyPos = 1;
		}
		return allowed;
	}

	/**
	 * Moves the draft slot into history with its time and opens a new draft. Once the list has
	 * more than 20 entries the oldest is dropped first, so it settles at 21: 20 lines and the
	 * draft.
	 */
	public void addToHistory(String text) {
		if (this.history.size() > 20) {
			this.history.removeElementAt(0);
			this.historyTimes.removeElementAt(0);
		}
		this.history.setElementAt(this.mainApp.unescapeBackticks(text), this.history.size() - 1);
		this.historyTimes.setElementAt(new Long(System.currentTimeMillis()), this.historyTimes.size() - 1);
		this.history.addElement("");
		this.historyTimes.addElement(new Long(-1));
		this.historyPos = 1;
	}

	public void actionPerformed(ActionEvent evt) {
		notifyOwner();
		long now = System.currentTimeMillis();
		// A remembered list command expires 15 seconds after it was sent, so the same command can
		// be sent again after that.
		if (this.lastCommandTime > 0 && now - this.lastCommandTime > 15000) {
			this.lastCommandTime = -1;
			this.lastCommand = "";
		}
		String sel = evt.getActionCommand();
		// The first character of the action command is the mode and the rest is the item text. An
		// empty command gives a space and "".
		char modeChar = sel.length() > 0 ? sel.charAt(0) : ' ';
		String selectedText = sel.length() > 0 ? sel.substring(1) : "";
		// For the extra list, the mode character selects a command prefix in extras. The command
		// is sent only if it differs from the previous one.
		if (evt.getSource() == this.panels[1]) {
			if (this.panels[1].extras != null) {
				String prefix = (String) this.panels[1].extras.get("" + modeChar);
				if (prefix != null) {
					String command = prefix + selectedText;
					if (!this.lastCommand.equals(command)) {
						this.lastCommand = command;
						this.mainApp.sendFrameCommand(this.sessionName, command);
						this.lastCommandTime = now;
					}
				}
			}
		} else if (evt.getSource() == this.panels[0]) {
			// For the name list, modes r/R/m/M with shift copy the name into the input. Without
			// shift they build a command, which the handlers get first and the server gets
			// otherwise, skipping an exact repeat. Mode L submits a command that carries the
			// history flag, and other modes do nothing.
			if (modeChar != 'r' && modeChar != 'R' && modeChar != 'm' && modeChar != 'M') {
				if (modeChar == 'L') {
					submitCommand(StringTable.get(12137) + selectedText, false, true);
				}
			} else if ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
				appendToInput(selectedText);
			} else {
				String command = StringTable.get(9973) + selectedText;
				if (this.mainApp.settings.general.verbose) {
					command = command + StringTable.get(12123);
				}
				if (!this.lastCommand.equals(command)) {
					boolean targeted = (evt.getModifiers() & ActionEvent.CTRL_MASK) != 0;
					if (!ClientApplet.executeCommand(this.mainApp, this, this, this.mainView, command, false)) {
						this.mainApp.sendFrameCommand(this.sessionName, command);
					}
					this.lastCommand = command;
					this.lastCommandTime = now;
				}
			}
		} else if (evt.getSource() == this.mainView) {
			if (this.interactive) {
				appendToInput(selectedText);
			}
		} else {
			// Any other source is turned into an old-style Event with the same modifiers, so that
			// the action branches handle it.
			Event wrapped = new Event(evt.getSource(), 0, evt.getActionCommand());
			wrapped.modifiers = evt.getModifiers();
			action(wrapped, evt.getActionCommand());
		}
	}

	/**
	 * When saveIfChanged is set, non-empty text already in the field goes into history before the
	 * new text is inserted.
	 */
	public void insertIntoInput(String text, boolean saveIfChanged, boolean allowMulti, boolean replace) {
		if (isInputEditable()) {
			if (saveIfChanged) {
				String existing = this.inputField.getText();
				if (existing != null && !"".equals(existing)) {
					addToHistory(existing);
				}
			}
			ClientApplet.insertText(this.inputField, text, allowMulti, replace);
		}
	}

	public void appendToInput(String text) {
		if (isInputEditable()) {
			ClientApplet.insertText(this.inputField, text, false, false);
		}
	}

	/**
	 * Moves text to slot 0 of the 11 recent slots and shifts the ones above it down by one. A new
	 * text drops slot 10. For [a, b, c], remembering c gives [c, a, b].
	 */
	public void rememberLine(String text) {
		int pos = 10;
		for (int i = 0; i < 11; i++) {
			if (this.recentLines.elementAt(i).equals(text)) {
				pos = i;
				i = 11;
			}
		}
		for (int i = pos; i > 0; i--) {
			this.recentLines.setElementAt(this.recentLines.elementAt(i - 1), i);
		}
		this.recentLines.setElementAt(text, 0);
		this.recentIndex = -1;
	}

	public void storeHistory(String key, int entry) {
		ClientApplet.addTimedEntry(this.secondaryHistory, this.primaryHistory, key, entry);
	}

	public String loadHistory(int entry, long time) {
		return ClientApplet.getTimedEntry(this.secondaryHistory, this.primaryHistory, entry, time);
	}

	/**
	 * Window closing becomes WINDOW_DESTROY, which handleEvent turns into dispose.
	 */
	@Override // java.awt.Component
	public void processEvent(AWTEvent evt) {
		if (evt.getSource() == this && (evt instanceof WindowEvent) && evt.getID() == WindowEvent.WINDOW_CLOSING) {
			handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
			return;
		}
		super.processEvent(evt);
	}

	/**
	 * Menu shortcuts are checked first. Then come history arrows, Enter, Tab and Escape handling
	 * and select-all in the field, then window and focus events. Everything that is not consumed
	 * reaches the superclass.
	 */
	@Override // java.awt.Component
	public boolean handleEvent(Event evt) {
		ClientApplet.changeSupport.firePropertyChange(StringTable.get(7391), null, evt);
		int histLen = this.history.size();
		if (evt.id == Event.KEY_ACTION_RELEASE) {
			this.consumeKeys = true;
		}
		if (this.consumeKeys && this.mainApp.handleMenuAction(this, evt.id, evt.key, evt.modifiers)) {
			this.consumeKeys = false;
			return true;
		}
		if (evt.id == Event.KEY_ACTION && evt.target == this.inputField) {
			// With history ["hi", "yo", ""], the first UP saves the current text into the draft
			// slot and shows "yo", and the next shows "hi". A further UP is refused because
			// historyPos equals the size. DOWN walks back toward the draft.
			if (evt.key == Event.UP && histLen > this.historyPos) {
				if (this.historyPos == 1) {
					this.history.setElementAt(this.inputField.getText(), histLen - 1);
				}
				this.historyPos++;
				this.inputField.setText((String) this.history.elementAt(histLen - this.historyPos));
				return true;
			}
			if (evt.key == Event.DOWN && this.historyPos > 1) {
				this.historyPos--;
				this.inputField.setText((String) this.history.elementAt(histLen - this.historyPos));
				return true;
			}
		}
		if (evt.id == Event.KEY_PRESS && evt.target == this.inputField) {
			if (evt.key == Event.ENTER) {
				action(evt, this.inputField.getText());
				return true;
			} else if (evt.key == Event.TAB || evt.key == Event.ESCAPE) {
				if (!evt.shiftDown() && evt.key == Event.TAB) {
					// cycle through the recent targets, skipping empty slots
					String recent;
					while (true) {
						// Tab moves forward through -1..10 and control-Tab moves backward,
						// wrapping at both ends. Empty slots are skipped; -1 gives "" and always
						// stops the loop.
						if (!evt.controlDown()) {
							this.recentIndex++;
							if (this.recentIndex > 10) {
								this.recentIndex = -1;
							}
						} else {
							this.recentIndex--;
							if (this.recentIndex < -1) {
								this.recentIndex = 10;
							}
						}
						recent = this.recentIndex >= 0 ? (String) this.recentLines.elementAt(this.recentIndex) : "";
						if (!recent.equals("") || this.recentIndex < 0) {
							break;
						}
					}
					String lowerInput = this.inputField.getText().toLowerCase();
					// When the field starts with one of three prefixes, everything up to and
					// including the first separator is replaced by the recent target, or the whole
					// text when there is no separator. Otherwise the target is put in front.
					if (lowerInput.startsWith(StringTable.get(12117)) || lowerInput.startsWith(StringTable.get(12120)) || lowerInput.startsWith(StringTable.get(2157))) {
						int prefixEnd = lowerInput.indexOf(StringTable.get(2170));
						if (prefixEnd != -1) {
							this.inputField.setText(recent + this.inputField.getText().substring(prefixEnd + 1));
						} else {
							this.inputField.setText(recent);
						}
					} else {
						this.inputField.setText(recent + this.inputField.getText());
					}
					this.inputField.setCaretPosition(this.inputField.getText().length());
					return true;
				}
				// Shift-Tab and Escape complete the word before the caret from the names in the
				// list.
				completeInputField(this.inputField, this.panels[0].getItems());
				return true;
			} else if (evt.key == 1 && evt.controlDown()) {
				this.inputField.selectAll();
				return true;
			}
		} else if (evt.id == Event.WINDOW_MOVED || evt.id == Event.WINDOW_DEICONIFY || evt.id == Event.WINDOW_EXPOSE || evt.id == Event.GOT_FOCUS) {
			// Window and focus events report this window to the application, unless they come from
			// its own buttons or choice, or the field is gaining focus.
			if (!(evt.target == this.historyChoice || evt.target == this.optionsButton || evt.target == this.replyButton || evt.target == this.clearButton || evt.target == this.refreshButton || evt.target == this.helpButton || evt.target == this.closeButton || evt.target == this.extraButton || (evt.id == Event.GOT_FOCUS && evt.target == this.inputField))) {
				notifyOwner();
			}
		} else if (evt.id == Event.LOST_FOCUS) {
			this.mainView.onFocusLost();
		} else if (evt.id == Event.KEY_RELEASE && evt.target == this.historyChoice && evt.key == Event.TAB) {
			notifyOwner();
		} else if (evt.id == Event.WINDOW_DESTROY) {
			dispose();
		}
		return super.handleEvent(evt);
	}

	public boolean hasPendingChanges() {
		return false;
	}

	/**
	 * Completes only the text before the caret and keeps the text after it. The caret is then put
	 * at the end of the completed part.
	 */
	private static void completeInputField(TextHolder field, String[] options) {
		int pos = field.getCaretPosition();
		String text = field.getText();
		String start = text.substring(0, pos);
		String end = text.substring(pos);
		String result = completeLastWord(options, start);
		field.setText(result + end);
		field.setCaretPosition(result.length());
	}

	/**
	 * Mode 0 cuts the text at spaces and mode 1 at runs of letters and digits. While a completion
	 * adds nothing, the start moves further back, so names with several words can match. For "hi
	 * al" with "alice", the space at 2 gives "al", which completes to "alice ", so the result is
	 * "hi alice ".
	 */
	public static String completeLastWord(String[] options, String text) {
		if (text.length() > 0) {
			int pos = -1;
			String result = "";
			// first try whole space-separated words, then letter/digit runs
			for (int mode = 0; mode < 2; mode++) {
				pos = text.length();
				do {
					if (mode == 0) {
						pos = text.lastIndexOf(32, pos - 1);
					} else {
						pos = findWordStart(text, pos - 1);
					}
					if (pos < 0) {
						pos = -1;
					}
					result = completeWord(text.substring(pos + 1), options);
				} while (pos > 0 && result.length() == (text.length() - pos) - 1);
				if (pos >= 0) {
					break;
				}
			}
			// When neither mode finds a start, the completion of the whole text replaces it.
			text = (pos < 0 ? "" : text.substring(0, pos + 1)) + result;
		}
		return text;
	}

	/**
	 * Uses no panel count, no colour key and no side panel.
	 */
	public ChatWindow(String contextName, ClientApplet client, int viewSize, int width, int height, int x, int y) {
		this(contextName, client, viewSize, width, height, x, y, 0, null, false);
	}

	/**
	 * Builds the component tree. The main view comes before updateFlags, which reads it, and the
	 * list comes before setPanelColor. The flood guard comes last, and processInput needs it. An
	 * exception is only logged, so the window can end up partly built, but setUndecorated always
	 * runs.
	 */
	public ChatWindow(String contextName, ClientApplet client, int viewSize, int width, int height, int x, int y, int panelCount, String colorKey, boolean sidePanel) {
		this.listener = new NavigatorHandler(client, this);
		try {
			this.startTime = System.currentTimeMillis();
			setLayout(new PaddedLayout(64, 5, 20));
			this.componentPanel = new Panel();
			this.componentPanel.setLayout(new PaddedLayout(64, 5, 20));
			this.bodyPanel = new Panel();
			this.bodyPanel.setLayout(new BorderLayout());
			this.componentPanel.add(this.bodyPanel);
			add(this.componentPanel);
			this.mainPanel = new Panel(new BorderLayout());
			this.inputRow = new Panel(new BorderLayout());
			this.editorPanel = new Panel(this.layoutManager = new PaddedLayout());
			this.resultsPanel = new BufferedContainer(new BorderLayout());
			this.mainApp = client;
			this.sessionName = contextName;
			if (sidePanel) {
				this.sideView = new GraphicsUtil(this.mainApp, 0, 0, true, true, false, null, this, this);
				this.sideView.setViewSize(468, 60);
				this.sideView.bannerMode = true;
				this.mainPanel.add(StringTable.get(7443), this.sideView);
			}
			Color back = null;
			this.mainView = new GraphicsUtil(this.mainApp, 2000, 10000, false, false, false, null, this, this);
			this.mainView.setBorderColor(Color.gray);
			this.mainView.setOptions(false, false, true, false);
			this.mainView.setOwnerFrame(this);
			this.mainView.view.configure(this.mainApp, false, false, 14);
			this.mainView.setTag(StringTable.get(12074));
			this.colorKey = colorKey;
			if (colorKey != null) {
				back = this.mainView.applyBackground(colorKey, null, panelCount);
			}
			updateFlags();
			initHistory();
			initEditor();
			this.mainPanel.add(StringTable.get(7449), this.inputRow);
			this.inputRow.add(StringTable.get(7449), this.editorPanel);
			this.inputRow.add(StringTable.get(7456), this.resultsPanel);
			this.editorPanel.add(this.mainView);
			this.toolbarHolder = new Panel(new BorderLayout());
			this.southPanel = new Panel(new BorderLayout());
			this.mainPanel.add(StringTable.get(8000), this.toolbarHolder);
			this.toolbarHolder.add(StringTable.get(7449), this.southPanel);
			this.panels[0] = new Channel(this.mainApp, this, 2, Color.lightGray, false, false, false, this);
			this.panels[0].setChangeHandler(this);
			this.panels[0].setPreferredSize(200, 80);
			this.choicePanel = new Panel(new BorderLayout());
			this.optionsButton = ActionButton.createButton(StringTable.get(12083), true);
			this.optionsButton.setFont(this.plainFont);
			this.optionsButton.addListener(this);
			this.replyButton = ActionButton.createButton(client.getStringById(73), true);
			this.replyButton.setFont(this.boldFont);
			this.replyButton.addListener(this);
			this.clearButton = ActionButton.createCounterButton(this.mainApp, "", true);
			this.clearButton.setFont(this.boldFont);
			this.clearButton.addListener(this);
			this.refreshButton = ActionButton.createButton(client.getStringById(111), true);
			this.refreshButton.setFont(this.boldFont);
			this.refreshButton.addListener(this);
			this.helpButton = ActionButton.createButton(client.getLabel(), true);
			this.helpButton.setFont(this.boldFont);
			this.helpButton.setAction(this, StringTable.get(12086) + client.getLabel());
			this.closeButton = ActionButton.createButton(client.getStringById(74), true);
			this.closeButton.setFont(this.plainFont);
			this.closeButton.addListener(this);
			this.buttonBar = new Panel(new GridLayout(1, 2, 4, 4));
			this.buttonRow = new Panel(new BorderLayout());
			this.buttonRow.add(this.buttonBar);
			this.southPanel.add(StringTable.get(7456), this.buttonRow);
			this.buttonPanel = new Panel(new BorderLayout());
			this.buttonPanel.add(StringTable.get(7449), this.optionsButton);
			this.buttonPanel.add(StringTable.get(7443), MenuButton.createButton(3, 3));
			this.buttonPanel.add(StringTable.get(7456), MenuButton.createButton(3, 3));
			this.buttonPanel.add(StringTable.get(8000), MenuButton.createButton(3, 3));
			this.buttonPanel.add(StringTable.get(7995), MenuButton.createButton(3, 3));
			this.historyChoice = new ItemChoice();
			this.choicePanel.add(this.historyChoice, StringTable.get(7449), 0);
			this.choicePanel.add(StringTable.get(8000), this.buttonPanel);
			this.southPanel.add(StringTable.get(7449), this.panels[0]);
			setFont(this.titleFont);
			resize(width, height);
			move(x, y);
			// size and location are packed as low/high 16-bit halves
			this.savedSize = width + (height << 16);
			this.savedLocation = x + (y << 16);
			this.mainView.setTextSize(viewSize);
			this.savedIndex = viewSize;
			setPanelColor(back);
			ClientApplet.changeSupport.addPropertyChangeListener(this.listener);
			this.mainPanel.addComponentListener(this.listener);
			this.floodGuard = new FloodGuard(client);
		} catch (Exception e) {
			e.printStackTrace();
			ClientApplet.appendLog(e.toString());
		}
		setUndecorated(ClientApplet.undecoratedRooms);
	}

	public Panel getToolbar() {
		return this.toolbarHolder;
	}

	/**
	 * rememberLine and the Tab cycle index slots 0..10, so all 11 must exist. The single draft
	 * slot is what addToHistory and the UP key overwrite.
	 */
	private final void initHistory() {
		for (int i = 0; i < 11; i++) {
			this.recentLines.addElement("");
		}
		this.history.addElement("");
		this.historyTimes.addElement(new Long(-1));
	}

	private final void initEditor() {
		HintTextField field = new HintTextField();
		field.setHint(globalTitle);
		setInputField(field);
	}

	/**
	 * When a shared message exists and names are selected in the list, the hint is that message
	 * with a placeholder replaced by the joined names. Otherwise the hint falls back to the shared
	 * title.
	 */
	public void refreshEditorText() {
		String text = globalMessage;
		if (text != null) {
			String[] sel = this.panels[0].getSelectedItems();
			if (sel.length != 0 && !this.panels[0].isBusy()) {
				String targets = "";
				for (int i = 0; i < sel.length; i++) {
					if (i > 0) {
						targets = targets + StringTable.get(7423);
					}
					targets = targets + sel[i];
				}
				text = text.replace(StringTable.get(7436), targets);
			} else {
				text = null;
			}
		}
		if (this.inputField instanceof HintTextField) {
			((HintTextField) this.inputField).setHint(text == null ? globalTitle : text);
			((HintTextField) this.inputField).repaint();
		}
	}

	/**
	 * The new field is styled, attached to this window, and added to mainPanel in place of the old
	 * one. The same focus call is made on it and on the window.
	 */
	public void setInputField(TextHolder area) {
		if (this.inputField != null) {
			this.mainPanel.remove(this.inputField.asComponent());
		}
		this.inputField = area;
		area.setBackground(Color.white);
		area.setForeground(Color.black);
		area.attach(this);
		disableComponentFocus(area);
		disableComponentFocus(this);
		this.mainPanel.add(StringTable.get(7456), area.asComponent());
	}

	/**
	 * Looks up a one-boolean Component method by name and calls it with false. Any exception, such
	 * as the method being absent, is only logged.
	 */
	public static void disableComponentFocus(Object component) {
		try {
			Class[] c = new Class[1];
			c[0] = Boolean.TYPE;
			Object[] o = new Object[1];
			o[0] = Boolean.FALSE;
			Component.class.getMethod(StringTable.get(12027), c).invoke(component, o);
		} catch (Exception e) {
			ClientApplet.appendLog(StringTable.get(12056) + e);
		}
	}

	/**
	 * The first flag depends on two markers in the session name or one in the view's mode text,
	 * and the second flag on another mode-text marker.
	 */
	public void updateFlags() {
		this.mainView.setDisplayFlags(this.sessionName.indexOf(StringTable.get(11994)) >= 0 || this.sessionName.indexOf(StringTable.get(12001)) >= 0 || this.mainView.getModeText().indexOf(StringTable.get(12006)) >= 0, this.mainView.getModeText().indexOf(StringTable.get(12016)) >= 0);
	}

	/**
	 * Re-lays out the editor area only when applyNode reports that something is shown.
	 */
	public void handleNode(DataRecord info) {
		if (applyNode(info, this.detailPanel)) {
			ClientApplet.validateLater(this.editorPanel);
			repaint();
			notifyChange();
		}
	}

	/**
	 * Dispatches on the record's name to set a value, title and text, text alone, or mode. Only
	 * the default branch can return true, through showItem on the nested record. A null detail
	 * panel gives false.
	 */
	public static boolean applyNode(DataRecord info, DetailPanel detail) {
		if (detail != null) {
			if (info.isNamed(StringTable.get(11897))) {
				detail.setValue(info.getInt(StringTable.get(8007)));
			} else if (info.isNamed(StringTable.get(11920))) {
				detail.setTitle(info.getString(StringTable.get(8220)));
				detail.setText(info.getString(StringTable.get(8229)));
			} else if (info.isNamed(StringTable.get(11936))) {
				detail.setText(info.getString(StringTable.get(8229)));
			} else if (info.isNamed(StringTable.get(11955))) {
				detail.setMode(info.getInt(StringTable.get(11985)));
			} else {
				detail.setCaption(info.getString(StringTable.get(8220)));
				detail.setText(info.getString(StringTable.get(8229)));
				return detail.showItem(info.getRecord(StringTable.get(8198)).getString(StringTable.get(1490)), info.getRecord(StringTable.get(8198)).getInt(StringTable.get(8209)));
			}
		}
		return false;
	}

	public void clearDetail() {
		if (this.detailPanel != null) {
			this.detailPanel.clear();
			notifyChange();
		}
	}

	/**
	 * Drops the detail panel, the result buttons and the theme, clears the view and the listener,
	 * and then fires an indexed change.
	 */
	public void resetView() {
		showDetail(null);
		setLists(null, null);
		this.theme = null;
		this.mainView.clear();
		this.listener.clear();
		ClientApplet.changeSupport.fireIndexedPropertyChange(StringTable.get(2621), 0, null, this);
	}

	public void showDetail(DataRecord node) {
		boolean dirty = false;
		// When editorPanel holds more than the main view, index 0 is the old detail panel.
		if (this.editorPanel.countComponents() > 1) {
			dirty = true;
			this.editorPanel.remove(0);
		}
		this.detailPanel = null;
		notifyChange();
		if (node != null) {
			dirty = true;
			// The theme is created on first use and shared with every detail panel and result
			// button until resetView clears it.
			if (this.theme == null) {
				this.theme = new Theme();
			}
			this.detailPanel = new DetailPanel(this.mainApp, this, node, this.theme);
			this.editorPanel.add(this.detailPanel, 0);
			notifyChange();
		}
		if (dirty) {
			ClientApplet.validateLater(this);
		}
	}

	public void addNode(DataRecord node) {
		if (node != null) {
			if (this.theme == null) {
				this.theme = new Theme();
			}
			this.theme.addRecord(node);
			if (this.detailPanel != null) {
				this.detailPanel.refresh();
				notifyChange();
			}
		}
		repaint();
	}

	public boolean isDetailVisible() {
		return this.detailPanel == null ? false : this.detailPanel.isVisible();
	}

	/**
	 * After the theme changes, the buttons are rebuilt from the last stored lists.
	 */
	public void removeNode(DataRecord node) {
		if (node != null) {
			if (this.theme == null) {
				this.theme = new Theme();
			}
			this.theme.removeRecord(node);
			setLists(this.userList, this.opList);
			if (this.resultsPanel != null) {
				this.resultsPanel.repaint();
			}
		}
		repaint();
	}

	/**
	 * users and operators are both needed when users is not null, because operators.size() is
	 * called later. A null or doubly empty input clears the results area.
	 */
	public void setLists(Vector users, Vector operators) {
		this.userList = users;
		this.opList = operators;
		if (this.theme == null) {
			this.theme = new Theme();
		}
		Vector items = this.liveItems;
		if (users != null && (users.size() > 0 || operators.size() > 0)) {
			this.resultsPanel.setBackground(this.theme.getColors()[9]);
			Container left = null;
			Container right = null;
			// An area with three children is the left box, a spacer and the right box from an
			// earlier call, so it is reused after being emptied.
			if (this.resultsPanel.getComponentCount() == 3) {
				left = (Container) this.resultsPanel.getComponent(0);
				right = (Container) this.resultsPanel.getComponent(2);
				left.removeAll();
				right.removeAll();
			} else {
				left = createContainer();
				left.setLayout(new FlowLayout(FlowLayout.LEFT));
				right = createContainer();
				right.setLayout(new FlowLayout(FlowLayout.RIGHT));
				this.resultsPanel.add(StringTable.get(7995), left);
				this.resultsPanel.add(StringTable.get(7449), MenuButton.createButton(1, 1));
				this.resultsPanel.add(StringTable.get(8000), right);
			}
			// Gradient colours are used only when the boxes are plain Containers and not the Panel
			// fallback.
			this.resultsPanel.setGradientColors((left instanceof Panel) ? null : this.theme.getColors());
			for (int i = 0; i < users.size(); i++) {
				DataRecord node = (DataRecord) users.elementAt(i);
				ActionButton btn = createItemButton(node, this.theme);
				// An entry with the given named value goes in the right box and any other goes in
				// the left.
				if (node.hasValueNamed(StringTable.get(8355), StringTable.get(8368))) {
					right.add(btn);
				} else {
					left.add(btn);
				}
			}
			this.liveItems = new Vector(operators.size());
			for (int j = 0; j < operators.size(); j++) {
				DataRecord item = (DataRecord) operators.elementAt(j);
				DataRecord detail = item.getRecord(StringTable.get(8091));
				ActionButton b = createItemButton(detail, this.theme);
				b.setCount(item.getInt(StringTable.get(8374)));
				b.setStartTime(item.getInt(StringTable.get(8393)));
				b.setEndTime(item.getInt(StringTable.get(8414)));
				if (detail.hasValueNamed(StringTable.get(8355), StringTable.get(8368))) {
					right.add(b);
				} else {
					left.add(b);
				}
				this.liveItems.addElement(b);
				if (items != null) {
					// The earlier live buttons pass through mergeLive with each new one, and
					// whatever remains is then stopped.
					items = ActionButton.mergeLive(items, b);
				}
			}
			if (items != null) {
				ActionButton.stopAll(items);
			}
			ClientApplet.validateLater(this);
		} else {
			this.resultsPanel.removeAll();
			ClientApplet.validateLater(this);
		}
	}

	private final ActionButton createItemButton(DataRecord details, Theme theme) {
		ActionButton button = new ActionButton(this.mainApp, details.getString(StringTable.get(1490)));
		Color[] colors = theme.getColors();
		// gap is a fifth of the palette size, rounded down. With 10 colours it is 2, so the
		// colours used are 7 and 2.
		int gap = (colors.length << 1) / 10;
		button.setColors(colors[(colors.length - gap) - 1], colors[gap]);
		button.setTooltip(details.getString(StringTable.get(3271)));
		button.setAction(this, details.getString(StringTable.get(8098)));
		button.setNormalStyle(theme.getNormalForeground(), theme.getNormalBackground(), theme.getNormalBorder());
		button.setHoverStyle(theme.getHoverForeground(), theme.getHoverBackground(), theme.getHoverBorder());
		return button;
	}

	/**
	 * Falls back to a black Panel when a plain Container cannot be created.
	 */
	public static Container createContainer() {
		try {
			return new Container();
		} catch (Throwable e) {
			Panel p = new Panel();
			p.setBackground(Color.black);
			return p;
		}
	}

	public void setMaxInputLength(int maxLen) {
		this.maxInputLength = maxLen;
	}

	/**
	 * The new choice takes the list's background and the view's text colour, and it replaces slot
	 * 0 of choicePanel.
	 */
	public void setHistoryChoice(Choice sel) {
		this.historyChoice = sel;
		sel.setBackground(this.panels[0].panelBackground);
		sel.setForeground(this.mainView.getTextColor());
		this.choicePanel.remove(0);
		this.choicePanel.add(sel, StringTable.get(7449), 0);
		ClientApplet.validateLater(this);
	}

	/**
	 * Buttons are added in the order clear, help, refresh, reply, close. FlowLayout is used when
	 * any of the last four is shown; otherwise BorderLayout lets the clear button fill the row.
	 */
	public void setButtonVisibility(boolean reply, boolean close, boolean refresh, boolean help, boolean clear, int historySize) {
		this.buttonRow.setLayout((reply || close || refresh || help) ? new FlowLayout(FlowLayout.CENTER, 3, 3) : new BorderLayout());
		this.buttonBar.removeAll();
		if (clear) {
			updateHistoryButton(historySize);
			this.buttonBar.add(this.clearButton);
		}
		if (help) {
			this.buttonBar.add(this.helpButton);
		}
		if (refresh) {
			this.buttonBar.add(this.refreshButton);
		}
		if (reply) {
			this.buttonBar.add(this.replyButton);
		}
		if (close) {
			this.buttonBar.add(this.closeButton);
		}
		ClientApplet.validateLater(this);
	}

	public void updateHistoryButton(int historySize) {
		if (this.clearButton != null) {
			// The badge shows the count, and the icon has one form for zero and another for any
			// other count.
			String category = historySize == 0 ? StringTable.get(8295) : StringTable.get(8325);
			this.clearButton.setBadge("" + historySize);
			this.clearButton.setIcon(category);
		}
	}

	public void attachEditorPanel() {
		this.toolbarHolder.add(StringTable.get(7456), this.choicePanel);
		ClientApplet.validateLater(this);
	}

	/**
	 * Any existing extra list is removed first. Then the name list narrows from 200 to 140 and the
	 * new one is 180 wide, copying the padding, backgrounds and scrollbar colour of the name list.
	 */
	public void setExtraPanel(Hashtable extras) {
		if (this.panels[1] != null) {
			removeExtraPanel();
		}
		this.extraPanel = new Panel(new BorderLayout());
		this.extraButton = new Button(StringTable.get(5313));
		this.panels[1] = new Channel(this.mainApp, this, 1, Color.lightGray, false, false, false);
		this.panels[1].extras = extras;
		this.panels[0].setPreferredSize(140, 80);
		this.panels[1].setPreferredSize(180, 80);
		this.panels[1].itemPadding = this.panels[0].itemPadding;
		this.panels[1].panelBackground = this.panels[0].panelBackground;
		this.panels[1].background = this.panels[0].background;
		this.panels[1].scrollbar.setBackground(this.panels[0].panelBackground);
		this.extraPanel.add(StringTable.get(7443), this.extraButton);
		this.extraPanel.add(StringTable.get(7449), this.panels[1]);
		this.southPanel.add(StringTable.get(7995), this.extraPanel);
		ClientApplet.validateLater(this);
	}

	/**
	 * A null colour is allowed and is stored as it is; each panel is marked dirty and repainted.
	 */
	public void setPanelColor(Color backColor) {
		for (int i = 0; i < this.panels.length; i++) {
			if (this.panels[i] != null) {
				this.panels[i].background = backColor;
				this.panels[i].dirty = true;
				this.panels[i].repaint();
			}
		}
	}

	/**
	 * Puts the name list back to its 200 width.
	 */
	public void removeExtraPanel() {
		if (this.extraPanel != null) {
			this.southPanel.remove(this.extraPanel);
			this.extraPanel = null;
			this.extraButton = null;
			this.panels[1] = null;
			this.panels[0].setPreferredSize(200, 80);
			ClientApplet.validateLater(this);
		}
	}

	public void setFlagged(boolean val) {
		this.flagged = val;
	}

	/**
	 * A Module is stored under its name, and a Module it replaces with the same name is started.
	 * Any other object waits in pendingObjects.
	 */
	public void registerWindow(Object window) {
		if (window instanceof Module) {
			Module win = (Module) window;
			Object existing = this.windows.put(win.getName(), win);
			if (existing instanceof Module) {
				Module oldWin = (Module) existing;
				oldWin.start();
			}
			return;
		}
		this.pendingObjects.addElement(window);
	}

	/**
	 * A null id delivers only when exactly one module is registered, and an unknown id is ignored.
	 */
	public void deliverResult(String winId, DataRecord info) {
		if (winId == null) {
			if (this.windows.size() == 1) {
				Module win = (Module) this.windows.elements().nextElement();
				win.attach(info);
				return;
			}
			return;
		}
		Module win = (Module) this.windows.get(winId);
		if (win == null) {
			return;
		}
		win.attach(info);
	}

	@Override // java.awt.Window
	public void dispose() {
		ClientApplet.removeFrame(this);
		super.dispose();
		ClientApplet.changeSupport.removePropertyChangeListener(this.listener);
		this.mainPanel.removeComponentListener(this.listener);
		this.nodeCache.clear();
		this.cacheKeys.removeAllElements();
		int i = this.pendingObjects.size();
		ClientApplet.appendLog(StringTable.get(8263) + i + StringTable.get(8277) + this.windows.size() + StringTable.get(8283));
		boolean empty = closePending();
		if (this.saveOnClose) {
			int w = getSize().width;
			int h = getSize().height;
			int x = getLocation().x;
			int y = getLocation().y;
			int mainIndex = this.mainView.getTextSize();
			// -100 marks a value that is unchanged from the initial one
			if (this.savedLocation == x + (y << 16)) {
				x = -100;
				y = -100;
			}
			// When closePending found something, only the position is sent, moved to the window's
			// centre if it changed. A window at 100,50 of size 400x300 sends 300,200.
			if (empty) {
				if (x != -100 && y != -100) {
					x += w / 2;
					y += h / 2;
				}
				this.mainApp.sendWindowCommand(this.sessionName, -100, -100, -100, x, y);
			} else {
				if (this.savedSize == w + (h << 16)) {
					w = -100;
					h = -100;
				}
				if (mainIndex == this.savedIndex) {
					mainIndex = -100;
				}
				this.mainApp.sendWindowCommand(this.sessionName, mainIndex, w, h, x, y);
			}
		} else {
			this.mainApp.sendWindowCommand(this.sessionName, -4096, 0, 0, 0, 0);
		}
		this.disposed = true;
		this.mainApp.refreshCaches();
		PrivateChatWindow.refreshAll();
		ClientApplet.changeSupport.firePropertyChange(StringTable.get(2636), this, null);
	}

	/**
	 * Hands each pending object back to the application and starts each removed module. It returns
	 * true if anything was found.
	 */
	public boolean closePending() {
		boolean activeTabs = false;
		while (this.pendingObjects.size() > 0) {
			activeTabs = true;
			Object obj = this.pendingObjects.elementAt(0);
			this.pendingObjects.removeElementAt(0);
			this.mainApp.removePendingObject(obj);
		}
		while (this.windows.size() > 0) {
			activeTabs = true;
			Module win = (Module) this.windows.elements().nextElement();
			this.windows.remove(win.getName());
			win.start();
		}
		return activeTabs;
	}

	/**
	 * Returns null unless the window is embedded.
	 */
	public Panel getRootPanel() {
		if (this.embedded) {
			if (this.mainPanel == null) {
				ClientApplet.appendLog(StringTable.get(8248));
			}
			return this.mainPanel;
		}
		return null;
	}

	public Panel getBodyPanel() {
		return this.bodyPanel;
	}

	public static void registerOpen(ClientApplet client, long sessionId) {
		client.ready = true;
		registerId(sessionId);
	}

	/**
	 * Adds the id to GraphicsUtil.knownIds only if it is not there yet.
	 */
	public static void registerId(long id) {
		Long l = new Long(id);
		if (!GraphicsUtil.knownIds.contains(l)) {
			GraphicsUtil.knownIds.addElement(l);
		}
	}

	/**
	 * A window that is not embedded applies its background image once and then forgets the colour
	 * key. It puts mainPanel into bodyPanel and is shown when ready. An embedded one switches to
	 * BorderLayout and stays hidden.
	 */
	public void setEmbedded(boolean value, boolean ready) {
		this.embedded = value;
		setBackground(Color.lightGray);
		this.mainView.setBackground(Color.lightGray);
		this.inputField.setBackground(Color.white);
		this.panels[0].setBackground(Color.lightGray);
		if (!value && this.colorKey != null) {
			this.mainView.applyBackground(this.colorKey, this.mainApp.getImageFor(this.colorKey, this.mainView.view), -1);
			this.colorKey = null;
		}
		if (!value) {
			this.bodyPanel.add(StringTable.get(7449), this.mainPanel);
		} else {
			setLayout(new BorderLayout());
		}
		setVisibleFlag((value || !ready) ? false : true);
		if (isVisibleFlag()) {
			show();
		}
		this.lowerName = this.mainApp.nickname.toLowerCase();
		this.shortName = (this.mainApp.nickname.indexOf(StringTable.get(5313)) == -1 ? this.mainApp.nickname : this.mainApp.nickname.substring(0, this.mainApp.nickname.indexOf(StringTable.get(5313)))).toLowerCase();
		// A nickname "Robert" without the separator gives "robe".
		if (this.shortName.length() > 4) {
			this.shortName = this.shortName.substring(0, 4);
		}
		updateTitle();
	}

	public void updateTitle() {
		setTitle(this.mainApp.getStringById(72) + this.sessionName + this.mainApp.getStringById(71) + this.mainApp.nickname);
	}

	/**
	 * An 8x1 image gives the 8 bytes that registerIdFromBytes accepts.
	 */
	public void setDimensions(int width, int height) {
		this.pixelBuffer = new byte[width * height];
		this.pixelWidth = width;
	}

	/**
	 * The next three are required by ImageConsumer and do nothing.
	 */
	public void setProperties(Hashtable props) {
	}

	public void setColorModel(ColorModel model) {
	}

	public void setHints(int hintFlags) {
	}

	/**
	 * Copies the rectangle into the buffer at index x+i + (y+j)·pixelWidth, reading the source at
	 * off + i + j·scansize.
	 */
	public void setPixels(int x, int y, int width, int height, ColorModel model, byte[] pixels, int off, int scansize) {
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				this.pixelBuffer[x + i + ((y + j) * this.pixelWidth)] = pixels[off + i + (j * scansize)];
			}
		}
	}

	/**
	 * Keeps only the low 8 bits of each int pixel.
	 */
	public void setPixels(int x, int y, int width, int height, ColorModel model, int[] pixels, int off, int scansize) {
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				this.pixelBuffer[x + i + ((y + j) * this.pixelWidth)] = (byte) pixels[off + i + (j * scansize)];
			}
		}
	}

	/**
	 * Registers the id whatever the status is, after detaching from the producer.
	 */
	public void imageComplete(int status) {
		this.imageSource.removeConsumer(this);
		this.imageSource = null;
		registerIdFromBytes(this.pixelBuffer);
	}

	/**
	 * Byte 7 becomes the highest byte of the id, so {1,0,0,0,0,0,0,0} gives 1. Buffers of any
	 * other length are ignored.
	 */
	private static void registerIdFromBytes(byte[] b) {
		if (b.length == 8) {
			// bytes are read little-endian into the id
			long id = 0;
			for (int i = 7; i >= 0; i--) {
				id = (id << 8) | (b[i] & 255);
			}
			registerId(id);
		}
	}

	public void setPrimaryText(String text) {
		this.panels[0].touchItem(text);
	}

	public Font getTitleFont() {
		return this.titleFont;
	}

	public GraphicsUtil getMainView() {
		return this.mainView;
	}

	public Channel getPrimaryPanel() {
		return this.panels[0];
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public Vector asVector() {
		Vector v = new Vector();
		v.addElement(this);
		return v;
	}

	/**
	 * Unlike submitCommandTo, this skips the editable check and the command handlers.
	 */
	public boolean submitInputAlt(String input, boolean isCommand, boolean addToHistory) {
		return processInput(input, isCommand, addToHistory);
	}

	public boolean isVisibleFlag() {
		return this.visibleFlag;
	}

	public void setVisibleFlag(boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}

	@Override // java.awt.Window, java.awt.Component
	public void show() {
		super.show();
		setVisibleFlag(true);
	}

	public void addComponents(Component[] components) {
		for (int i = 0; i < components.length; i++) {
			addComponent(components[i]);
		}
	}

	public void removeComponents(Component[] components) {
		for (int i = 0; i < components.length; i++) {
			removeComponent(components[i]);
		}
	}

	/**
	 * New components go in front, at index 0 of the window when embedded or of componentPanel
	 * otherwise.
	 */
	public void addComponent(Component c) {
		if (this.embedded) {
			add(c, 0);
		} else {
			this.componentPanel.add(c, 0);
		}
	}

	public void removeComponent(Component c) {
		if (this.embedded) {
			remove(c);
		} else {
			this.componentPanel.remove(c);
		}
	}

	public Dimension getContentSize() {
		return getSizeWithPanels(true);
	}

	/**
	 * Embedded windows report their own size. Otherwise the main view's size is used, and with
	 * computePreferred the widths of the panels from index 1 are added.
	 */
	public Dimension getSizeWithPanels(boolean computePreferred) {
		if (this.embedded) {
			return getSize();
		}
		Dimension dim = getMainView().getSize();
		if (computePreferred) {
			for (int i = 1; i < this.panels.length; i++) {
				if (this.panels[i] != null) {
					dim.width += this.panels[i].getSize().width;
				}
			}
		}
		return dim;
	}

	public Container getContainer() {
		if (this.embedded) {
			return this;
		}
		return this.componentPanel;
	}

	/**
	 * The first name equal to text, ignoring case, is matched and selected.
	 */
	public boolean selectFromList(String text) {
		for (int i = 0; i < this.panels[0].canvas.names.size(); i++) {
			Object o = this.panels[0].canvas.names.elementAt(i);
			if (o != null && o.toString().equalsIgnoreCase(text)) {
				this.panels[0].canvas.selectMatch(text);
				this.panels[0].canvas.selectItem(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * A new key is appended, and once there are more than 200 keys one is evicted per insert. This
	 * is the oldest key without a row in the list, or the oldest key at all when every one has a
	 * row. Replacing a value keeps the key's order.
	 */
	public void cacheNode(String key, DataRecord node) {
		if (this.nodeCache.put(key, node) == null) {
			this.cacheKeys.add(key);
			// evict one entry: first try one not shown in the list, then any
			for (int pass = 0; pass < 2; pass++) {
				boolean strict = pass > 0;
				if (this.cacheKeys.size() > 200) {
					for (int i = 0; i < this.cacheKeys.size(); i++) {
						Object old = this.cacheKeys.elementAt(i);
						if (strict || !this.panels[0].canvas.rowStates.containsKey(old)) {
							this.nodeCache.remove(old);
							this.cacheKeys.removeElementAt(i);
							return;
						}
					}
				}
			}
		}
	}

	public DataRecord getCachedNode(String name) {
		if (name == null) {
			return null;
		}
		return (DataRecord) this.nodeCache.get(name);
	}

	public AuxPanel getRoom() {
		return this;
	}

	public void notifyChange() {
		ClientApplet.changeSupport.firePropertyChange(StringTable.get(8240), null, this);
	}

	public Color getPanelColor() {
		return this.panels[0].panelBackground;
	}

	public Color getTextColor() {
		return this.mainView.getTextColor();
	}

	public void setCommandSink(TextFormatter2 sink) {
		this.commandSink = sink;
	}

	public TextFormatter2 getCommandSink() {
		return this.commandSink;
	}

	public void setFilter(TextFormatter formatter) {
		this.filter = formatter;
	}

	public AppContext getAppContext() {
		return this.mainApp;
	}

	public Module[] getModules() {
		return (Module[]) this.windows.values().toArray(new Module[this.windows.size()]);
	}

	public DetailPanel getDetailPanel() {
		return this.detailPanel;
	}

	/**
	 * Stores the shared message and refreshes private windows and chat windows among the frames
	 * getFrames returns.
	 */
	public static void broadcastMessage(String text) {
		globalMessage = text;
		Frame[] frames = getFrames();
		for (Frame frame : frames) {
			if (frame instanceof PrivateChatWindow) {
				((PrivateChatWindow) frame).refreshInput();
			}
			if (frame instanceof ChatWindow) {
				((ChatWindow) frame).refreshEditorText();
			}
		}
	}

	/**
	 * Only chat windows are refreshed here.
	 */
	public static void broadcastTitle(String title) {
		globalTitle = title;
		Frame[] frames = getFrames();
		for (Frame frame : frames) {
			if (frame instanceof ChatWindow) {
				((ChatWindow) frame).refreshEditorText();
			}
		}
	}

	public void addIgnored(String name) {
		if (name == null) {
			return;
		}
		if (this.ignoredNames == null) {
			this.ignoredNames = new HashSet();
		}
		this.ignoredNames.add(name.toLowerCase());
	}

	/**
	 * Names are compared in lower case, and a null channel or an empty set allows everything.
	 */
	public boolean isAllowed(String channel) {
		if (this.ignoredNames == null || channel == null || !this.ignoredNames.contains(channel.toLowerCase())) {
			return true;
		}
		return false;
	}
}
