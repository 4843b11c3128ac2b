package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog window whose contents are described by a compact layout string,
 * which is parsed to build the UI and display it.
 **/

public class FormWindow extends BaseDialog implements MouseListener, KeyListener, ItemListener, WindowListener,
	ActionListener, Runnable, LayoutTarget {

  /**
   * Computed once when the class loads. A missing property makes equals throw, and the catch turns
   * that into false. It is read only when choosing checkbox colours.
   */
  private static final boolean embedded = detectEmbedded();
  private static boolean detectEmbedded() {
	try { return System.getProperty(StringTable.get(18025)).equals(StringTable.get(18033)); }
	catch(Throwable e) { return false; }
  }
	

    /**
     * True when this instance came from spareWindow or is rebuilt by handleSetCommand; initialize
     * then skips positionWindow so the window keeps its place on screen.
     */
    private boolean reused;
    /**
     * editor, inputArea, outputArea and submitButton are set only by buildDefaultUi, so they stay
     * null in command-built windows.
     */
    private GraphicsUtil editor;
    private JTextArea inputArea;
    private JTextArea outputArea;
    /**
     * Shared registry of live windows: initialize and the second constructor add to it, and
     * unregister removes from it. The static handlers walk it to reach windows by registered name
     * or title.
     */
    static Vector openWindows=new Vector(10, 5);
    /**
     * Guards only the hand-off of spareWindow inside openWindow.
     */
    private static final Object windowLock=new Object();
    private static FormWindow spareWindow;
    private Button submitButton;
    /**
     * Set by dispose and read by the run polling thread, hence volatile; it stops that loop within
     * about one second.
     */
    private volatile boolean stopped;
    private String groupName;
    private String groupId;
    /**
     * Set at the end of initialize; sendEvent and dismissIfDue compare against it for a 2000 ms
     * grace period when quickDismiss is armed.
     */
    private long openedAt;
    private boolean sizeFixed;
    private String layoutSpec;
    /**
     * Read cursor into layoutSpec. Every read* method advances it, so the reads must follow the
     * spec's field order exactly or every later field is misread.
     */
    private int layoutPos=0;
    /**
     * components and componentData are parallel: index i in one always belongs to index i in the
     * other, because addComponent appends to both together.
     */
    private Vector components;
    private Vector componentData;
    /**
     * Passed unchanged to sendCommand with every outgoing message; the 'm' window option fills it
     * from four spec chars.
     */
    private int windowFlags;
    /**
     * Set by the 'a' window option. It turns on key listening, Escape tracking, card switching on
     * (de)activation and the status prefix in sendEvent.
     */
    private boolean interactive;
    private boolean escapePressed;
    private boolean showIds;
    /**
     * Sent through sendMessage when the window is destroyed, if the 'd' option gave one.
     */
    private String closeScript;
    /**
     * componentsById and idsByComponent map both ways between ids and components. The 'q' option
     * stores the window itself here, which is how findRegisteredName recognises a registered
     * window.
     */
    private Hashtable componentsById;
    private Hashtable idsByComponent;
    /**
     * Raw action script per component; runActionsFor tokenizes it each time the component fires.
     */
    private Hashtable actionsByComponent;
    /**
     * One counter per type character, indexed by the character's low byte. Being bytes, the next
     * value after 127 is -128.
     */
    private byte[] idCounters;
    /**
     * Keyed by the Integer from a checkbox's 'r' option, so checkboxes with the same number share
     * one CheckboxGroup and behave as radio buttons.
     */
    private Hashtable radioGroups;
    private ClientApplet context;
    /**
     * Cleared by the 'c' window option. After that, a close attribute disposes the window only if
     * the send just before it succeeded.
     */
    private boolean closeOnAction=true;
    /**
     * initialize creates two cards: the form, and a placeholder shown while an interactive window
     * is inactive. The second constructor creates one. getContainer and related methods use the
     * first visible card.
     */
    private Panel[] cards;
    static {
		// Runs before any initialize can look up a handler by name in the registry.
		CommandHandler.registry.registerAll();
    }
    /**
     * First char of the client field separator; it ends every field of an outgoing message.
     */
    public static final char separator=ClientApplet.fieldSeparator.charAt(0);

    /**
     * Chars 245 and 227 are delimiters in the spec, so they are replaced in title and text first.
     * The spec built here is: title, 245, a window section with 'r' (resizable), then a default
     * border panel holding a 't' text area. Its row count is 'V'-65=21, its column count is
     * 133-65=68, and 's' gives it a vertical scrollbar.
     */
    public static void openWindow(String title, String text, ClientApplet context) {
		title=title.replace('\u00f5', 'o');
		title=title.replace('\u00e3', 'a');
		text=text.replace('\u00f5', 'o');
		text=text.replace('\u00e3', 'a');
		String s=StringTable.get(17996);
      	FormWindow cw=openWindow(title+'\u00f5'+'r'+'\u00e3'+'t'+text+'\u00f5'+'V'+'\u0085'+'s'+StringTable.get(18013)+'\u00e3'+
			StringTable.get(18016)+'\u00f5'+'d'+'\u00e3'+s+'\u00e3'+'\u00e3'+'\u00e3', context);
		if(context != null) context.validateComponent(cw, true);
	}

    /**
     * Only ever sets the flag. It is cleared again only in resetWindow, so once Escape has been
     * seen, every later sendEvent carries the escape marker.
     */
    private final void handleEscapeKey(KeyEvent e) {
		if(interactive) {
			if(e.getKeyCode() == KeyEvent.VK_ESCAPE) escapePressed=true;
		}
	}

    /**
     * Non-interactive windows get no key listener from here; a few component types add one
     * themselves.
     */
    private final void listenKeys(Component c) {
	if(interactive) c.addKeyListener(this);
    }

    public ClientApplet getContext() { return context; }

    /**
     * Returns the text up to the next char 245 and skips the delimiter. If no 245 follows, indexOf
     * gives -1 and substring throws.
     */
    private final String readString() {
	int i=layoutSpec.indexOf(245, layoutPos);
	String s=layoutSpec.substring(layoutPos, i);
	layoutPos=i+1;
	return s;
    }
		
    /**
     * One char offset from 'A': 'A' is 0 and 'K' is 10. Chars below 'A' give negative numbers.
     */
    private final int readSmallInt() {
	int i=layoutSpec.charAt(layoutPos)-65;
	layoutPos++;
	return i;
    }

    /**
     * Consumes one char; 't' or 'T' means true and anything else false.
     */
    private final boolean readBoolean() {
	return layoutSpec.toLowerCase().charAt(layoutPos++)=='t';
    }

    private final char readChar() {
	return layoutSpec.charAt(layoutPos++);
    }

    /**
     * Returns the raw char code without masking, so spec chars are expected to be in 0..255.
     */
    private final int readByte() {
	return layoutSpec.charAt(layoutPos++);
    }

    /**
     * Big-endian from two chars: chars 1 and 44 give 256+44=300.
     */
    private final int readShort() {
	return (readByte()<<8)|readByte();
    }

    /**
     * Four chars combined big-endian into 32 bits.
     */
    private final int readInt() {
	return (readShort()<<16)|readShort();
    }

    /**
     * Consumes the char only when it is the terminator, so callers can loop until the terminator
     * while readChar sees every other option char.
     */
    private final boolean readTerminator() {
	if(layoutSpec.charAt(layoutPos)=='\u00e3') {
	    layoutPos++;
	    return true;
	}
	else return false;
    }

    /**
     * Three chars as red, green, blue. A code above 255 makes the Color constructor throw
     * IllegalArgumentException.
     */
    private final Color readColor() {
	return new Color(readByte(), readByte(), readByte());
    }

    private final boolean hasAttribute(int componentIndex, String s) {
		return getAttribute(componentIndex, s)!=null;
    }

    private final String getAttribute(int componentIndex, String s) {
	String data=(String)componentData.elementAt(componentIndex);
	if(data!=null) {
	    int pos=0;
	    while(pos>=0) {
		pos=data.indexOf(s, pos);
		if(pos>=0) {
		    if(pos==0 || data.charAt(pos-1)=='\u00e3') {
			pos=pos+s.length();
			int endPos=data.indexOf(227, pos);
			if(endPos<0) return data.substring(pos);
			else return data.substring(pos, endPos);
		    }
		    else pos++;
		}
	    }
	}
	return null;
    }

    /**
     * Nested panels and fallback labels never pass through here, so they have no index and are
     * invisible to getValueAt, sendEvent and attribute checks.
     */
    private final void addComponent(Component component, Object data) {
	listenKeys(component);
	components.addElement(component);
	componentData.addElement(data);
    }

    /**
     * A '~' means an explicit id string follows. Otherwise the char is pushed back and the id is
     * the type char plus a per-window counter, so the first two text fields become "f0" and "f1".
     */
    private final String nextId(char c) {
		if(readChar()=='~') { return readString(); }
		else {
			layoutPos--;
			return ""+c+idCounters[c&0xff]++;
		}
    }

    /**
     * Creates the button only on the first call; later calls return it unchanged, so
     * isActionButton and enabled count only then. For that reason the 'c' and '!' options must
     * come before any option that forces creation ('h', 'a', a matching 'k') to take effect.
     */
    private final Component getOrCreateButton(Component existing, String caption,
		boolean isActionButton, boolean enabled) {
		if(existing==null) {
			if(isActionButton) {
				ActionButton button=new ActionButton(context, caption);
				button.setEnabled(enabled);
				button.addListener(this);
				button.build();
				existing=button;
			} else {
				Button b=new Button(caption);
				if(interactive) b.addActionListener(this);
				if(!enabled) b.disable();
				existing=b;
			}
		}
		return existing;
    }

    /**
     * Reads one panel at layoutPos in three steps: any number of U/b/f settings, then one layout
     * selector, then children until the terminator. In a border layout, each child is preceded by
     * a region char. 'p' children recurse, and the caller adds the returned panel.
     */
    private final Container buildPanel() {
	Container panel=null;
	LayoutManager layout=null;
	String imageAlias=null;
	boolean borderLayout=false;
	boolean hasCards=false;
	String currentCard=null;
	int backgroundWidth=0;
	int backgroundHeight=0;
	Color backgroundColor=null;
	Color foregroundColor=null;
	boolean done;
	// The loop repeats only after a U/b/f setting; the first layout char ends it.
	do {
	    done=false;
	    switch(readChar()) {

	    // The first 'U' gives the image alias and a second 'U' gives the preferred width and
	    // height as shorts.
	    case 'U':
		if(imageAlias==null) imageAlias=readString();
		else {
		    backgroundWidth=readShort();
		    backgroundHeight=readShort();		
		}
		done=true;
		break;

	    case 'b':
		backgroundColor=readColor();
		done=true;
		break;

	    case 'f':
		foregroundColor=readColor();
		done=true;
		break;

	    case 'F':
		layout=new FlowLayout();
		break;
		
	    case 'G':
		layout=new GridLayout(readSmallInt(), readSmallInt(), readSmallInt(), readSmallInt());
		break;

    // For an explicit 'B' the increment here and the decrement below cancel, so only the 'B' is
    // consumed. Any other unknown char is pushed back and read again as the first child entry.
    case 'B':
		layoutPos++;
		// fall through
	    default:
			borderLayout=true;
			layout=new BorderLayout();
			layoutPos--;
			break;
		case 'C':
			layout=new NamedCardLayout();
			hasCards=true;
			break;
		// The ScrollPane gets its size from two shorts; resizeNudge makes paint briefly shrink the
		// window once.
		case 'P':
			resizeNudge=true;
			panel=new ScrollPane();
			panel.setSize(readShort(), readShort());
			break;
	    }
	} while(done);
	// The image panel gets a preferred size only when width or height is nonzero; the OR of both
	// is zero only when both are zero.
	if(panel==null) {
		if(imageAlias!=null) {
			BufferedContainer bc=new BufferedContainer(layout, context.getImage(imageAlias));
			if((backgroundWidth|backgroundHeight)!=0) {
				bc.setPreferredDimensions(backgroundWidth, backgroundHeight);
			}
			panel=bc;
		}
		else panel=new Panel(layout);
	}
	if(backgroundColor!=null) panel.setBackground(backgroundColor);
	if(foregroundColor!=null) panel.setForeground(foregroundColor);
	listenKeys(panel);
	// These persist across children. Some types reset them and others do not, so a checkbox
	// without 'g' or 'b'/'i'/'p' inherits the values left by the child before it.
	int fontFlags=0;
	int fontSize=12;
	while(true) {
		if(readTerminator()) break;
		// N, E, W, S and C choose a region name. Any other char means center and is pushed back to
		// be read as the component type.
		if(borderLayout) {
			switch(readChar()) {
			case 'N':
				currentCard=StringTable.get(7443);
				break;
			case 'E':
				currentCard=StringTable.get(8000);
				break;
			case 'W':
				currentCard=StringTable.get(7995);
				break;
			case 'S':
				currentCard=StringTable.get(7456);
				break;
			case 'C':
				currentCard=StringTable.get(7449);
				break;
			default:
				currentCard=StringTable.get(7449);
				layoutPos--;
			}
		}
		String data=StringTable.get(17895);
		Component c=null;
		char type=readChar();
		String id;
		switch(type) {
			// Nested panels get an id and are added to the parent, but they carry no attribute
			// entry.
			case 'p':
				id=nextId(type);
				c=buildPanel();
				break;
			// Initial text is unescaped and the width in columns comes from a small int. The font
			// is set only if a 'g' option gave a positive size, since fontSize starts at -1.
			case 'f':
				TextField field=new TextField(context.unescapeBackticks(readString()), readSmallInt());
				Color fieldBackground=Color.white;
				Color fieldForeground=Color.black;
				data=StringTable.get(17944);
				fontSize=-1;
				fontFlags=0;
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					case 'e': field.setEditable(readBoolean()); break;
					case 'h': fieldBackground=readColor(); break;
					case 'f': fieldForeground=readColor(); break;
					case 'g': fontSize=readSmallInt(); break;
					case 'b': fontFlags=Font.BOLD; break;
					case 'c': field.setEchoChar(readChar()); break;
					}
				}
				if(fontSize>0) field.setFont(new Font(StringTable.get(17964), fontFlags, fontSize));
				// Added here regardless of interactive, so keyPressed always gets Ctrl+A for
				// select-all.
				field.addKeyListener(this);
				field.setBackground(fieldBackground);
				field.setForeground(fieldForeground);
				c=field;
				addComponent(c, data);
				break;
			// Options come first, then the item list: strings read until a second terminator.
			case 'o':
				data=StringTable.get(17944);
				Choice ch=new Choice();
				int select=-1;
				String selectStr=null;
				boolean fontSizeSet=false;
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					case 'C': selectStr=readString(); break;
					case 'c': select=readSmallInt(); break;
					case 'f': ch.setForeground(readColor()); break;
					case 'g': fontSize=readSmallInt(); fontSizeSet=true; break;
					case 'h': ch.setBackground(readColor()); break;
					case 'd': ch.disable(); break;
					// 'A' adds the attribute that makes initialize run this choice's actions once
					// after layout, then falls into 'a' to register the action script.
					case 'A': data=data+StringTable.get(17790)+'\u00e3';
						// fall through
					case 'a':
						ch.addItemListener(this);
						actionsByComponent.put(ch, readString());
						break;
					}
				}
				if(fontSizeSet) ch.setFont(new Font(StringTable.get(17964), Font.PLAIN, fontSize));
				while(!readTerminator()) ch.add(readString());
				// Selecting by text takes precedence over selecting by index.
				if(selectStr!=null) ch.select(selectStr);
				else if(select>=0) ch.select(select);
				c=ch;
				addComponent(c, data);
				break;
			// Clickable label. The mouse listener routes single presses through mousePressed into
			// action.
			case 'l':
				MenuButton labelButton=new MenuButton(readString());
				boolean transparent=false;
				fontFlags=0;
				fontSize=12;
				data=StringTable.get(17895);
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					// The 's' entry makes getValueAt return its stored value instead of the label
					// text. It also makes action call sendEvent with includeInput true.
					case 's':
						data=data+StringTable.get(17846)+readString()+'\u00e3';
						labelButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
						break;
					case 'h': labelButton.setBackground(readColor()); break;
					case 'f': labelButton.setForeground(readColor()); break;
					case 'p': fontFlags=0; break;
					case 'i': fontFlags=Font.ITALIC; break;
					case 'b': fontFlags=Font.BOLD; break;
					case 'g': fontSize=readSmallInt(); break;
					case 't': transparent=true; break;
					case 'l': labelButton.toggleFlag(131072); break;
					case 'r': labelButton.toggleFlag(524288); break;
					case 'u': labelButton.toggleFlag(1); break;
					case 'a': labelButton.setExtraOffset((byte)readByte()); break;
					case 'c': labelButton.toggleFlag(262144); break;
					case 'n': data=data+StringTable.get(17970); break;
					}
				}
				labelButton.setFont(new Font(StringTable.get(17964), fontFlags, fontSize));
				// A null background makes AWT draw the parent's background instead.
				if(transparent) labelButton.setBackground(null);
				c=labelButton;
				c.addMouseListener(this);
				addComponent(c, data);
				break;
			case 'x':
				data=StringTable.get(17944);
				CompactCheckbox cb=new CompactCheckbox();
				boolean darkBackground=false;
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					case 'g':
						fontSize=readSmallInt();
						break;
					case 'r':
						// Radio group number from one small int; the first checkbox to use a
						// number creates the group.
						Integer groupKey=new Integer(readSmallInt());
						CheckboxGroup r=(CheckboxGroup)radioGroups.get(groupKey);
						if(r==null){
							r=new CheckboxGroup();
							radioGroups.put(groupKey, r);
						}
						cb.setCheckboxGroup(r);
						break;
					case 'b':
						fontFlags=Font.BOLD;
						break;
					case 'i':
						fontFlags=Font.ITALIC;
						break;
					case 'p':
						fontFlags=0;
						break;
					case 'S':
						cb.addItemListener(this);
						actionsByComponent.put(cb, readString());
						break;
					case 'h':
						Color col=readColor();
						// Brightness below 40 counts as dark; the colour is applied now and may be
						// replaced below.
						darkBackground=(TextRenderer.brightness(col)<40);
						cb.setBackground(col);
						break;
					case 's':
						cb.setState(readBoolean());
						break;
					case 'l':
						cb.setLabel(readString());
						break;
					case 'f':
						cb.setForeground(readColor());
						break;
					case 'd':
						cb.disable();
						break;
					}
				}
				// Only in embedded mode, a dark checkbox background is replaced by the checkbox's
				// foreground colour.
				if(embedded && darkBackground) cb.setBackground(cb.getForeground());
				cb.setFont(new Font(StringTable.get(17964), fontFlags, fontSize));
				c=cb;
				addComponent(c, data);
				break;
			case 'b':
				String label=readString();
				boolean isActionButton=false;
				boolean disabled=false;
				boolean arrows=false;
				fontFlags=0;
				fontSize=12;
				data=StringTable.get(17895);
				Component button=null;
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					case 'S':
						// Stores the small int after the attribute name as text, ended by 227.
						data=data+StringTable.get(17954)+readSmallInt()+'\u00e3';
						break;
					case 'h':
						button=getOrCreateButton(button, label, isActionButton, !disabled);
						button.setBackground(readColor());
						break;
					case 'f':
						// An ActionButton ignores the foreground option, but the colour is still
						// read so the cursor stays aligned.
						if(!isActionButton) {
							button=getOrCreateButton(button, label, isActionButton, !disabled);
							button.setForeground(readColor());
						}
						else readColor();
						break;
					case 'c': isActionButton=true; break;
					case 'i': fontFlags=Font.ITALIC; break;
					case 'b': fontFlags=Font.BOLD; break;
					case 'g': fontSize=readSmallInt(); break;
					case 'p': fontFlags=0; break;
					case 'd':data=data+StringTable.get(17905); break;
					case 'n': data=data+StringTable.get(17944); break;
					case 'o': data=data+StringTable.get(17922); break;
					case 's': data=data+StringTable.get(17897); break;
					case 'u': data=data+StringTable.get(17914)+readString()+'\u00e3'; break;
					case 'k':
						String hotkey=readString();
						// A hotkey matching the pattern goes to the ActionButton. Otherwise it is
						// stored as an attribute, and getValueAt then reports it as the button's
						// value.
						if(isActionButton && hotkey.matches(StringTable.get(17935))) {
							button=getOrCreateButton(button, label, isActionButton, !disabled);
							((ActionButton)button).setHotkey(hotkey, true, true);
						}
						else data=data+StringTable.get(17891)+hotkey+'\u00e3';
						break;
					case 'a':
						button=getOrCreateButton(button, label, isActionButton, !disabled);
						actionsByComponent.put(button, readString());
						break;
					case 'e':
						arrows=true;
						break;
					case '!':
						disabled=true;
						break;
					// The icon is applied only if an ActionButton already exists at this point;
					// otherwise the string is consumed and dropped.
					case 'I':
						String icon=readString();
						if(button instanceof ActionButton) {
							ActionButton iconButton=(ActionButton)button;
							iconButton.setIcon(icon);
							iconButton.refreshIcon();
						}
						break;
					}
				}
				// Creates the button here when no option forced it earlier.
				button=getOrCreateButton(button, label, isActionButton, !disabled);
				button.setFont(new Font(StringTable.get(17964), fontFlags, fontSize));
				if(arrows && button instanceof ActionButton) ActionButton.applyDefaultStyle((ActionButton)button);
				c=button;
				addComponent(c, data);
				break;
			// Rich text view; its initial and maximum capacities are derived from the content
			// string.
			case 'c':
				String content=readString();
				data="";
				boolean parseMarkup=true;
				int viewWidth=-1;
				int viewHeight=-1;
				Color chatBg=null;
				Color chatFg=null;
				String bgImage=null;
				int bgImageMode=0;
				int chatTextSize=-1;
				boolean outlined=false;
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					case 'f': chatFg=readColor(); break;
					case 'h': chatBg=readColor(); break;
					case 'i': bgImage=readString(); bgImageMode=readShort(); break;
					case 'n': parseMarkup=false; break;
					case 'o': outlined=true; break;
					case 's': viewWidth=readShort(); viewHeight=readShort(); break;
					case 't': data=readString(); break;
					case 'z': chatTextSize=readSmallInt(); break;
					}
				}
				GraphicsUtil chat=new GraphicsUtil(context, GraphicsUtil.initialCapacity(content),
					GraphicsUtil.maxCapacity(content), true, true, false, null, this, this);
				chat.componentId=id;
				chat.setOwnerFrame(this);
				if(chatTextSize>0) chat.textSize=chatTextSize;
				if(outlined) chat.enableOutline();
				listenKeys(chat.view);
				if(bgImage!=null) chat.setBackgroundImage(context.getImage(bgImage), bgImageMode);
				if(chatBg!=null) {
					chat.setBackground(chatBg);
					chat.scroller.setBackground(chatBg);
				}
				if(chatFg!=null) chat.setTextColor(chatFg);
				if(viewWidth>0) chat.setViewSize(viewWidth, viewHeight);
				// Interactive windows always show the content as plain text, overriding the 'n'
				// option's default.
				if(interactive) parseMarkup=false;
				if(content.length()>0) chat.appendText(content, parseMarkup, false);
				c=chat;
				addComponent(c, data);
				break;
			// Text area: text, then rows and columns as small ints. The scrollbar mode defaults to
			// none.
			case 't':
				data="";
				boolean editable=false;
				int wrap=TextArea.SCROLLBARS_NONE;
				String text=context.unescapeBackticks(readString());
				int rows=readSmallInt();
				int cols=readSmallInt();
				Color areaBackground=Color.white;
				Color areaForeground=null;
				fontSize=12;
				String charlimit=null;
				int charlimitAmount=-1;
				id=nextId(type);
				while(true) {
					if(readTerminator()) break;
					switch(readChar()) {
					case 'w': wrap=TextArea.SCROLLBARS_HORIZONTAL_ONLY; break;
					case 's': wrap=TextArea.SCROLLBARS_VERTICAL_ONLY; break;
					case 'b': wrap=TextArea.SCROLLBARS_BOTH; break;
					case 'g': fontSize=readSmallInt(); break;
					case 'f': areaForeground=readColor(); break;
					case 'h': areaBackground=readColor(); break;
					case 'e': editable=true; break;
					case 'c': charlimit=readString(); charlimitAmount=readShort(); break;
					}
				}
				c=new TextArea(text, rows, cols, wrap);
				// The character limit watcher is attached only when the limit string is non-empty
				// and the amount is positive.
				if(charlimit!=null && !StringUtils.isEmpty(charlimit) && charlimitAmount > 0) {
					c.addKeyListener(new CharLimitWatcher(context, (TextArea)c, this, charlimit, charlimitAmount));
				}
				c.addKeyListener(this);
				c.setFont(new Font(StringTable.get(17964), 0, fontSize));
				if(areaBackground!=null) c.setBackground(areaBackground);
				if(areaForeground!=null) c.setForeground(areaForeground);
				((TextArea)c).setEditable(editable);
				// Only editable areas get the extra attribute entry that text fields and choices
				// carry.
				if(editable) data=data+StringTable.get(17944);
				addComponent(c, data);
				break;
			// An unknown type char becomes a placeholder Label showing its id; it gets no
			// attribute entry.
			default:
				id=nextId(type);
				c=new Label(StringTable.get(17981)+id+StringTable.get(1643));
				break;
		}
	    // A repeated explicit id replaces the earlier entry in componentsById, but both components
	    // stay in idsByComponent. Under a card layout the id doubles as the card name.
	    if(c!=null) {
	    	componentsById.put(id, c);
	    	idsByComponent.put(c, id);
			if(hasCards) panel.add(id, c);
			else if(borderLayout) panel.add(currentCard, c);
			else panel.add(c);
	    }
	}
	return panel;
    }

    /**
     * ActionEvents carry their own command. Other sources are looked up by identity, and an
     * unknown one yields the default string.
     */
    public String getComponentValue(Object source) {
	if(source instanceof ActionEvent) return ((ActionEvent)source).getActionCommand();
	for(int i=0; i<components.size(); i++) {
	    if(components.elementAt(i)==source) return getValueAt(i);
	}
	return StringTable.get(5313);
    }

    /**
     * Type checks run in sequence and each may overwrite val. An empty or missing value becomes
     * the default string, and showIds prefixes it with the component's id and a separator.
     */
    public String getValueAt(int componentIndex) {
	Object o=components.elementAt(componentIndex);
	String data=(String)componentData.elementAt(componentIndex);
	String val=null;

	if(o instanceof TextField) val=context.escapeBackticks(((TextField)o).getText());
	if(o instanceof Button || o instanceof ActionButton) {
		// When a hotkey attribute exists, the value is the hotkey stored after the attribute name,
		// not the caption.
		if(data.indexOf(StringTable.get(17891))!=-1) {
			val=
			    data.substring(data.indexOf(StringTable.get(17891))+3,
			    data.indexOf(227, data.indexOf(StringTable.get(17891))+3));
		} else {
			if(o instanceof ActionButton) val=((ActionButton)o).getText();
			else val=((Button)o).getLabel();
		}
	}
	if(o instanceof TextArea) val=context.escapeBackticks(((TextArea)o).getText());
	if(o instanceof Checkbox) val=((Checkbox)o).getState()?StringTable.get(11253):StringTable.get(8742);
	if(o instanceof Choice) val=((Choice)o).getSelectedItem();
	if(o instanceof GraphicsUtil) val=((GraphicsUtil)o).view.getText();
	if(o instanceof MenuButton) {
		if(data.indexOf(StringTable.get(17846))!=-1) {
			val=
			    data.substring(data.indexOf(StringTable.get(17846))+12,
			    data.indexOf(227, data.indexOf(StringTable.get(17846))+12));
		} else val=((MenuButton)o).label;
        }
	if(val==null || val.length()==0) val=StringTable.get(5313);
	if(showIds) {
		Object key=idsByComponent.get(o);
		if(key!=null) val=key.toString()+StringTable.get(17342)+val;
	}
	return val;
    }

    /**
     * Builds the outgoing message. Interactive windows start with an escape or normal marker. The
     * source's value follows. Without includeInput, the value of each visible component carrying
     * the collected attribute follows, in index order. Every field ends with separator. Example:
     * interactive, no Escape, button "OK" and two visible marked fields "a" and "b" give
     * marker,OK,a,b, each followed by separator.
     */
    public boolean sendEvent(Object source, boolean includeInput) {
	if(quickDismiss) {
	    // While quickDismiss is armed, nothing is sent in the first 2000 ms after opening, so a
	    // held Space or Enter cannot trigger a send straight away.
	    if((System.currentTimeMillis()-openedAt)<=2000) return false;
	}
	String cmd=interactive?((escapePressed?StringTable.get(17876):StringTable.get(17879))+separator):"";
	if(includeInput) {
	    cmd+=getComponentValue(source)+separator;
	} else {
	    if(source instanceof Button || source instanceof ActionButton || source instanceof ActionEvent) {
		cmd+=getComponentValue(source)+separator;
	    } else cmd+=StringTable.get(5313)+separator;
	    for(int i=0; i<components.size(); i++) {
		Component c=(Component)components.elementAt(i);
		if(c!=null) {
		    if(isShownRecursively(c)) {
			if(hasAttribute(i, StringTable.get(17882))) {
			    String val=getValueAt(i);
			    cmd+=val+separator;
			}
		    }
		}
	    }
	}
	return sendMessage(cmd);
    }

    /**
     * Prefixes the group name and id set by the 's' window option. Without a context, nothing is
     * sent and the result is false.
     */
    private final boolean sendMessage(String msg) {
	if(context!=null) return context.sendCommand(groupName+separator+groupId+separator+msg, false, windowFlags);
	else return false;
    }

    /**
     * Walks up the parents; any invisible ancestor, such as a hidden card, excludes the component.
     */
    private final boolean isShownRecursively(Component c) {
	if(c.isVisible()) {
	    Container parent=c.getParent();
	    if(parent==null) return true;
	    else return isShownRecursively(parent);
	} else return false;
    }
		
    /**
     * Bridges the listener model to the older action method, with the source as target and the
     * action command as arg.
     */
    public void actionPerformed(ActionEvent e) {
	action(new Event(e.getSource(), 0, e.getActionCommand()), null);
    }

    /**
     * Fires the property change first. The submit button copies the preview output into the
     * current room's input. A form component runs its actions, then steps driven by its attribute
     * string: open a link, focus a text area, send, close.
     */
    public boolean action(Event e, Object arg) {
		ClientApplet.changeSupport.firePropertyChange(StringTable.get(7391), null, e);
		if(e.target==submitButton) {
	    	if(context!=null) {
				ChatWindow room=context.getCurrentRoom();
				if(room!=null) {
		    		room.insertIntoInput(outputArea.getText(), false, false, true);
		    		room.requestFocus();
				}
	   		}
		} else if(this.components.contains(e.target)) {
			runActionsFor(e.target);
			String data=(String)componentData.elementAt(components.indexOf(e.target));
			if(data!=null) {
				if(data.indexOf(StringTable.get(17801))!=-1) {
			    	ClientApplet.appendLog(StringTable.get(17810));
			    	try {
						// The link text runs from a fixed offset after the attribute name up to
						// the next 227. Links with the table prefix go to handleLink; others open
						// as documents labelled with the button caption.
						int index=data.indexOf(StringTable.get(17801))+8;
						String url=data.substring(index, data.indexOf(227, index));
			                    if(url.startsWith(StringTable.get(2453))) context.handleLink(null, url);
			                    else if(url.length()>0) {
						String label=StringTable.get(453);
						if(e.target instanceof Button) label=((Button)e.target).getLabel();
						else if(e.target instanceof ActionButton) label=((ActionButton)e.target).getText();
						context.showDocument(StringTable.get(5329)+url, StringTable.get(17827), label);
			                    }
			    	} catch(Exception e1) {}
				}
				if(data.indexOf(StringTable.get(17835))!=-1) {
					try {
						int index=data.indexOf(StringTable.get(17835))+10;
						// The value is an index into components, not an id. A non-numeric value or
						// bad index is swallowed by the catch.
						int componentIndex=Integer.parseInt(data.substring(index, data.indexOf(227, index)));
						if(components.elementAt(componentIndex) instanceof TextArea) {
							TextArea area=(TextArea)components.elementAt(componentIndex);
							area.selectAll();
							area.requestFocus();
						}
			    	} catch(Exception e2) {}
				}
				// sent stays true when neither send attribute is present, so a close attribute
				// alone always goes on to dismissIfDue.
				boolean sent=true;
				if(data.indexOf(StringTable.get(17846))!=-1) {
					sent&=sendEvent(e.target, true);
				} else if(data.indexOf(StringTable.get(17859))!=-1) {
					sent&=sendEvent(e.target, false);
				}
				if(data.indexOf(StringTable.get(17867))!=-1) {
					// Dismisses if the send succeeded or closeOnAction is set; dismissIfDue may
					// still refuse during the grace period.
					if(sent || closeOnAction) dismissIfDue();
				}
			}
			return true;
      	}
		return false;
    }

    /**
     * Takes the spare window under the lock and clears it, so no two calls get the same spare.
     * Reset and build happen outside the lock.
     */
    public static FormWindow openWindow(String command, ClientApplet context) {
		FormWindow cw;
		synchronized(windowLock) {
	    	cw=(spareWindow==null)?(new FormWindow()):spareWindow;
	    	cw.reused=(spareWindow!=null);
		    spareWindow=null;
		}
        resetWindow(cw);
		cw.initialize(command, context);
        return cw;
    }

    /**
     * Returns a reused window to the state of a fresh one. The window listener is removed because
     * the 'a' option adds it again, which would otherwise register it twice.
     */
    private static void resetWindow(FormWindow cw) {
        if(cw.isResizable()) cw.setResizable(false);
		Component[] comps=cw.getComponents();
        cw.removeAll();
		// Text views are released before being dropped; the recursion reaches nested containers.
		disposeComponents(comps);
        cw.cards=null;
        cw.components=new Vector(10, 10);
        cw.componentData=new Vector(10, 10);
	    cw.componentsById=new Hashtable();
	    cw.idsByComponent=new Hashtable();
	    cw.actionsByComponent=new Hashtable();
	    cw.showIds=false;
	    cw.idCounters=new byte[256];
	    cw.radioGroups=new Hashtable();
	    cw.escapePressed=false;
		cw.resizeNudge=false;
	    cw.interactive=false; cw.closeScript=null; cw.groupName=null; cw.groupId=null; cw.closeOnAction=true;
	    cw.sizeFixed=false; cw.focusId=null; cw.firstPaint=true; cw.quickDismiss=false; cw.removeWindowListener(cw);
    }

	private static void disposeComponents(Component[] comps) {
		for(Component c : comps) {
				if(c instanceof GraphicsUtil.TextView) ((GraphicsUtil.TextView)c).release();
				if(c instanceof Container) disposeComponents(((Container)c).getComponents());
		}
    }
	private boolean resizeNudge=false;

    /**
     * Command-built windows are created only through openWindow.
     */
    private FormWindow() { super(""); }
	
	private String focusId=null;
	private boolean firstPaint=true;

    /**
     * Reads the title before the first 245, then the window options up to the terminator, then
     * builds the form into card 0. Afterwards it packs unless a size was given, runs the initial
     * actions, registers the window and calls the named handler. The caller must have reset the
     * window first, since the id maps and vectors are used here.
     */
    public void initialize(String command, ClientApplet context) {
		String title=command.substring(0, command.indexOf(245));
		setTitle(title);

		windowFlags=0;
		layoutSpec=command;
		layoutPos=command.indexOf(245)+1;
		this.context=context;
		if(!reused) positionWindow(this, context);
		String handlerName=null;
		String handlerArg=null;
		while(true) {
	    	if(readTerminator()) break;
	    	switch(readChar()) {
			case 'a':
			     	addWindowListener(this);
				interactive=true;
				break;
			case 'f':
			     	setForeground(readColor());
				break;
			case 'h':
			     	setBackground(readColor());
			     	break;
			case 'w':
		     		setSize(readShort(), readShort());
		     		sizeFixed=true;
		     		break;
			case 'd':
			     	closeScript=readString();
			     	break;
			case 's':
			     	groupName=readString();
					groupId=readString();
					break;
			case 'i':
			     	handlerName=readString();
			     	handlerArg=readString();
			     	break;
			case 'c':
			     	closeOnAction=false;
				break;
			case 'm':
				windowFlags=readInt();
				break;
			case 'q':
				// Registers the window itself under this key; findRegisteredName, unregister and
				// handleSetCommand rely on that entry.
				String key=readString();
				componentsById.put(key, this);
				idsByComponent.put(this, key);
				break;
			case 'r':
				setResizable(true);
				break;
			case 'p':
				move(readShort(), readShort());
				break;
			case 'x':
				showIds=true;
		     		break;
			case 'o':
				focusId=readString();
				break;
	    	}
		}
		// Card 0 holds the form and card 1 a placeholder label; showCard switches between them
		// using the same table names.
		cards=new Panel[2];
		for(int i=0; i<cards.length; i++) {
			cards[i]=new Panel();
			cards[i].setLayout(new PaddedLayout());
		}
		setLayout(new NamedCardLayout());
		cards[0].add(buildPanel());
		add(StringTable.get(17638), cards[0]);
		MenuButton switcher=new MenuButton(this.context.getStringById(87), 17039360);
		switcher.setFont(GraphicsUtil.createFont(true, false, 30));
		cards[1].add(switcher);
		add(StringTable.get(17643), cards[1]);
		
		if(!sizeFixed) pack();
		// Components marked by a choice's 'A' option run their actions once the whole form exists,
		// so targets defined later in the spec are found.
		for(int i=0; i<components.size(); i++) {
	    	if(hasAttribute(i, StringTable.get(17790))) {
				runActionsFor(components.elementAt(i));
			}
		}
		Dimension size=getSize();
		// A window whose width plus height is under 50 pixels, for example 20 by 20, is made
		// resizable.
		if(size.width+size.height < 50) setResizable(true);
		// The contains check stops a reused or rebuilt window from appearing twice in the
		// registry.
		if(!openWindows.contains(this)) openWindows.addElement(this);
		if(handlerName!=null) {
			CommandHandler handler=CommandHandler.registry.lookup(handlerName);
			if(handler!=null) handler.handle(this, handlerArg);
		}
		// Set last, so the grace period counts from the end of building.
		openedAt=System.currentTimeMillis();
    }

    /**
     * Defaults to (100,70). An undecorated room gives (0,0). Otherwise the window goes 150 pixels
     * up and left of the room, clamped at zero: a room at (100,400) gives (0,250).
     */
    private static void positionWindow(Frame w, ClientApplet context) {
		int bx=100;
		int by=70;
		if(context!=null) {
			ChatWindow room=context.getCurrentRoom();
			if(room!=null) {
				if(room.isUndecorated()) {
					bx=0;
					by=0;
				} else {
					Point roomLocation=room.getLocation();
					bx=roomLocation.x-150;
					by=roomLocation.y-150;
					if(bx<0) bx=0;
					if(by<0) by=0;
				}
			}
		}
		w.move(bx, by);
    }

    /**
     * Used only by showNewWindow. componentData and the other maps stay null here, so the
     * command-driven paths are not meant for this window.
     */
    private FormWindow(ClientApplet context, String title) {
	super(title);
	this.context=context;
	cards=new Panel[] { new Panel(new PaddedLayout()) }; components=new Vector(); componentsById=new Hashtable();
	openWindows.addElement(this);
	openedAt=System.currentTimeMillis();
    }

    /**
     * Builds and shows the editor window, then starts the polling thread that runs run().
     */
    public static void showNewWindow(ClientApplet context) {
		FormWindow cw=new FormWindow(context, StringTable.get(17770));
		cw.buildDefaultUi();
		cw.pack();
	    	positionWindow(cw, context);
	    	context.validateComponent(cw, false);
	    	cw.show();
		Thread t=new Thread(cw, StringTable.get(17777));
		t.start();
    }

    /**
     * Input area on top, rich text preview in the middle, read-only output below, submit button in
     * the south. Spacer labels fill the north, west and east regions.
     */
    private final void buildDefaultUi() {
		Color bgcol=new Color(192, 192, 255);
		editor=new GraphicsUtil(context, 1000, 10000, true, true, false, null, this, this);
		editor.setBackground(bgcol);
		editor.textSize=16;
		editor.setTextColor(Color.black);
		editor.setViewSize(250, 200);
		editor.layoutAll();
		inputArea=new JTextArea("", 6, 50);
		inputArea.addKeyListener(this);
		outputArea=new JTextArea("", 2, 50);
		outputArea.setEditable(false);
	outputArea.addKeyListener(this);
		submitButton=new Button(context.getStringById(81));
		Panel southPanel=new Panel(new BorderLayout(5, 5));
		Panel eastPanel=new Panel(new FlowLayout());
		southPanel.setBackground(bgcol);
		this.setBackground(bgcol);
		this.setLayout(new BorderLayout(5, 5));
		JScrollPane inputScroller=new JScrollPane(inputArea);
		JScrollPane editorScroller=new JScrollPane(editor);
		inputScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		inputArea.setWrapStyleWord(true);
		inputArea.setLineWrap(true);
		southPanel.add(StringTable.get(7443), inputScroller);
		southPanel.add(StringTable.get(7449), editorScroller);
		southPanel.add(StringTable.get(7456), outputArea);
		eastPanel.add(submitButton);
		MenuButton toolLabel=new MenuButton("");
		toolLabel.setFont(GraphicsUtil.createFont(false, false, 1));
		this.add(StringTable.get(7443), toolLabel);
		this.add(StringTable.get(7995), new MenuButton(""));
		this.add(StringTable.get(8000), new MenuButton(""));
		cards[0].add(southPanel);
		this.add(StringTable.get(7449), cards[0]);
		this.add(StringTable.get(7456), eastPanel);
		inputArea.setText(context.getStringById(78));
		editor.appendText(context.getStringById(79));
		outputArea.setText(context.getStringById(80));
		inputArea.selectAll();
    }

    /**
     * Turns the window-closing event into an old-style WINDOW_DESTROY, so handleEvent sends
     * closeScript and disposes.
     */
    public void processEvent(AWTEvent e) {
	if(e.getSource()==this && e instanceof WindowEvent) {
	    if(e.getID()==WindowEvent.WINDOW_CLOSING) {
		handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
	    }
	    else super.processEvent(e);
	}
	else super.processEvent(e);
    }

    private boolean quickDismiss;

    /**
     * Pressing Space (32) or Enter (10) arms quickDismiss, which then blocks sending and
     * dismissing until 2000 ms after opening. Lost focus is passed to every rich text component.
     */
    public boolean handleEvent(Event ev) {
    	ClientApplet.changeSupport.firePropertyChange(StringTable.get(7391), null, ev);
	if(ev.id==Event.KEY_PRESS && (ev.key==32 || ev.key==10)) quickDismiss=true;
	else if(ev.id==Event.LOST_FOCUS) {
	    if(components!=null) {
		for(int i=0; i<components.size(); i++) {
		    if(components.elementAt(i) instanceof GraphicsUtil) {
			GraphicsUtil e=(GraphicsUtil)components.elementAt(i);
			e.onFocusLost();
		    }
		}
	    }
	} else if(ev.id==Event.WINDOW_DESTROY) {
	    if(this.closeScript!=null) sendMessage(closeScript);
		dispose();
	    return true;
	}
	return super.handleEvent(ev);
    }
		
    /**
     * Within the grace period after a Space or Enter press the call is ignored; otherwise the
     * window is disposed.
     */
    private final void dismissIfDue() {
	if(quickDismiss) {
	    if(System.currentTimeMillis()-openedAt<=2000) return;
	}
	dispose();
    }

    /**
     * After removing itself, the window checks whether any other window of the same context still
     * has a window registered under the same name. Only if none does, a close record with that
     * name is posted.
     */
    public void unregister() {
	openWindows.removeElement(this);
	String name=findRegisteredName();
	if(name!=null) {
	    boolean stillOpen=false;
		synchronized(openWindows) {
			for(int x=0; x<openWindows.size(); x++) {
				FormWindow other=(FormWindow)openWindows.elementAt(x);
				if(other!=null) {
					if(this.context==other.context) {
						Object c=other.findComponent(name);
						if(c instanceof FormWindow) {
							stillOpen=true;
							break;
						}
					}
				}
			}
		}
	    if(!stillOpen) {
		DataRecord closeCommand=context.session.createRecord(StringTable.get(17751))
		    .putString(StringTable.get(17483), name);
		context.postRecord(closeCommand);
	    }
	}
    }

    /**
     * Returns the key of the first entry whose value is a window; with several 'q' keys, Hashtable
     * order decides which one.
     */
    public String findRegisteredName() {
	String name=null;
	if(componentsById!=null) {
		for(Iterator iter=componentsById.entrySet().iterator(); iter.hasNext();) {
			Map.Entry ent=(Map.Entry)iter.next();
			Object value=ent.getValue();
			if(value instanceof FormWindow) {
				name=(String)ent.getKey();
				break;
			}
		}
	}
	return name;
    }

    /**
     * stopped ends the polling thread. unregister runs before the maps are nulled because it reads
     * componentsById. With the maps null, later findComponent calls return null.
     */
    public void dispose() {
	stopped=true;
	unregister();
	try {
	    ClientApplet.removeFrame(this);
	    removeAll();
	    components=null;
	    componentData=null;
	    componentsById=null;
	    idsByComponent=null;
	    actionsByComponent=null;
		showIds=false;
	    radioGroups=null;
	} catch(Exception e) {
	    e.printStackTrace();
	}
	super.dispose();
    }
    						
    private final void copyAppearance(Component source, Component destination) {
	destination.setBackground(source.getBackground());
	destination.setForeground(source.getForeground());
	destination.setFont(source.getFont());
	destination.setCursor(source.getCursor());
    }

    /**
     * Only text fields, menu buttons and choices can be copied. A copied field starts empty, and a
     * copied choice gets the items but not the selection. Other types throw.
     */
    private final Component cloneComponent(Component c) {
	if(c instanceof TextField) {
	    TextField field=(TextField)c;
	    TextField copy=new TextField("", field.getColumns());
	    copy.setEditable(field.isEditable());
	    if(field.echoCharIsSet()) copy.setEchoChar(field.getEchoChar());
	    copyAppearance(field, copy);
	    return copy;
	}
	else if(c instanceof MenuButton) {
	    MenuButton labelButton=(MenuButton)c;
	    MenuButton copy=new MenuButton(labelButton.getText());
	    copy.toggleFlag(labelButton.getFlags());
	    copy.addMouseListener(this);
	    copyAppearance(labelButton, copy);
	    return copy;
	}
	else if(c instanceof Choice) {
	    Choice ch=(Choice)c;
	    Choice copy;
	    if(ch instanceof ItemChoice) copy=new ItemChoice();
	    else copy=new Choice();
	    for(int i=0; i<ch.countItems(); i++) copy.add(ch.getItem(i));
	    copy.addItemListener(this);
	    copyAppearance(ch, copy);
	    return copy;
	}
	else throw new RuntimeException(StringTable.get(17730)+c);
    }

    public Component lookupComponent(String key) {
	return (Component)findComponent(key);
    }

	/**
	 * When the key is missing and ends with the table suffix, the last six chars are dropped and
	 * base, base-1, base-2 and so on are probed. The last one that exists is returned. With "list"
	 * and "list-1" present but not "list-2", the result is "list-1".
	 */
	private final Object findComponent(String key) {
		if(componentsById==null) return null;
		Object target=componentsById.get(key);
		if(target==null && key.endsWith(StringTable.get(17723))) {
			Object suffixedMaybe=null;
			int counter=0;
			while(true) {
				String newKey=key.substring(0, key.length()-6);
				if(counter > 0) newKey=newKey+'-'+counter;
				suffixedMaybe=componentsById.get(newKey);
				if(suffixedMaybe==null) break;
				target=suffixedMaybe;
				counter++;
			}
		}
		return target;
	}

    /**
     * Format is "id:rest". An empty id sends rest to runCommand, no colon or an unknown id does
     * nothing.
     */
    public void applyIdCommand(String command) {
	int colon=command.indexOf(':');
	if(colon>=0) {
	    String id=command.substring(0, colon);
	    String subcommand=command.substring(colon+1);
	    if(id.length()==0) runCommand(subcommand);
	    else {
		Object target=findComponent(id);
		if(target!=null) applyCommand(target, subcommand);
	    }
	}
    }

    /**
     * Only one command name is recognised; its data is executed by the client with this window as
     * source.
     */
    private final void runCommand(String command) {
	int colon=command.indexOf(':');
	String data=null;
	if(colon>=0) {
	    data=command.substring(colon+1);
	    command=command.substring(0, colon);
	    if(StringTable.get(17719).equals(command)) {
		if(this.context!=null) {
			ClientApplet.executeCommand(this.context, null, this, null, data, false);
		}
            }
	}
    }

    /**
     * Without a colon the whole string is the key and data stays null.
     */
    public void applyCommand(Object target, String key) {
		int colon=key.indexOf(':');
		String data=null;
		if(colon>=0) {
			data=key.substring(colon+1);
			key=key.substring(0, colon);
		}
		applyProperty(target, key, data);
    }

    /**
     * Dispatch depends on the test order, and a generic Container is tried last. Any exception,
     * such as a bad number or a missing template, is swallowed, so malformed data changes nothing.
     */
    public void applyProperty(Object target, String key, String data) {

	try {

	    if(target instanceof Label) {
		Label lbl=(Label)target;

		lbl.setText(data);
	    }

	    else if(target instanceof TextField) {
		TextField tf=(TextField)target;

		if(key.equals(StringTable.get(17649))) tf.setText(data);
	    }

        else if(target instanceof TextArea) {
		TextArea ta=(TextArea)target;

		ta.setText(data);
	    }

	    else if(target instanceof GraphicsUtil) {
		if(key.equals(StringTable.get(17649))) {
	    		((GraphicsUtil)target).clear();
	    		((GraphicsUtil)target).appendText(data, true, false);
		} else if(key.equals(StringTable.get(17653))) {
			GraphicsUtil pc=(GraphicsUtil)target;
			pc.setAutoScroll(true);
			pc.appendText(data, true, false);
		}
	    }

	    else if(target instanceof Button) {
		Button b=(Button)target;

		b.setLabel(data);
	    }

	    else if(target instanceof ActionButton) {
		ActionButton k=(ActionButton)target;
		k.setText(data);
	    }

	    else if(target instanceof MenuButton) ((MenuButton)target).setText(data);

	    else if(target instanceof Choice) {
		Choice ch=(Choice)target;

		if(key.equals(StringTable.get(17649))) {
			// After refilling, the choice's own actions run so components that depend on it
			// update.
			StringTokenizer st=new StringTokenizer(data, StringTable.get(550));
			ch.removeAll();
			while(st.hasMoreTokens()) ch.add(st.nextToken());
			runActionsFor(ch);
		} else if(key.equals(StringTable.get(17660))) {
			// The first char selects the mode: with the table prefix, the rest is item text;
			// otherwise the rest is a numeric index.
			if(data.startsWith(StringTable.get(5319))) ch.select(data.substring(1));
			else ch.select(Integer.parseInt(data.substring(1)));
		} else if(key.equals(StringTable.get(17667))) {
			Object field=findComponent(data);
			if(field instanceof TextField) {
				((TextField)field).setText(ch.getSelectedItem());
			}
		}
	    }

		else if(target instanceof Container) {
			Container container=(Container)target;

			// Adds a child only when the container holds fewer children than the given index. The
			// template found by id is cloned, and the copy gets the template's attribute string
			// and the id plus a separator plus the old count. From 2 children with index 3, the
			// new id ends in 2.
			if(key.equals(StringTable.get(17674))) {
				StringTokenizer st=new StringTokenizer(data, StringTable.get(2170));
				int index=Integer.parseInt(st.nextToken());
				int count=container.countComponents();
				if(count<index) {
		    			String id=st.nextToken();
		    			String newId=id+StringTable.get(453)+count;

		    			Component template=(Component)findComponent(id);
		    			Component newChild=cloneComponent(template);

		    			String templateData=(String)componentData.elementAt(components.indexOf(template));
		    			container.add("", newChild);
		    			addComponent(newChild, templateData);
		    			componentsById.put(newId, newChild);
		    			idsByComponent.put(newChild, newId);
		    			if(!sizeFixed) pack();
						ClientApplet.invalidateLater(this);
				}
			} else if(key.equals(StringTable.get(17693))) {
				((CardLayout)container.getLayout()).show(container, data);
			} else if(key.equals(StringTable.get(17704))) {
				// The current card name is a '|'-joined list; the part at the given index is
				// replaced. Current "a|b|c" with data "1:x" shows "a|x|c".
				String[] parts=ClientApplet.splitString(data, ':');
				int cardIndex=Integer.parseInt(parts[0].trim());
				String text=parts[1].trim();
				NamedCardLayout cl=(NamedCardLayout)container.getLayout();
				String[] names=ClientApplet.splitString(cl.getCurrentName(), '|');
				names[cardIndex]=text;
				cl.show(container, ClientApplet.joinStrings(names, '|'));
			}
		}
        } catch(Exception e) {}
    }

    /**
     * dispose removes the window from openWindows through unregister, so x-- re-checks the slot
     * the next window moved into.
     */
    public static void closeByTitle(String title) {
        synchronized(openWindows) {
            for(int x=0; x<openWindows.size(); x++) {
                if(title.equals(((FormWindow)openWindows.elementAt(x)).getTitle())) {
                    ((FormWindow)openWindows.elementAt(x)).dispose();
                    x--;
                }
            }
        }
    }

    /**
     * Applies one id command to every open window whose title matches exactly.
     */
    public static void updateByTitle(String title, int rev, String command) {
		synchronized(openWindows) {
	    	for(int x=0; x<openWindows.size(); x++) {
			FormWindow cw=(FormWindow)openWindows.elementAt(x);
			if(title.equals(cw.getTitle())) cw.applyIdCommand(command);
	    	}
		}
    }

    /**
     * On the first paint only, focus goes to the component named by the 'o' option, or else to the
     * last rich text component, since the loop keeps overwriting. When a scroll pane is present
     * and the browser flag is set, a thread shrinks the window by 2 pixels and restores its size
     * after 500 ms.
     */
    public void paint(Graphics g) {
		if(firstPaint) {
			firstPaint=false;
			Component initialFocusComponent=null;
			if(focusId!=null) {
				initialFocusComponent=(Component)findComponent(focusId);
			}
			if(initialFocusComponent==null && components!=null) {
				for(int i=0; i<components.size(); i++) {
					if(components.elementAt(i) instanceof GraphicsUtil) {
						initialFocusComponent=(GraphicsUtil)components.elementAt(i);
					}
				}
			}
			if(initialFocusComponent!=null) initialFocusComponent.requestFocus();
			if(ClientApplet.browserMatch && resizeNudge) {
				Thread nudge=new Thread() { 
					public void run() {
						Dimension size=getSize();
						setSize(size.width-2, size.height-2);
						try { sleep(500); } catch (Exception e) {}
						setSize(size);
					};
				};
				nudge.start();
			}
		}
		super.paint(g);
    }
    
    /**
     * Tab in a text area moves focus instead of inserting a tab. Ctrl+A selects all in a text
     * field.
     */
    public void keyPressed(KeyEvent e) {
		handleEscapeKey(e);
		Component c=e.getComponent();
		if(c instanceof TextArea) {
	    	if(e.getKeyCode()==KeyEvent.VK_TAB) {
				c.nextFocus();
				e.consume();
			}
		} else if(e.getKeyCode()==KeyEvent.VK_A) {
	    	if(e.isControlDown()) {
				if(c instanceof TextField) {
		    		((TextField)c).selectAll();
		    		e.consume();
				}
	    	}
		} 
    }

    public void keyReleased(KeyEvent e) { handleEscapeKey(e); }
    public void keyTyped(KeyEvent e) {}

    /**
     * The script is split with the table delimiter. For buttons every token is an id command. For
     * checkboxes and choices the tokens form key/command pairs, and an odd count makes nextToken
     * throw. A checkbox runs the commands whose key matches its state text. A choice runs those
     * whose key is the selected item or the wildcard key.
     */
    private final void runActionsFor(Object component) {
		String actions=(String)actionsByComponent.get(component);
	
		if(actions!=null) {
	    	if(actions.length()>0) {
				StringTokenizer st=new StringTokenizer(actions, StringTable.get(552));
				if(component instanceof Button || component instanceof ActionButton) {
		    		while(st.hasMoreTokens()) {
						applyIdCommand(st.nextToken());
		    		}
				} else if(component instanceof Checkbox) {
		    		Checkbox cb=(Checkbox)component;
	
		    		while(st.hasMoreTokens()) {
						String key=st.nextToken();
						String value=st.nextToken();
		
						if(key.equals(cb.getState() ? StringTable.get(11253) : StringTable.get(8742))) {
			    			applyIdCommand(value);
						}
		    		}
				} else if(component instanceof Choice) {
		    		Choice ch=(Choice)component;
		    		String selectedItem=ch.getSelectedItem();
	
		    		while(st.hasMoreTokens()) {
						String key=st.nextToken();
						String value=st.nextToken();
	
						if(key.equals(selectedItem) || key.equals(StringTable.get(1510))) {
			    			applyIdCommand(value);
						}
		    		}
				}
	    	}
		}
    }

    public void notifyChanged(Object source) {
		runActionsFor(source);
    }

    public void itemStateChanged(ItemEvent e) { runActionsFor(e.getItemSelectable()); }

    public void mouseClicked(MouseEvent e) {}

    /**
     * Only single presses count; menu buttons rely on this because they have no action listener.
     */
    public void mousePressed(MouseEvent e) {
		if(e.getClickCount()==1) {
			action(new Event(e.getSource(), 0, null), e.getSource());
		}
    }

    /**
     * Interactive windows show the form while active and the placeholder card while inactive.
     */
    public void windowActivated(WindowEvent e) { if(interactive) showCard(true); }

    public void windowDeactivated(WindowEvent e) { if(this.interactive) showCard(false); }

    private final void showCard(boolean b) {
		if(b) ((CardLayout)getLayout()).show(this, StringTable.get(17638)); 
		else ((CardLayout)getLayout()).show(this, StringTable.get(17643));
    }

    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    /**
     * Polls the input once a second until stopped. On a change it turns '#' into newlines in the
     * input, restoring the caret, and refreshes the preview. The output gets newlines back as '#',
     * with one table string removed and the ellipsis char replaced. Any exception, including an
     * interrupt, ends the loop.
     */
    public void run() {
		try {
			String text=inputArea.getText();
	    	while(true) {
				if(stopped) break;
				Thread.sleep(1000);
				String ntext=inputArea.getText();
				if(!ntext.equals(text)) {
		    		if(ntext.indexOf('#')>=0) {
						ntext=ntext.replace('#', '\n');
						int p=inputArea.getCaretPosition();
						inputArea.setText(ntext);
						inputArea.setCaretPosition(p);
		    		}
		    		updatePreview(context.escapeBackticks(ntext));
					text=ntext;
					String outText=ntext.replace('\n', '#');
					outText=GraphicsUtil.replaceText(outText, StringTable.get(17636), "");
					outText=GraphicsUtil.replaceText(outText, "\u2026", StringTable.get(8624));
					outputArea.setText(outText);
				}
	    	}
		} catch(Exception e) {
	    		e.printStackTrace();
		}
    }

    /**
     * Keeps the scroll position across the full rebuild of the preview.
     */
    private final void updatePreview(String text) {
		int caret=editor.view.getScrollPosition();
		editor.clear();
		editor.appendText(text, true, false);
		editor.view.setScrollPosition(caret);
    }

    /**
     * The next openWindow call reuses this instance instead of constructing a new one.
     */
    public static void setSpareWindow(FormWindow cw) { FormWindow.spareWindow=cw; }

    /**
     * Inserts at position 0 of the first visible card only.
     */
    public void addComponents(Component[] cs) {
	for(int i=0; i<cards.length; i++) {
	    if(cards[i].isVisible()) {
		ViewManager.addAllAt(cards[i], cs, 0);
		break;
	    }
	}
    }

    public void removeComponents(Component[] cs) {
	for(int i=0; i<cards.length; i++) ViewManager.removeAll(cards[i], cs);
    }

    /**
     * Falls back to the whole window size when no card is visible.
     */
    public Dimension getContentSize() {
	for(int i=0; i<cards.length; i++) {
	    if(cards[i].isVisible()) {
		return cards[i].getSize();
	    }
	}
	return getSize();
    }

    public Container getContainer() {
	for(int i=0; i<cards.length; i++) {
	    if(cards[i].isVisible()) return cards[i];
	}
	return this;
    }

    public AuxPanel getRoom() { return null; }

    /**
     * Each command names a target and text; the target in every open window is refilled while its
     * scroll position is kept. A target that is not a rich text view throws a ClassCastException,
     * which the catch reports. Matching no window of this context also reports an error.
     */
    public static void handleUpdateCommand(DataRecord ce, ClientApplet context) {
	try {
	    Vector commands=ce.getRecord(StringTable.get(17558)).getValues(StringTable.get(17569));
	    boolean shouldJump=ce.getBoolean(StringTable.get(17520));
	    boolean found=false;
	    for(int in=0; in<openWindows.size(); in++) {
		FormWindow cw=(FormWindow)openWindows.elementAt(in);
		if(cw!=null) {
		    for(int i=0; i<commands.size(); i++) {
			DataRecord command=(DataRecord)commands.elementAt(i);
			String target=command.getString(StringTable.get(17586));
			String data=command.getString(StringTable.get(1315));
			GraphicsUtil e=(GraphicsUtil)cw.findComponent(target);
			if(e!=null) {
			    if(e.getContext()==context) {
				found=true;
				e.beginUpdate();
				int caret=e.view.getScrollPosition();
				e.clear();
				e.appendText(data, true, false);
				e.view.setScrollPosition(caret);
				e.endUpdate();
				if(shouldJump) ClientApplet.bringFrameToFront(cw);
			    }
			}
		    }
		}
	    }
	    if(!found) context.reportError(StringTable.get(17597), null, null);
	} catch(Exception e1) {
	    context.reportError(StringTable.get(17629), e1, "");
	}
    }

    /**
     * Rebuilds in place every open window of this context registered under the name. If none
     * exists, a record with the name is posted back.
     */
    public static void handleSetCommand(DataRecord ce, ClientApplet context) {
		boolean shouldJump=ce.getBoolean(StringTable.get(17520));
		String name=ce.getString(StringTable.get(17483));
		String data=ce.getString(StringTable.get(17526));
		// StringTokenizer drops the delimiters, so all field separator chars are removed before
		// the spec is parsed.
		StringTokenizer st=new StringTokenizer(data, ClientApplet.fieldSeparator);
		String data2="";
		while(st.hasMoreTokens()) data2+=st.nextToken();
		boolean foundAny=false;
	    synchronized(openWindows) {
			for(int x=0; x<openWindows.size(); x++) {
				FormWindow window=(FormWindow)openWindows.elementAt(x);
				if(window!=null) {
					Object target=window.findComponent(name);
					if(target instanceof FormWindow) {
			    		FormWindow form=(FormWindow)target;
			    		if(form.context==context) {
							form.reused=true;
							resetWindow(form);
							form.initialize(data, context);
							if(shouldJump) ClientApplet.bringFrameToFront(window);
							ClientApplet.invalidateLater(form);
							foundAny=true;
			    		}
					}
				}
			}
	    }
		if(!foundAny) {
			DataRecord report=context.session.createRecord(StringTable.get(17536))
		    	.putString(StringTable.get(17483), name);
			context.postRecord(report);
		}
    }

    /**
     * Windows with null maps are already disposed and are pruned. The first window with a key
     * carrying the prefix whose view belongs to this context becomes the spare, a room command is
     * submitted, and the method returns.
     */
    public static void closeWindowsOf(ChatWindow room, ClientApplet context) {
	String prefix=StringTable.get(17509);
	for(int k=0; k<openWindows.size(); k++) {
	    FormWindow cw=(FormWindow)openWindows.elementAt(k);
	    if(cw!=null) {
		Hashtable idTable=cw.componentsById;
		if(idTable==null) {
		    openWindows.removeElementAt(k);
		    k--;
		    continue;
		}
		for(Enumeration keys=idTable.keys(); keys.hasMoreElements();) {
		    String key=(String)keys.nextElement();
		    if(key.startsWith(prefix)) {
				GraphicsUtil e=(GraphicsUtil)idTable.get(key);
				if(e.getContext()==context) {
					FormWindow.setSpareWindow(cw);
					room.submitCommand(StringTable.get(17515), false, true);
					return;
				}
		    }
		}
	    }
	}
    }

    /**
     * Selects the index in the first rich text view of this context with that exact key, then
     * stops.
     */
    public static void handleSetIndex(DataRecord ce, ClientApplet context) {
		String key=ce.getString(StringTable.get(17496));
		int index=ce.getInt(StringTable.get(11985));
		synchronized(openWindows) {
			for(int k=0; k<openWindows.size(); k++) {
				FormWindow cw=(FormWindow)openWindows.elementAt(k);
				if(cw!=null) {
			    	Hashtable idTable=cw.componentsById;
			    	for(Enumeration keys=idTable.keys(); keys.hasMoreElements();) {
						String id=(String)keys.nextElement();
						if(id.equals(key)) {
							Object test=idTable.get(id);
							if(test instanceof GraphicsUtil) {
					    		if(((GraphicsUtil)idTable.get(id)).getContext()==context) {
									((GraphicsUtil)idTable.get(id)).view.selectIndex(new Integer(index), false);
									return;
				    	    	}
							}
						}
				    }
				}
			}
		}
    }

    /**
     * Collects the distinct registered names of this context's windows and posts them only if
     * there is at least one.
     */
    public static void sendOpenWindowNames(ClientApplet context) {
		boolean shouldSend=false;
		DataRecord response=context.session.createRecord(StringTable.get(17453));
		synchronized(openWindows) {
			Set regs=new HashSet();
			for(int k=0; k<openWindows.size(); k++) {
				FormWindow cw=(FormWindow)openWindows.elementAt(k);
				if(cw!=null) {
					if(cw.context==context) {
						String name=cw.findRegisteredName();
						if(name!=null && regs.add(name)) {
							response.addValue(StringTable.get(17483), name);
							shouldSend=true;
						}
					}
				}
			}
		}
		if(shouldSend) context.postRecord(response);
    }
}
