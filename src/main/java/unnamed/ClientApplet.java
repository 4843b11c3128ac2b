package unnamed;

import java.applet.Applet;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Menu;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeSupport;
import java.text.Normalizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The chat client applet: it owns the server link, opens the windows and
 * feeds them. {@link Start} is its concrete form.
 */
public abstract class ClientApplet extends Applet implements AppContext, StateListener, AppletImageCache.JsApplet
{
	/**
	 * true to log debug output
	 */
	public static boolean debug;

	/**
	 * true where images may be drawn mirrored (Java2D)
	 */
	public static boolean mirroringEnabled = true;

	/**
	 * The program's UI events and window changes, fired by the windows
	 */
	public static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(ClientApplet.class);

	/**
	 * The frames the program opened, closed by {@link #closeAllFrames()}
	 */
	private static final Vector frames = new Vector();

	/**
	 * @return a monotonic time in nanoseconds, the clock of every {@link DelayedTask}
	 */
	public static long getNanoTime()
	{
		return System.nanoTime();
	}

	public static long getTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static void pause(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {}
	}

	/**
	 * Write a line to the client's log.
	 */
	public static void appendLog(String line)
	{
		System.out.println(line);
	}

	public static void logStackTrace(Throwable t)
	{
		appendLog(TextUtils.stackTraceToString(t));
	}

	public static void debugException(Throwable t)
	{
		if (debug)
		{
			logStackTrace(t);
		}
	}

	/**
	 * The length prefix of a packet, as {@link SocketConnection} reads it:
	 * one byte for up to 128 bytes, else a byte holding the count of extra
	 * bytes and the low 5 bits, then the rest little-endian.
	 *
	 * @param length of the packet body, at least 1
	 * @return the prefix bytes
	 */
	public static byte[] encodeLength(int length)
	{
		int n = length - 1;
		if (n < 128)
		{
			return new byte[] { (byte) n };
		}
		int extra = 1;
		while ((n >>> 5) >= 1 << (8 * extra))
		{
			extra++;
		}
		byte[] prefix = new byte[extra + 1];
		prefix[0] = (byte) (0x80 | (extra << 5) | (n & 0x1F));
		for (int i = 1; i <= extra; i++)
		{
			prefix[i] = (byte) (n >>> (5 + 8 * (i - 1)));
		}
		return prefix;
	}

	/**
	 * @return the text in Unicode composed form, or null for null
	 */
	public static String normalizeText(String text)
	{
		return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
	}

