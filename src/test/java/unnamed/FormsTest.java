package unnamed;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.jnlp.ClipboardService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** Server-defined forms, their handlers, the viewer, the composer and the clipboard, through the running applet. */
public class FormsTest extends RoomFixture {
	static final char SEP = '\u0001';

	protected boolean withBob() {
		return false;
	}

	@After
	public void tearDown() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Object form : FormWindow.openWindows.toArray()) {
				((FormWindow) form).dispose();
			}
		});
	}

	ChatWindow room() {
		return ChatWindowsTest.room(alice);
	}

	/** Types the command in the room and waits for the window with that title. */
	FormWindow open(String command, String title) throws Exception {
		ChatWindowsTest.type(room(), command);
		FormWindow[] found = new FormWindow[1];
		AppletHost.await(() -> (found[0] = form(title)) != null && found[0].isShowing());
		return found[0];
	}

	static FormWindow form(String title) {
		for (Object form : FormWindow.openWindows.toArray()) {
			if (((FormWindow) form).getTitle().equals(title)) {
				return (FormWindow) form;
			}
		}
		return null;
	}

	/** The values of that field of the records of that type the user sent. */
	Vector<String> sent(String type, String field) {
		Vector<String> found = new Vector<String>();
		for (Object o : server.received.toArray()) {
			DataRecord record = (DataRecord) o;
			if (record.lookupTypeName().equals(type)) {
				found.addElement(record.getString(field));
			}
		}
		return found;
	}

	static void focus(Component c) throws Exception {
		EventQueue.invokeAndWait(() -> c.requestFocus());
		AppletHost.await(() -> c.isFocusOwner());
	}

	/** A key event from the keyboard: it goes to the focus owner. */
	static void key(Component target, int id, int modifiers, int code) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new KeyEvent(target, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void click(Component button) throws Exception {
		EventQueue.invokeAndWait(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
	}

	@Test
	public void aLayoutSpecBuildsTheNamedControlsAndAClickSendsTheValues() throws Exception {
		FormWindow form = open("/form profile", "Profile");
		EventQueue.invokeAndWait(() -> {
			((TextField) form.lookupComponent("name")).setText("alice");
			((Choice) form.lookupComponent("colour")).select("green");
			((Checkbox) form.lookupComponent("news")).setState(true);
		});
		click(form.lookupComponent("send"));
		String reply = "profile" + SEP + "p1" + SEP + "Send" + SEP + "alice" + SEP + "green" + SEP + "true" + SEP;
		AppletHost.await(() -> sent("formreply", "text").contains(reply));
		assertTrue(form.isShowing());

		// a plain button's icon and an action button's text colour are read and left aside
		assertEquals(new Font("Arial", Font.PLAIN, 12), form.lookupComponent("send").getFont());
		EventQueue.invokeAndWait(() -> ChatWindowsTest.click((ActionButton) form.lookupComponent("cancel")));
		AppletHost.await(() -> !form.isShowing());
	}

	@Test
	public void theServersUpdateScriptSetIndexAndCloseReachTheOpenForm() throws Exception {
		FormWindow form = open("/form profile", "Profile");
		GraphicsUtil status = (GraphicsUtil) form.lookupComponent("status");
		ChatWindowsTest.type(room(), "/formupdate status Saved at 10:00.");
		AppletHost.await(() -> AppletHost.shown(status).equals("Saved at 10:00.\n"));
		ChatWindowsTest.type(room(), "/formscript Profile status:set:By script.");
		AppletHost.await(() -> AppletHost.shown(status).equals("By script.\n"));
		ChatWindowsTest.type(room(), "/formindex status 0");
		Field selected = GraphicsUtil.class.getDeclaredField("selectedLine");
		selected.setAccessible(true);
		AppletHost.await(() -> selected.getInt(status) == 0);
		ChatWindowsTest.type(room(), "/formset nosuch note");
		AppletHost.await(() -> sent("formunknown", "name").contains("nosuch"));
		ChatWindowsTest.type(room(), "/formset profile note");
		AppletHost.await(() -> form.getTitle().equals("Note") && form.lookupComponent("counter") != null);
		ChatWindowsTest.type(room(), "/formclose Note");
		AppletHost.await(() -> !form.isShowing() && sent("formclosed", "name").contains("memo"));
	}

	static String items(Choice choice) {
		String[] items = new String[choice.getItemCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = choice.getItem(i);
		}
		return choice.getSelectedItem() + " of " + Arrays.toString(items);
	}

	/** Picks the item as the user would. */
	static void choose(Choice choice, String item) throws Exception {
		EventQueue.invokeAndWait(() -> {
			choice.select(item);
			choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	@Test
	public void theQualityChoicesFillAndClamp() throws Exception {
		FormWindow form = open("/form bandwidth", "Stream quality");
		Choice group = (Choice) form.lookupComponent("group"), item = (Choice) form.lookupComponent("item");
		Choice min = (Choice) form.lookupComponent("minrate"), max = (Choice) form.lookupComponent("maxrate");
		assertEquals("Medium of [Low, Medium, High, Best]", items(group));
		assertEquals("Music of [Music, Speech, Talk show]", items(item));
		assertEquals("128 of [128, 96, 64]", items((Choice) form.lookupComponent("itemrate")));
		assertTrue(AppletHost.shown((GraphicsUtil) form.lookupComponent("preview")).contains("Format: Music"));
		assertEquals("512", ((MenuButton) form.lookupComponent("kbytes")).getText());
		choose(min, "128");
		choose(max, "32");
		assertEquals("64 64", min.getSelectedItem() + " " + max.getSelectedItem());
		choose(group, "Low");
		assertEquals("Audio only of [Audio only, Speech]", items(item));
		assertFalse(form.lookupComponent("bitrate").isEnabled());
		// a group with no items empties the item choice
		choose(group, "Best");
		assertEquals("null of []", items(item));
	}

	/** Clicks the panels of the view, as the user would. */
	static void pick(GraphicsUtil view, int... panels) throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (int panel : panels) {
				view.getPanel(panel).toggle();
			}
		});
	}

	/** The card shown and the badges after each pick (read at once: the view's next paint places its buttons anew). */
	static String picks(FormWindow form, int... panels) throws Exception {
		GraphicsUtil offers = (GraphicsUtil) form.lookupComponent("offers");
		NamedCardLayout cards = (NamedCardLayout) ((Container) form.lookupComponent("cards")).getLayout();
		StringBuilder seen = new StringBuilder(cards.getCurrentName());
		EventQueue.invokeAndWait(() -> {
			for (int panel : panels) {
				offers.getPanel(panel).toggle();
				seen.append(", ").append(cards.getCurrentName());
				for (int badge : new int[] { 102, 103, 112 }) {
					seen.append(' ').append(offers.getButton(badge).isVisible() ? offers.getButton(badge).getText() : "hidden");
				}
			}
		});
		return seen.toString();
	}

	@Test
	public void aPageCardAndItsBadgesSwitch() throws Exception {
		FormWindow form = open("/form pricing", "Pricing");
		assertEquals("card0-0, page hidden hidden hidden, card2-1 -50% -20% hidden, card1-1 -38% hidden hidden",
				picks(form, 2, 3, 1));
		ActionButton badge = ((GraphicsUtil) form.lookupComponent("offers")).getButton(102);
		AppletHost.await(() -> badge.getWidth() == badge.getPreferredSize().width && badge.getWidth() > 30);
		click(form.lookupComponent("buy"));
		AppletHost.await(() -> !form.isShowing() && sent("formreply", "text").contains(
				"pricing" + SEP + "1" + SEP + "Buy" + SEP + "choice1,choice11" + SEP));
		assertEquals("card0-0", picks(open("/form pricing", "Pricing")));
	}

	@Test
	public void theThirdOfSixPicksEnablesTheButton() throws Exception {
		FormWindow form = open("/form pickthree", "Pick three");
		GraphicsUtil choices = (GraphicsUtil) form.lookupComponent("choices");
		ActionButton done = choices.getButton(10);
		assertFalse(done.isEnabled());
		pick(choices, 1, 5);
		assertFalse(done.isEnabled());
		pick(choices, 6);
		assertTrue(done.isEnabled());
		pick(choices, 2);
		assertFalse(done.isEnabled());
		pick(choices, 2);
		for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			EventQueue.invokeAndWait(() -> done.dispatchEvent(new MouseEvent(done, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		}
		AppletHost.await(() -> sent("formreply", "text").contains("pickthree" + SEP + "1" + SEP + " " + SEP + "cheese,pepper,tuna" + SEP));
	}

	/** The state the counter shows: its text, and " red" when red; "" when hidden. */
	static String state(MenuButton counter) {
		return counter.isVisible() ? counter.getText() + (Color.RED.equals(counter.getForeground()) ? " red" : "") : "";
	}

	@Test
	public void theCounterTurnsRedPastItsLimit() throws Exception {
		FormWindow form = open("/form note", "Note");
		TextArea note = (TextArea) form.lookupComponent("note");
		MenuButton counter = (MenuButton) form.lookupComponent("counter");
		focus(note);
		String[] shown = { "", "15 characters left", "5 characters left red", "5 characters too many red" };
		int[] lengths = { 150, 185, 195, 205 };
		for (int i = 0; i < lengths.length; i++) {
			String text = new String(new char[lengths[i]]).replace('\0', 'x'), expected = shown[i];
			EventQueue.invokeAndWait(() -> note.setText(text));
			key(note, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_X);
			AppletHost.await(() -> state(counter).equals(expected));
		}
	}

	@Test
	public void theViewerShowsTheTextUntilOk() throws Exception {
		FormWindow viewer = open("/viewer", "Room rules");
		assertTrue(ChatWindowsTest.find(viewer, TextArea.class, null).getText().contains("2. No flooding"));
		click(ChatWindowsTest.find(viewer, Button.class, "OK"));
		AppletHost.await(() -> !viewer.isShowing());
	}

	/** A part of the composer. */
	static Object field(FormWindow composer, String name) {
		try {
			Field field = FormWindow.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(composer);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static JTextArea area(FormWindow composer, String name) {
		return (JTextArea) field(composer, name);
	}

	@Test
	public void theComposersSubmitPutsTheTextIntoTheRoomInput() throws Exception {
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		FormWindow composer = open("/compose", "Editor");
		// its preview thread, started after the window shows, takes the text it finds as unchanged
		AppletHost.await(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t)
				&& t.getName().equals("form preview") && t.getState() == Thread.State.TIMED_WAITING));
		EventQueue.invokeAndWait(() -> area(composer, "inputArea").setText("_Hi_\nthere"));
		AppletHost.await(() -> area(composer, "outputArea").getText().equals("_Hi_#there"));
		assertEquals("Hi\nthere\n", AppletHost.shown((GraphicsUtil) field(composer, "editor")));
		click(ChatWindowsTest.find(composer, Button.class, "Submit"));
		AppletHost.await(() -> ChatWindowsTest.find(room(), TextField.class, null).getText().equals("_Hi_#there"));
	}

	/** The JNLP host's clipboard (there is no JNLP host here). */
	static Transferable clipboard;

	static void press(JTextArea area, int key, String selected) throws Exception {
		EventQueue.invokeAndWait(() -> {
			int at = area.getText().indexOf(selected);
			area.select(at, at + selected.length());
		});
		key(area, KeyEvent.KEY_PRESSED, KeyEvent.CTRL_DOWN_MASK, key);
	}

	/** Makes {@link #clipboard} the JNLP host's clipboard. */
	static void stubClipboard() {
		ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
			public Object lookup(String name) {
				return new ClipboardService() {
					public Transferable getContents() { return clipboard; }
					public void setContents(Transferable contents) { clipboard = contents; }
				};
			}
			public String[] getServiceNames() { return new String[0]; }
		});
	}

	@Test
	public void copyCutAndPasteGoThroughTheJnlpClipboard() throws Exception {
		stubClipboard();
		FormWindow composer = open("/compose", "Editor");
		JTextArea input = area(composer, "inputArea");
		EventQueue.invokeAndWait(() -> input.setText("hello big world"));
		focus(input);
		press(input, KeyEvent.VK_C, "world");
		AppletHost.await(() -> clipboard != null && clipboard.getTransferData(DataFlavor.stringFlavor).equals("world"));
		press(input, KeyEvent.VK_X, "big ");
		AppletHost.await(() -> input.getText().equals("hello world") && clipboard.getTransferData(DataFlavor.stringFlavor).equals("big "));
		clipboard = new StringSelection("goodbye");
		press(input, KeyEvent.VK_V, "hello");
		AppletHost.await(() -> input.getText().equals("goodbye world"));

		// the preview is read-only: a cut there only copies, a paste changes nothing
		JTextArea preview = area(composer, "outputArea");
		EventQueue.invokeAndWait(() -> preview.setText("goodbye world"));
		focus(preview);
		press(preview, KeyEvent.VK_X, "world");
		AppletHost.await(() -> clipboard.getTransferData(DataFlavor.stringFlavor).equals("world"));
		press(preview, KeyEvent.VK_V, "goodbye");
		press(preview, KeyEvent.VK_C, "good");
		AppletHost.await(() -> clipboard.getTransferData(DataFlavor.stringFlavor).equals("good"));
		assertEquals("goodbye world", preview.getText());
	}
}
