package unnamed;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Room, private and vote windows and a module in a room, through the running applets and the stand-in server. */
public class ChatWindowsTest extends RoomFixture {

	/** The first component of that type (and button label) in the container. */
	static <T extends Component> T find(Container in, Class<T> type, String label) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (label == null || label.equals(((Button) c).getLabel()))) {
				return type.cast(c);
			}
			T inner = c instanceof Container ? find((Container) c, type, label) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** A private field of the object, for what the view lays out. */
	static Object field(Object of, String name) throws Exception {
		Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** Type the text into the window's input field and press Enter (the key, then the field's action, as AWT sends them). */
	static void type(Container window, String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			TextField field = find(window, TextField.class, null);
			field.setText(text);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, field.getText()));
		});
	}

	static void press(Container window, String label) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Button button = find(window, Button.class, label);
			button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
		});
	}

	static void click(Component button) {
		for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		}
	}

	/** Press Tab in the room's input field. */
	static String tab(ChatWindow room) throws Exception {
		String[] text = new String[1];
		EventQueue.invokeAndWait(() -> {
			TextField field = find(room, TextField.class, null);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
			text[0] = field.getText();
		});
		return text[0];
	}

	/** The records of that type the users sent, as "session|text" (lines) or "key=value ..." (vote counts). */
	Vector<String> sent(String type) {
		Vector<String> found = new Vector<String>();
		for (Object o : server.received.toArray()) {
			DataRecord record = (DataRecord) o;
			if (record.lookupTypeName().equals(type)) {
				String text = type.equals("line") ? record.getString("session") + "|" + record.getString("text") : "";
				for (Object entry : record.getValues("entry")) {
					text += ((DataRecord) entry).getString("key") + "=" + ((DataRecord) entry).getString("value") + " ";
				}
				found.addElement(text.trim());
			}
		}
		return found;
	}

	@Test
	public void aLineTypedInTheRoomReachesTheServerAndShowsInTheOtherRoomWindow() throws Exception {
		type(room(alice), "hello all");
		AppletHost.await(() -> AppletHost.shown(room(bob).getMainView()).contains("alice: hello all"));
		assertEquals("[lobby|hello all]", sent("line").toString());
		// the flood guard refuses a third same line typed fast, backticks and all
		for (int i = 0; i < 4; i++) {
			type(room(alice), "say `hi` now");
		}
		type(room(alice), "done");
		AppletHost.await(() -> sent("line").contains("lobby|done"));
		assertEquals(sent("line").toString(), 2, sent("line").indexOf("lobby|done") - 1);
	}

	@Test
	public void aMarkedUpTypedLineShowsStyledInTheOtherRoom() throws Exception {
		type(room(alice), "_bold_ °R°red§ plain");
		AppletHost.await(() -> AppletHost.shown(room(bob).getMainView()).contains("alice: bold red plain"));
	}

	@Test
	public void aClickedLinkPutsItsWholeCommandInTheInput() throws Exception {
		type(room(alice), "try °>this|/p bob:hi<° now");
		GraphicsUtil view = room(bob).getMainView();
		AppletHost.await(() -> {
			for (Object box : ((Vector<?>) field(view, "boxes")).toArray()) {
				if (field(field(box, "piece"), "link") != null) {
					int y = (Integer) field(box, "y") - (Integer) field(view, "scrollY") + 1;
					view.view.dispatchEvent(new MouseEvent(view.view, MouseEvent.MOUSE_PRESSED, 0, 0, (Integer) field(box, "x") + 1, y, 1, false));
					return true;
				}
			}
			return false;
		});
		assertEquals("/p bob:hi", find(room(bob), TextField.class, null).getText());
	}

	@Test
	public void aLineTypedWithUsersSelectedIsAddressedToThem() throws Exception {
		EventQueue.invokeAndWait(() -> {
			Channel users = room(alice).getPrimaryPanel();
			users.selectItem(0);
			users.selectItem(1);
		});
		type(room(alice), "psst");
		AppletHost.await(() -> sent("line").size() == 1);
		assertTrue(sent("line").toString(), sent("line").get(0).matches("lobby\\|/p (alice,bob|bob,alice):psst"));
	}

	@Test
	public void aPrivateWindowShowsTheRoutedLineAndSendsATypedOneThroughItsRoom() throws Exception {
		type(room(bob), "/p alice:psst");
		PrivateChatWindow[] window = new PrivateChatWindow[1];
		AppletHost.await(() -> {
			for (Object o : PrivateChatWindow.getInstances()) {
				if (((PrivateChatWindow) o).getRoom() == room(alice)) {
					window[0] = (PrivateChatWindow) o;
				}
			}
			return window[0] != null && window[0].isShowing() && AppletHost.shown(window[0].getOutput()).contains("bob psst");
		});
		type(window[0], "hi back");
		AppletHost.await(() -> sent("line").contains("lobby|/p bob:hi back"));
	}

	@Test
	public void theRoomsButtonsShowAndEachClickSendsItsCommand() throws Exception {
		ChatWindow room = room(alice);
		ActionButton[] buttons = { room.refreshButton, room.replyButton, room.closeButton, room.clearButton, room.helpButton };
		String[] commands = { "/who", "/reply", "/close", "/m", "/go lobby" };
		for (int i = 0; i < buttons.length; i++) {
			ActionButton button = buttons[i];
			String line = "lobby|" + commands[i];
			assertTrue(button.isShowing());
			// the room takes one click in 2 s: click until it is sent
			AppletHost.await(() -> {
				click(button);
				return sent("line").contains(line);
			});
		}
		EventQueue.invokeAndWait(() -> room.historyChoice.select("garden"));
		AppletHost.await(() -> {
			click(room.optionsButton);
			return alice.activeDialogs.get("garden") != null;
		});
	}

	@Test
	public void tabCyclesTheTargetsOfThePrivateLinesSentAndReceived() throws Exception {
		type(room(bob), "/p alice:psst");
		AppletHost.await(() -> PrivateChatWindow.findByName("bob") != null && PrivateChatWindow.findByName("alice") != null);
		EventQueue.invokeAndWait(() -> find(room(alice), TextField.class, null).setText("hi"));
		assertEquals("/p bob:hi", tab(room(alice)));
		assertEquals("hi", tab(room(alice)));
		assertEquals("/p alice:", tab(room(bob)));
	}

	@Test
	public void aPublicLineShowsInThePrivateWindowWithItsSenderAndAMentionIsAnswered() throws Exception {
		type(room(alice), "/away");
		type(room(bob), "/p alice:psst");
		AppletHost.await(() -> PrivateChatWindow.findByName("bob") != null);
		type(room(bob), "hi alice");
		AppletHost.await(() -> AppletHost.shown(PrivateChatWindow.findByName("bob").getOutput()).contains("bob hi alice")
				&& sent("line").contains("lobby|/p bob:Sorry, I am away right now."));
	}

	@Test
	public void theWordVoteKeepsItsBudgetsAndSendsTheCounts() throws Exception {
		type(room(alice), "/vote");
		WordPickerDialog[] vote = new WordPickerDialog[1];
		AppletHost.await(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof WordPickerDialog && frame.isShowing()) {
					vote[0] = (WordPickerDialog) frame;
				}
			}
			return vote[0] != null;
		});
		// 5 plus points, at most 3 on a word; 2 minus points, at most 1 on a word
		String[] clicks = { "apple", "++++", "cherry", "+++", "banana", "--", "grape", "-", "melon", "-" };
		for (int i = 0; i < clicks.length; i += 2) {
			String word = clicks[i];
			EventQueue.invokeAndWait(() -> find(vote[0], TextField.class, null).setText(word));
			for (char sign : clicks[i + 1].toCharArray()) {
				press(vote[0], String.valueOf(sign));
			}
		}
		press(vote[0], "Done");
		AppletHost.await(() -> sent("votecounts").size() == 1);
		assertEquals("[apple=3 banana=-1 cherry=2 grape=-1 melon=0]", sent("votecounts").toString());
		assertFalse(vote[0].isDisplayable());
	}

	/** The views of the modules shown by their texts, from the (embedded) windows that show them with their input line. */
	static Map<String, GraphicsUtil> modules() throws Exception {
		Map<String, GraphicsUtil> texts = new TreeMap<String, GraphicsUtil>();
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof ChatWindow && frame.isShowing() && ((ChatWindow) frame).getRootPanel() != null) {
				Component canvas = ((BorderLayout) ((ChatWindow) frame).getBodyPanel().getLayout()).getLayoutComponent("North");
				if (canvas.isShowing() && find((Container) frame, TextField.class, null).isShowing()) {
					texts.put(AppletHost.shown((GraphicsUtil) canvas), (GraphicsUtil) canvas);
				}
			}
		}
		return texts;
	}

	@Test
	public void viewShowsEachModuleInAWindowOfItsOwnAndLeavesTheRoomUsable() throws Exception {
		for (String line : new String[] { "/view news Hello", "/view news Again", "/view sports Score", "/view tinted bgcolor=255,0,0 width=400 height=150 Red", "/view quiet ignore=BOB Hush" }) {
			type(room(alice), line);
		}
		AppletHost.await(() -> room(alice).getModules().length == 4 && modules().keySet().equals(new TreeSet<String>(Arrays.asList("Again\n", "Score\n", "Red\n", "Hush\n"))));
		// the view record's entries reach the module: its size and colours
		GraphicsUtil tinted = modules().get("Red\n");
		assertEquals(new Dimension(400, 150), tinted.getPreferredSize());
		assertEquals(Color.red, tinted.getBackground());
		assertEquals(Color.red, tinted.scroller.getComponent().getBackground());
		assertTrue(room(alice).getPrimaryPanel().isShowing() && find(room(alice), TextField.class, null).isShowing());
		// a module's window shows the room's lines, but those of the names it ignores
		type(room(alice), "one");
		type(room(bob), "two");
		AppletHost.await(() -> AppletHost.shown(room(alice).getMainView()).contains("alice: one") && AppletHost.shown(room(alice).getMainView()).contains("bob: two"));
		String quiet = AppletHost.shown(((ChatWindow) SwingUtilities.getWindowAncestor(modules().get("Hush\n"))).getMainView());
		String news = AppletHost.shown(((ChatWindow) SwingUtilities.getWindowAncestor(modules().get("Again\n"))).getMainView());
		assertTrue(quiet, quiet.contains("alice: one") && !quiet.contains("bob: two"));
		assertTrue(news, news.contains("alice: one") && news.contains("bob: two"));
		// closing a module's window leaves alice in the room: no geometry goes before her next line
		EventQueue.invokeAndWait(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof ChatWindow && frame != room(alice) && ((ChatWindow) frame).getRootPanel() != null) {
					frame.dispose();
				}
			}
		});
		type(room(alice), "still here");
		AppletHost.await(() -> sent("line").contains("lobby|still here"));
		assertEquals(0, sent("geometry").size());
	}
}