	/**
	 * @return the text packed with the code table, one char a byte, as chat lines travel
	 */
	public static String packLine(DictionaryEncoder encoder, String text)
	{
		byte[] bytes = encoder.compress(text, 0);
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			chars[i] = (char) (bytes[i] & 255);
		}
		return new String(chars);
	}

	/**
	 * @return the text of a packed chat line
	 */
	public static String unpackLine(HuffmanDecoder decoder, String packed)
	{
		byte[] bytes = new byte[packed.length()];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) packed.charAt(i);
		}
		return decoder.decompress(bytes);
	}

	/**
	 * Split the text at each separator, keeping empty parts.
	 */
	public static String[] splitString(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
		{
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String joinStrings(String[] parts, char separator)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				text.append(separator);
			}
			text.append(parts[i]);
		}
		return text.toString();
	}

	/**
	 * Register a frame of the program, to be closed with the applet.
	 */
	public static void notifyFrame(Frame frame)
	{
		frames.addElement(frame);
	}

	/**
	 * Take a disposed window out of the frames the applet closes.
	 */
	public static void removeFrame(Container window)
	{
		frames.removeElement(window);
	}

	/**
	 * Close every frame the program opened.
	 */
	public void closeAllFrames()
	{
		Object[] open = frames.toArray();
		for (int i = 0; i < open.length; i++)
		{
			((Window) open[i]).dispose();
		}
		frames.removeAllElements();
	}

	public static void validateLater(final Component component)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				component.validate();
			}
		});
	}

	public static void invalidateLater(final Component component)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				component.invalidate();
				component.validate();
			}
		});
	}

	public static void repaintAll(Vector components)
	{
		for (int i = 0; i < components.size(); i++)
		{
			((Component) components.elementAt(i)).repaint();
		}
	}

	/**
	 * @return the top-level container of the component
	 */
	public static Container findRootContainer(Component component)
	{
		Container root = component instanceof Container ? (Container) component : component.getParent();
		while (root.getParent() != null)
		{
			root = root.getParent();
		}
		return root;
	}

	public static void bringFrameToFront(Component component)
	{
		Container root = findRootContainer(component);
		if (root instanceof Window)
		{
			((Window) root).toFront();
		}
	}

	public static void setNativeAlpha(Graphics g, float alpha)
	{
		((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0F, Math.min(1F, alpha))));
	}

	public static float getNativeAlpha(Graphics g)
	{
		Composite composite = ((Graphics2D) g).getComposite();
		return composite instanceof AlphaComposite ? ((AlphaComposite) composite).getAlpha() : 1F;
	}

	/**
	 * Scale what is drawn next; the same call again undoes a flip.
	 */
	public static void setNativeTransform(Graphics g, float sx, float sy)
	{
		((Graphics2D) g).scale(sx, sy);
	}

	/**
	 * @return the translation of the graphics' origin
	 */
	public static Point getNativeOffset(Graphics g)
	{
		AffineTransform transform = ((Graphics2D) g).getTransform();
		return new Point((int) transform.getTranslateX(), (int) transform.getTranslateY());
	}

	/**
	 * Log an error with its stack trace.
	 *
	 * @param where the error happened
	 * @param t the error, or null
	 * @param detail more text, or null
	 */
	public void reportError(String where, Throwable t, String detail)
	{
		appendLog(where + (detail == null ? "" : StringTable.get(5313) + detail));
		if (t != null)
		{
			logStackTrace(t);
		}
	}

	/** Separates the fields of a form reply and of logged lines. */
	public static String fieldSeparator = "\u0001";

	/** true where a browser workaround is needed (none here) */
	public static boolean browserMatch;

	/** true to open the room windows undecorated */
	public static boolean undecoratedRooms;

	/** Row markers of the user list: collapsed group, expanded group, group child. */
	public static final Object collapsedGroupRow = new Object(), expandedGroupRow = new Object(), groupChildRow = new Object();

	/** Cache size given by the server's settings */
	public static int cacheCount;

	private static final Hashtable lastTimes = new Hashtable();

	/** The settings the windows read. */
	public static class Settings
	{
		public static class General
		{
			public boolean verbose;
		}

		public static class CheckboxDefaults
		{
			public boolean firstDefault = true;
			public boolean secondDefault = true;
		}

		public final General general = new General();
		public final CheckboxDefaults checkboxDefaults = new CheckboxDefaults();
	}

	public final Settings settings = new Settings();

	/** The events of the program (incoming records among them), and the records it sends. */
	public final EventBus session = new EventBus(this);

	/** The program's deferred work */
	public final TaskQueue eventQueue = new TaskQueue();

	/** The open room windows by session */
	public final Hashtable activeDialogs = new Hashtable();

	/** The tooltips of the lists and buttons */
	public final TooltipManager tooltips = new TooltipManager();

	/** The icons the windows draw, loaded through it */
	public final IconCache icons = new IconCache(this);

	/** The users drawn with each decoration, by name */
	public final Hashtable tileUsers = new Hashtable(), flagUsers = new Hashtable(), sparkleUsers = new Hashtable(),
			pulseUsers = new Hashtable(), shimmerUsers = new Hashtable(), glowUsers = new Hashtable(), badgeUsers = new Hashtable();

	/** The registered users, by name */
	private final Hashtable registered = new Hashtable();

	public String nickname = "";
	public int roomCount;
	public boolean ready;
	public boolean isSilent;

	private final int platformFlavor;
	private String host;
	private int[] ports;
	private String password;
	private String room;
	private DataRecord template;
	/** the code table's codec the chat lines are packed with */
	private DictionaryEncoder encoder;
	private HuffmanDecoder decoder;
	private SocketConnection connection;
	private boolean tunnelled;
	private ChatWindow current;
	private AppletImageCache imageCache;
	private final Hashtable images = new Hashtable();
	private final Hashtable values = new Hashtable();
	private final Hashtable components = new Hashtable();
	private final Properties messages = new Properties();
	private MessageCache textCache;
	private TabManager tabs;
	private final Handlers settingsHandler = new Handlers();
	private ActionHandler[] recordHandlers;
	private ShortcutPanel shortcut;

	/** Touches the idle timer on each UI event of the windows */
	private final PropertyChangeListener activity = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e)
		{
			if (idleTimer != null)
			{
				idleTimer.touch();
			}
		}
	};
	private IdleTimer idleTimer;
	private PollingThread poller;

	/**
	 * @param stub the host of the applet, or null when the host sets it
	 * @param platformFlavor 1 for the compact layout
	 */
	protected ClientApplet(AppletStub stub, int platformFlavor)
	{
		if (stub != null)
		{
			setStub(stub);
		}
		this.platformFlavor = platformFlavor;
	}

	public static void debugLog(String line)
	{
		if (debug)
		{
			appendLog(line);
		}
	}

	/**
	 * Parse a style path <code>root.key=value.key=value.</code>; numbers become Integers.
	 */
	public static Hashtable parseParams(String path)
	{
		Hashtable params = new Hashtable();
		String[] parts = splitString(path, '.');
		for (int i = 1; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq > 0)
			{
				String value = parts[i].substring(eq + 1);
				try
				{
					params.put(parts[i].substring(0, eq), Integer.valueOf(value));
				}
				catch (NumberFormatException e)
				{
					params.put(parts[i].substring(0, eq), value);
				}
			}
		}
		return params;
	}

	/**
	 * @return markup of a link showing the text that runs the command followed by the text
	 */
	public static String buildCallExpression(String text, boolean escape, String command, String mode)
	{
		String shown = escape ? TextUtils.escape(text) : text;
		return StringTable.get(7418) + StringTable.get(2157) + shown + '|' + mode + command + text + StringTable.get(6625);
	}

	public static void insertText(TextHolder field, String text, boolean allowMulti, boolean replace)
	{
		if (!allowMulti)
		{
			text = text.replace('\n', ' ');
		}
		if (replace)
		{
			field.setText(text);
			field.setCaretPosition(text.length());
			return;
		}
		String old = field.getText();
		int caret = Math.min(field.getCaretPosition(), old.length());
		field.setText(old.substring(0, caret) + text + old.substring(caret));
		field.setCaretPosition(caret + text.length());
	}

	/**
	 * Keep a history entry: its key in <code>keys[0]</code>, its number in
	 * <code>keys[1]</code> and the time in <code>keys[3]</code>; the entry it
	 * replaces moves to the older history.
	 */
	public static void addTimedEntry(Vector[] older, Vector[] keys, String key, int entry)
	{
		int index = keys[1].indexOf(new Integer(entry));
		if (index >= 0)
		{
			older[0].addElement(keys[0].elementAt(index));
			older[1].addElement(keys[1].elementAt(index));
			older[3].addElement(keys[3].elementAt(index));
			keys[0].removeElementAt(index);
			keys[1].removeElementAt(index);
			keys[3].removeElementAt(index);
		}
		keys[0].addElement(key);
		keys[1].addElement(new Integer(entry));
		keys[3].addElement(new Long(getTimeMillis()));
	}

	/**
	 * @return the key kept for the entry at the time: the current one, or the
	 * older one if the current one is newer than the time; null if none
	 */
	public static String getTimedEntry(Vector[] older, Vector[] keys, int entry, long time)
	{
		Vector[][] both = { keys, older };
		for (int k = 0; k < 2; k++)
		{
			for (int i = both[k][1].size() - 1; i >= 0; i--)
			{
				if (((Integer) both[k][1].elementAt(i)).intValue() == entry
						&& ((Long) both[k][3].elementAt(i)).longValue() <= time)
				{
					return (String) both[k][0].elementAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * @return true if called for the key less than ms ago
	 */
	public static boolean isThrottled(Object key, int ms)
	{
		long now = getTimeMillis();
		Long last = (Long) lastTimes.get(key);
		if (last != null && now - last.longValue() < ms)
		{
			return true;
		}
		lastTimes.put(key, new Long(now));
		return false;
	}

	public static void showFrame(Frame frame)
	{
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * Set up Swing before the first Swing window.
	 */
	public static void applyLookAndFeel()
	{
		LookAndFeelHelper.applySystemLookAndFeel();
	}

	/**
	 * Draw text aligned on x, y (0 left/top, 1 centre, 2 right/bottom),
	 * wrapped at maxWidth unless it is -1.
	 */
	public static void drawWrappedText(Graphics g, int x, int y, int hAlign, int vAlign, String text, int style, int size, int maxWidth)
	{
		if (text == null)
		{
			return;
		}
		Font font = GraphicsUtil.createFont(style == 1, false, size);
		FontMetrics fm = (FontMetrics) GraphicsUtil.fontMetrics(font)[0];
		String[] lines = maxWidth > 0 ? GraphicsUtil.wrapText(text, maxWidth, fm) : new String[] { text };
		g.setFont(font);
		int top = y - lines.length * fm.getHeight() * vAlign / 2 + fm.getAscent();
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], x - fm.stringWidth(lines[i]) * hAlign / 2, top + i * fm.getHeight());
		}
	}

	/**
	 * The one local-command runner: opens a private window for
	 * <code>/dialog NAME</code> and the markup composer for <code>/compose</code>;
	 * other lines go to the server.
	 *
	 * @return true if the line was handled here
	 */
	public static boolean executeCommand(ClientApplet app, AuxPanel panel, Frame frame, GraphicsUtil view, String line, boolean isCommand)
	{
		if (app != null && line.equals("/compose"))
		{
			FormWindow.showNewWindow(app);
			return true;
		}
		String open = StringTable.get(12137);
		if (app != null && line.startsWith(open) && line.length() > open.length() && panel instanceof ChatWindow)
		{
			String name = line.substring(open.length()).trim();
			PrivateChatWindow dialog = PrivateChatWindow.findByName(name);
			if (dialog == null)
			{
				dialog = new PrivateChatWindow(app, panel, app.nickname, name);
			}
			showFrame(dialog);
			return true;
		}
		return false;
	}

	// ---- the applet's life, from Start

	/**
	 * Read the host's parameters and the UI messages.
	 */
	public void loadParameters() throws IOException
	{
		this.host = getParameter("host");
		String[] portList = splitString(getParameter("port"), ',');
		this.ports = new int[portList.length];
		for (int i = 0; i < portList.length; i++)
		{
			this.ports[i] = Integer.parseInt(portList[i].trim());
		}
		if (getParameter("nick") != null)
		{
			this.nickname = getParameter("nick");
		}
		this.password = getParameter("password");
		this.room = getParameter("channel");
		debug = "true".equals(getParameter("debug"));
		try (InputStream in = ClientApplet.class.getResourceAsStream("messages.properties"))
		{
			this.messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		ResourceManager.setImageLoader(this);
		UsageReporter.setContext(this);
		try
		{
			this.imageCache = new AppletImageCache(getAppletContext(), this, getCodeBase(), ImageHolder.PLACEHOLDER.getImage());
		}
		catch (RuntimeException | NoSuchMethodError e)
		{
			// no page (JSException; the JDK's own JSObject has no getWindow): images load from the codebase
			debugLog(e.toString());
		}
		ClipboardHelper.install(this);
		changeSupport.addPropertyChangeListener(StringTable.get(7391), this.activity);
		final long idleMs = 1000L * Integer.parseInt(getParameter("idle") == null ? "900" : getParameter("idle"));
		this.idleTimer = new IdleTimer(new Callback() {
			public void fire()
			{
				UsageReporter.record("idle", String.valueOf(idleMs / 1000));
			}
		}, idleMs);
	}

	/**
	 * Read the protocol descriptor and open the server link.
	 */
	public void connect() throws IOException
	{
		if (this.template == null)
		{
			try (InputStream in = ClientApplet.class.getResourceAsStream("protocol.txt"))
			{
				this.template = DataRecord.fromString(new String(TextUtils.readAllBytes(in), StandardCharsets.UTF_8).trim());
			}
			this.template.setConverter("entry", new PathRewriter(this, new String[] { "value" }));
			try (InputStream in = ClientApplet.class.getResourceAsStream("codetable.txt"))
			{
				String table = new String(TextUtils.readAllBytes(in), StandardCharsets.UTF_8);
				this.encoder = new DictionaryEncoder(table);
				this.decoder = new HuffmanDecoder(table);
			}
			this.textCache = new MessageCache(this, this.template);
			this.tabs = new TabManager(this, this.template);
			this.recordHandlers = new ActionHandler[] { new DocumentFrame.FrameManager(), new WindowManager(), this.textCache };
			for (int i = 0; i < this.recordHandlers.length; i++)
			{
				this.recordHandlers[i].start(this, this.template);
			}
		}
		this.tunnelled = false;
		this.connection = new SocketConnection(this.template, this.host, this.ports, this);
		this.connection.start();
		if (this.poller == null)
		{
			this.poller = new PollingThread(this, "idle");
		}
	}

	public void disconnect()
	{
		if (this.poller != null)
		{
			this.poller.stopped = true;
			this.poller = null;
		}
		if (this.connection != null)
		{
			this.connection.disconnect();
			this.connection = null;
		}
	}

	public void removeChangeListener()
	{
		changeSupport.removePropertyChangeListener(StringTable.get(7391), this.activity);
		if (this.tabs != null)
		{
			this.tabs.stop();
		}
		for (int i = 0; this.recordHandlers != null && i < this.recordHandlers.length; i++)
		{
			if (this.recordHandlers[i] instanceof PropertyChangeListener)
			{
				changeSupport.removePropertyChangeListener(StringTable.get(21193), (PropertyChangeListener) this.recordHandlers[i]);
				changeSupport.removePropertyChangeListener(StringTable.get(21142), (PropertyChangeListener) this.recordHandlers[i]);
			}
		}
		this.eventQueue.shutdown();
	}

	/**
	 * Log in with the name and password the page gives, and join the room.
	 */
	public void loginAndJoin(String name, String pass)
	{
		this.nickname = name;
		this.password = pass;
		login(true);
	}

	/**
	 * Log in with the name and password the page gives, without joining.
	 */
	public void loginWithoutJoin(String name, String pass)
	{
		this.nickname = name;
		this.password = pass;
		login(false);
	}

	private void login(boolean join)
	{
		DataRecord login = this.session.createRecord("login").putString("nick", this.nickname)
				.putString("password", this.password);
		postRecord(join && this.room != null ? login.putString("session", this.room) : login);
	}

	/**
	 * @return true while the user is in a room over an open link
	 */
	public boolean isInRoom()
	{
		return isOnline() && !this.activeDialogs.isEmpty();
	}

	/**
	 * Set the room to join at the next login.
	 *
	 * @return true if the user isn't in that room yet
	 */
	public boolean setRoomToJoin(String channel)
	{
		this.room = channel;
		return !this.activeDialogs.containsKey(channel);
	}

	/**
	 * Show an advert the page sends in the current room.
	 */
	public void showAdvert(final String advert, String time)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				if (current != null)
				{
					current.sendMessage(advert);
				}
			}
		});
	}

	/**
	 * The page's image loader reports an image or a usage entry.
	 */
	public void resourceLoaded(String group, Object status)
	{
		if (this.imageCache != null)
		{
			this.imageCache.onUpdate(group, status);
		}
	}

	// ---- the server link

	/**
	 * The socket can't be opened: run the same records over the HTTP tunnel, once.
	 */
	public void onReset()
	{
		appendLog("Could not connect to " + this.host);
		String tunnel = getParameter("tunnel");
		if (tunnel != null && !this.tunnelled && this.connection != null)
		{
			this.tunnelled = true;
			try
			{
				this.connection = new SocketConnection(this.template, this.host, this.ports, this);
				this.connection.setTunnel(new StreamPoller(new URL(tunnel), "chat"));
				this.connection.start();
			}
			catch (IOException e)
			{
				reportError(tunnel, e, null);
			}
		}
	}

	/**
	 * The server took the hello: log in and join.
	 */
	public void onClose()
	{
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				session.post(template.subtypeNamed(StringTable.get(342)));
				tabs.start();
				if (nickname.length() > 0)
				{
					login(true);
				}
			}
		});
	}

	public void onChange(final DataRecord record)
	{
		if (record.isResolved())
		{
			EventQueue.invokeLater(new Runnable() {
				public void run()
				{
					dispatch(record);
				}
			});
		}
	}

	/**
	 * The link closed: lock the rooms.
	 */
	public void onRefresh()
	{
		final Object[] rooms = this.activeDialogs.values().toArray();
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				changeSupport.firePropertyChange(StringTable.get(21142), true, false);
				for (int i = 0; i < rooms.length; i++)
				{
					((ChatWindow) rooms[i]).lockInput("Connection lost.");
				}
			}
		});
	}

	public boolean isOnline()
	{
		return this.connection != null && !this.connection.isRunning();
	}

	/**
	 * Send a record to the server.
	 *
	 * @return true if it was sent
	 */
	public boolean postRecord(DataRecord record)
	{
		return this.connection != null && this.connection.send(record);
	}

	/**
	 * Hand a record from the server to the part that handles it.
	 */
	void dispatch(DataRecord record)
	{
		for (int i = 0; i < this.recordHandlers.length; i++)
		{
			if (this.recordHandlers[i].open(record))
			{
				if (this.recordHandlers[i] == this.textCache)
				{
					Vector resolved = this.template.drainPending();
					for (int k = resolved == null ? -1 : resolved.size() - 1; k >= 0; k--)
					{
						dispatch((DataRecord) resolved.elementAt(k));
					}
				}
				return;
			}
		}
		if (this.session.post(record))
		{
			return;
		}
		String type = record.lookupTypeName();
		ChatWindow window = (ChatWindow) this.activeDialogs.get(String.valueOf(record.getString("session")));
		if (type.equals("room"))
		{
			openRoom(record, window);
		}
		else if (type.equals("line") && window != null)
		{
			showLine(window, unpackLine(this.decoder, record.getString("text")));
		}
		else if (type.equals("private"))
		{
			showPrivate(record.getString("sender"), record.getString("target"), record.getString("text"), window);
		}
		else if (type.equals("join") && window != null)
		{
			window.getPrimaryPanel().addItem(record.getString("name"), Color.black, window.plainFont, null);
		}
		else if (type.equals("leave") && window != null)
		{
			window.getPrimaryPanel().removeItem(record.getString("name"));
		}
		else if (type.equals("kick") && window != null)
		{
			window.lockInput(record.getString("text"));
		}
		else if (type.equals("vote"))
		{
			openVote(record);
		}
		else if (type.equals("decoration"))
		{
			decorate(record);
		}
		else if (type.equals("settings"))
		{
			this.settingsHandler.load(record);
		}
		else if (type.equals("page") || type.equals("newpage") || type.equals(StringTable.get(3792)))
		{
			this.tabs.dispatch(record);
		}
		else if (type.equals("form"))
		{
			validateComponent(FormWindow.openWindow(record.getString("layout"), this), true);
		}
		else if (type.equals("formupdate"))
		{
			FormWindow.handleUpdateCommand(record, this);
		}
		else if (type.equals("formset"))
		{
			FormWindow.handleSetCommand(record, this);
		}
		else if (type.equals("formindex"))
		{
			FormWindow.handleSetIndex(record, this);
		}
		else if (type.equals("formscript"))
		{
			FormWindow.updateByTitle(record.getString("name"), 0, record.getString("value"));
		}
		else if (type.equals("formclose"))
		{
			FormWindow.closeByTitle(record.getString("name"));
		}
		else if (type.equals("viewer"))
		{
			FormWindow.openWindow(record.getString("title"), record.getString("text"), this);
		}
		else if (type.equals("effect") && window != null)
		{
			showEffect(window, record);
		}
		else if (type.equals("view") && window != null)
		{
			showInModule(window, record);
		}
		else if (type.equals("shortcode") && window != null)
		{
			this.session.post(new ShortCodeEntry(window, record.getString("name"), record.getString("value")));
			window.validate();
			if (record.getString("text") != null)
			{
				this.session.post(new TextEvent(record.getString("text")));
			}
		}
		else if (type.equals("game") && window != null)
		{
			new CountdownGame(window, this, window.getBodyPanel(), record.getInt("seed"), record.getInt("duration"), record.getInt("count"));
		}
	}

	/**
	 * Open the room window, or unlock it when the user joins it again.
	 */
	private void openRoom(DataRecord record, ChatWindow window)
	{
		String name = record.getString("session");
		if (window == null)
		{
			window = new ChatWindow(name, this, record.getInt("size"), record.getInt("width"), record.getInt("height"), record.getInt("x"), record.getInt("y"));
			window.setUserInfo(this.nickname, name, this.host);
			window.setEmbedded(false, true);
			// the buttons the room has: 1 reply, 2 close, 4 refresh, 8 help, 16 the message counter, 32 the list of rooms and entries
			int flags = record.getInt("flags");
			window.setButtonVisibility((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, (flags & 8) != 0, (flags & 16) != 0, record.getInt("count"));
			if ((flags & 32) != 0)
			{
				// the first "number" of them are rooms, the others entries
				for (Object item : record.getValues("name"))
				{
					window.historyChoice.add((String) item);
				}
				this.roomCount = record.getInt("number");
				window.attachEditorPanel();
			}
			this.activeDialogs.put(name, window);
			if (this.shortcut == null)
			{
				this.shortcut = new ShortcutPanel(this, window.southPanel);
			}
		}
		else
		{
			window.getPrimaryPanel().clearItems();
			window.unlockInput();
		}
		FormWindow.sendOpenWindowNames(this);
		this.current = window;
		changeSupport.firePropertyChange(StringTable.get(21193), false, true);
	}

	/**
	 * Show a private line in the window of its talk, opening it if needed.
	 */
	private void showPrivate(String sender, String target, String text, ChatWindow room)
	{
		if (!PrivateChatWindow.routeToAll(true, sender, target, text) && room != null)
		{
			String other = sender.equalsIgnoreCase(this.nickname) ? target : sender;
			PrivateChatWindow dialog = PrivateChatWindow.findByName(other);
			if (dialog == null || dialog.getRoom() != room)
			{
				dialog = new PrivateChatWindow(this, room, this.nickname, other);
				showFrame(dialog);
			}
			dialog.deliver(true, sender, target, text, true);
			room.rememberLine(StringTable.get(7408) + other + StringTable.get(2170));
			if (!sender.equalsIgnoreCase(this.nickname))
			{
				room.reportActivity(1, sender);
			}
		}
	}

	/**
	 * Show a room line; a user's line that names the user is reported, and one
	 * of a user with whom a private window of the room is open goes there too.
	 */
	private void showLine(ChatWindow window, String text)
	{
		window.sendMessage(text);
		int colon = text.indexOf(StringTable.get(2170));
		String sender = colon > 0 && !text.startsWith(StringTable.get(12405)) ? text.substring(0, colon) : this.nickname;
		// the module windows of the room show its lines too, but those of the names they ignore
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i] instanceof ChatWindow && frames[i] != window && frames[i].isDisplayable() && ((ChatWindow) frames[i]).getAppContext() == this
				&& window.getSessionId().equals(((ChatWindow) frames[i]).getSessionId()) && ((ChatWindow) frames[i]).isAllowed(sender))
			{
				((ChatWindow) frames[i]).sendMessage(text);
			}
		}
		if (!sender.equalsIgnoreCase(this.nickname))
		{
			String said = text.substring(colon + 1).trim();
			if (said.toLowerCase().indexOf(this.nickname.toLowerCase()) >= 0)
			{
				window.reportActivity(0, sender);
			}
			PrivateChatWindow dialog = PrivateChatWindow.findByName(sender);
			if (dialog != null && dialog.getRoom() == window)
			{
				dialog.sendIfChecked(true, sender, said);
			}
		}
	}

	/**
	 * Show a view record in the room's module of that name, loading it first.
	 */
	private void showInModule(ChatWindow window, DataRecord record)
	{
		String name = record.getString("name");
		Module[] modules = window.getModules();
		boolean loaded = false;
		for (int i = 0; i < modules.length; i++)
		{
			loaded |= name.equals(modules[i].getName());
		}
		if (!loaded)
		{
			// the module shows in a window of its own, embedded: the module lays it out
			int offset = 30 * (modules.length + 1);
			ChatWindow frame = new ChatWindow(window.getSessionId(), this, 0, window.getWidth(), window.getHeight(), window.getX() + offset, window.getY() + offset);
			frame.setUserInfo(this.nickname, window.getSessionId(), this.host);
			frame.setEmbedded(true, true);
			ViewPanel view = new ViewPanel();
			view.load(name, this, frame, record, record.toHashtable(record));
			window.registerWindow(view);
		}
		window.deliverResult(name, record);
	}

	/** The effect properties that are numbers */
	private static final String NUMBERS = " type intro length chasetime maxspeed fadetime chasex w h textdelay speed gap radius runtask amount ";

	/**
	 * Run an effect the server sends: over the room's user list (the track
	 * between two users) or over its text.
	 */
	private void showEffect(ChatWindow window, DataRecord record)
	{
		Hashtable properties = new Hashtable();
		Vector entries = record.getValues("entry");
		for (int i = 0; i < entries.size(); i++)
		{
			DataRecord entry = (DataRecord) entries.elementAt(i);
			String key = entry.getString("key");
			properties.put(key, NUMBERS.indexOf(' ' + key + ' ') >= 0 ? Integer.valueOf(entry.getString("value")) : entry.getString("value"));
		}
		String kind = record.getString("kind");
		if (kind.equals("track"))
		{
			properties.put("type", new Integer(4));
			window.getPrimaryPanel().putOverlay(kind, new SpriteEffect(this, window.getPrimaryPanel(), properties));
			return;
		}
		Overlay effect = kind.equals("snow") ? new SnowParticleEffect(this, properties)
				: kind.equals("splash") ? new SplashAnimation(this, properties)
				: kind.equals("banner") ? new TextBanner(this, properties)
				: (Overlay) new SpriteEffect(this, window.getPrimaryPanel(), properties);
		window.getMainView().putOverlay(kind, effect);
	}

	private void openVote(DataRecord record)
	{
		Vector words = record.getValues("entry");
		WordPickerDialog vote = new WordPickerDialog(words.size(), record.getInt("hints"), record.getInt("minus"),
				record.getInt("maxplus"), record.getInt("maxminus"), record.getString("title"), this);
		for (int i = 0; i < words.size(); i++)
		{
			DataRecord word = (DataRecord) words.elementAt(i);
			vote.addWord(word.getString("key"), word.getString("value"));
		}
		showFrame(vote);
	}

	/**
	 * Put a user into a decoration table (or take it out), and redraw the lists.
	 */
	private void decorate(DataRecord record)
	{
		String table = record.getString("table");
		Hashtable users = table.equals("registered") ? this.registered : table.equals("badge") ? this.badgeUsers
				: table.equals("glow") ? this.glowUsers : table.equals("shimmer") ? this.shimmerUsers
				: table.equals("pulse") ? this.pulseUsers : table.equals("tiles") ? this.tileUsers
				: table.equals("flag") ? this.flagUsers : table.equals("sparkle") ? this.sparkleUsers : null;
		String name = record.getString("name");
		if (users == null)
		{
			return;
		}
		if (record.getBoolean("on"))
		{
			users.put(name, name);
		}
		else
		{
			users.remove(name);
		}
		for (Enumeration e = this.activeDialogs.elements(); e.hasMoreElements();)
		{
			((ChatWindow) e.nextElement()).getPrimaryPanel().repaint();
		}
	}

	// ---- what the windows call

	/**
	 * Send a line typed in a room (or a command) to the server.
	 */
	public void sendFrameCommand(String session, String line)
	{
		this.idleTimer.touch();
		postRecord(this.session.createRecord("line").putString("session", session).putString("text", packLine(this.encoder, line)));
	}

	/**
	 * Send the automatic reply line of a room.
	 */
	public void showUrl(String session, String line)
	{
		sendFrameCommand(session, line);
	}

	/**
	 * Send the geometry of a room window that closes (the server takes it as leaving the room);
	 * a module's window of the room closes while the room's own stays, and sends nothing.
	 */
	public void sendWindowCommand(String session, int size, int width, int height, int x, int y)
	{
		ChatWindow room = (ChatWindow) this.activeDialogs.get(session);
		if (room != null && room.isDisplayable())
		{
			return;
		}
		postRecord(this.session.createRecord("geometry").putString("session", session).putInt("size", size)
				.putInt("width", width).putInt("height", height).putInt("x", x).putInt("y", y));
	}

	/**
	 * Send the counts of a word vote.
	 */
	public void sendArrayCommand(String title, String[] words, int[] counts)
	{
		DataRecord result = this.session.createRecord("votecounts").putString("title", title);
		for (int i = 0; i < words.length; i++)
		{
			result.addValue("entry", this.session.createRecord("entry").putString("key", words[i])
					.putString("value", String.valueOf(counts[i])));
		}
		postRecord(result);
	}

	/**
	 * Join the room again.
	 */
	public void handleSubmit(String session)
	{
		if (this.connection == null || this.connection.isRunning())
		{
			this.room = session;
			try
			{
				connect();
			}
			catch (IOException e)
			{
				reportError(e.toString(), e, null);
			}
			return;
		}
		postRecord(this.session.createRecord("rejoin").putString("session", session));
	}

	/**
	 * Send a form's reply.
	 */
	public boolean sendCommand(String message, boolean echo, int flags)
	{
		return postRecord(this.session.createRecord("formreply").putString("text", message).putInt("flags", flags));
	}

	/**
	 * Run a command line in the current room.
	 */
	public void handleLink(Object source, String command)
	{
		runScriptIn(command, null);
	}

	/**
	 * Run a command line in the room window that holds the container, or the current one.
	 */
	public void runScriptIn(String command, Container container)
	{
		ChatWindow window = this.current;
		for (Enumeration e = this.activeDialogs.elements(); container != null && e.hasMoreElements();)
		{
			ChatWindow room = (ChatWindow) e.nextElement();
			if (room.isAncestorOf(container))
			{
				window = room;
			}
		}
		if (window != null)
		{
			window.submitCommand(command, true, false);
		}
	}

	/**
	 * Open a page in the browser.
	 */
	public void showDocument(String url, String target, String label)
	{
		try
		{
			getAppletContext().showDocument(new URL(url), target);
		}
		catch (IOException e)
		{
			reportError(url, e, label);
		}
	}

	/**
	 * Run script in the page; there is none outside a browser, which is logged.
	 */
	public void evalScript(String script)
	{
		try
		{
			netscape.javascript.JSObject.getWindow(this).eval(script);
		}
		catch (RuntimeException | LinkageError e)
		{
			debugLog(script + StringTable.get(5313) + e);
		}
	}

	public void openEntry(String entry)
	{
		runScriptIn(entry, null);
	}

	public boolean handleMenuAction(Frame frame, int id, int key, int modifiers)
	{
		return false;
	}

	public String getLabel()
	{
		return this.room;
	}

	public void playSound(String name)
	{
		AudioClip clip = getSound(name);
		if (clip != null)
		{
			clip.play();
		}
	}

	/**
	 * @return the words that are highlighted in the rooms: the user's name
	 */
	public Vector getListeners()
	{
		Vector words = new Vector();
		words.addElement(this.nickname);
		return words;
	}

	/**
	 * Drop the rooms whose windows were closed.
	 */
	public void refreshCaches()
	{
		for (Object name : this.activeDialogs.keySet().toArray())
		{
			if (((ChatWindow) this.activeDialogs.get(name)).isDisposed() && this.current == this.activeDialogs.remove(name))
			{
				this.current = null;
			}
		}
	}

	public void setFocusComponent(Component component)
	{
		if (component instanceof ChatWindow)
		{
			this.current = (ChatWindow) component;
		}
	}

	public void removePendingObject(Object pending)
	{
		if (pending instanceof Window)
		{
			((Window) pending).dispose();
		}
	}

	/**
	 * A private window has a new line: show it.
	 */
	public void addDialogListener(PrivateChatWindow dialog)
	{
		if (!dialog.isVisible())
		{
			showFrame(dialog);
		}
	}

	/**
	 * @return the markup of a private line
	 */
	public String buildScriptStatement(String sender, String target, String message, boolean direct, String prefix,
			PrivateChatWindow window, boolean b1, boolean b2)
	{
		return prefix + StringTable.get(2438) + sender + StringTable.get(7415) + message;
	}

	/**
	 * Escape the backticks of typed text; its markup stays.
	 */
	public String escapeBackticks(String text)
	{
		return GraphicsUtil.replaceText(text, "`", "\\`");
	}

	public String unescapeBackticks(String text)
	{
		return GraphicsUtil.replaceText(text, "\\`", "`");
	}

	public boolean isRegistered(Object name)
	{
		return this.registered.containsKey(name);
	}

	public void logText(String text, boolean flush)
	{
		appendLog(text);
	}

	public int getPlatformFlavor()
	{
		return this.platformFlavor;
	}

	public void validateComponent(Window window, boolean show)
	{
		window.validate();
		if (show)
		{
			showFrame((Frame) window);
		}
	}

	public Enumeration getChatWindows()
	{
		return this.activeDialogs.elements();
	}

	public String getCurrentFrameName()
	{
		return this.current == null ? null : this.current.getSessionName();
	}

	public MessageCache getSettings()
	{
		return this.textCache;
	}

	/**
	 * Polled by a {@link PollingThread}: checks the idle timer.
	 */
	public void poll(Object key, long[] nextDelayMs)
	{
		if (this.idleTimer != null)
		{
			this.idleTimer.checkExpiry();
		}
		nextDelayMs[0] = 1000;
	}

	// ---- AppContext

	public void addClass(Class type)
	{
		this.values.put(type.getName(), type);
	}

	/**
	 * @return the image of that name through the page's image cache, else from the codebase loaded now, or the blank placeholder;
	 *         the name may end in the image's parameters the way a skin's does (img/a.gif.frame=2.gray=1)
	 */
	public ImageHolder getImage(String name)
	{
		ImageHolder image = name == null ? ImageHolder.PLACEHOLDER : (ImageHolder) this.images.get(name);
		if (image == null)
		{
			image = ImageHolder.PLACEHOLDER;
			try
			{
				URL url = new URL(getCodeBase(), name.replaceAll("(\\.[^./]*=[^.]*)+$", ""));
				byte[] data = null;
				if (this.imageCache == null)
				{
					try (InputStream in = url.openStream())
					{
						data = TextUtils.readAllBytes(in);
					}
				}
				image = new ImageHolder(data == null ? this.imageCache.getImage(url, null) : new ImageIcon(data).getImage(), name);
				image.setData(data);
				image.getProperties().putAll(parseParams(name));
				image.load();
			}
			catch (IOException e)
			{
				debugLog(name + StringTable.get(5313) + e);
			}
			this.images.put(name, image);
		}
		return image;
	}

	/**
	 * @return the image of that name if loaded, else the placeholder while it loads and repaints the component
	 */
	public ImageHolder getImageFor(String name, Component component)
	{
		ImageHolder image = (ImageHolder) this.images.get(name);
		if (image != null || name.equals(StringTable.get(453)))
		{
			return image == null ? ImageHolder.PLACEHOLDER : image;
		}
		KeyedTask.request(this, name, component);
		return ImageHolder.PLACEHOLDER;
	}

	/**
	 * A component animates: repaint it again soon, later the slower it paints.
	 */
	public void scheduleRepaint(Component component, float paintMs)
	{
		this.eventQueue.addTask(new RepaintTask(getNanoTime() + (long) Math.max(40F, paintMs * 4F) * 1000000L, component));
	}

	public String getHost()
	{
		return this.host;
	}

	public String getUserName()
	{
		return this.nickname;
	}

	public AudioClip getAudioClip2(String name)
	{
		return getSound(name);
	}

	public AudioClip getSound(String name)
	{
		return getAudioClip(getCodeBase(), name);
	}

	public Object getProperty(String key)
	{
		return getParameter(key);
	}

	public boolean putValue(String key, Object value)
	{
		return this.values.put(key, value) == null;
	}

	public Object getValue(String key)
	{
		return this.values.get(key);
	}

	public void addTask(DelayedTask task)
	{
		this.eventQueue.addTask(task);
	}

	public void putComponent(String name, Component component)
	{
		this.components.put(name, component);
	}

	public void removeComponent(String name, Component component)
	{
		if (this.components.get(name) == component)
		{
			this.components.remove(name);
		}
	}

	public void dropPanel(String name)
	{
		this.components.remove(name);
	}

	public Enumeration getNames()
	{
		return this.components.keys();
	}

	public DataRecord getConfig()
	{
		return this.template;
	}

	/**
	 * Send a record built on the protocol template.
	 */
	public boolean loadConfig(DataRecord record)
	{
		return postRecord(record);
	}

	public EventBus getSession()
	{
		return this.session;
	}

	/**
	 * Run a task the server named, as a command in the current room.
	 */
	public void startTask(String name)
	{
		runScriptIn(StringTable.get(2453) + name, null);
	}

	public void stopTask(String name)
	{
		this.eventQueue.cancelByName(name);
	}

	/**
	 * @return the current room window, where forms put their text
	 */
	public ChatWindow getCurrentRoom()
	{
		return this.current;
	}

	public void setFlags(String name, boolean first, boolean second, boolean third)
	{
		this.values.put(name, new boolean[] { first, second, third });
	}

	public void addMenu(Menu menu)
	{
		this.values.put(menu.getLabel(), menu);
	}

	public boolean hasFeature(String name)
	{
		return "true".equals(getParameter(name));
	}

	public boolean isDebug()
	{
		return debug;
	}

	/**
	 * @return the UI message of that id
	 */
	public String getStringById(int id)
	{
		return this.messages.getProperty(Integer.toString(id));
	}
}
