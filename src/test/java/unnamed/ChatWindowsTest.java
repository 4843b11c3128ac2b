package unnamed;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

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
	}

	@Test
	public void aMarkedUpTypedLineShowsStyledInTheOtherRoom() throws Exception {
		type(room(alice), "_bold_ °R°red§ plain");
		AppletHost.await(() -> AppletHost.shown(room(bob).getMainView()).contains("alice: bold red plain"));
	}

	@Test
	public void aClickedLinkPutsItsWholeCommandInTheInput() throws Exception {
		type(room(alice), "°>the garden|/join garden<°");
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
		assertEquals("/join garden", find(room(bob), TextField.class, null).getText());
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
		ChatWindow2[] window = new ChatWindow2[1];
		AppletHost.await(() -> {
			for (Object o : ChatWindow2.getInstances()) {
				if (((ChatWindow2) o).getLayoutManager() == room(alice)) {
					window[0] = (ChatWindow2) o;
				}
			}
			return window[0] != null && window[0].isShowing() && AppletHost.shown(window[0].getOutput()).contains("bob psst");
		});
		type(window[0], "hi back");
		AppletHost.await(() -> sent("line").contains("lobby|/p bob:hi back"));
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

	@Test
	public void aModuleInARoomGetsTheRecordsAddressedToIt() throws Exception {
		ViewPanel module = new ViewPanel();
		EventQueue.invokeAndWait(() -> {
			ChatWindow window = room(alice);
			assertTrue(module.load("score", alice, window, null, new Hashtable()));
			window.registerWindow(module);
			window.deliverResult("score", alice.session.createRecord("view").putString("session", "other").putString("text", "elsewhere"));
			window.deliverResult("score", alice.session.createRecord("view").putString("session", "lobby").putString("text", "alice 3"));
		});
		AppletHost.await(() -> {
			GraphicsUtil canvas = (GraphicsUtil) ((BorderLayout) room(alice).getBodyPanel().getLayout()).getLayoutComponent("North");
			return room(alice).getModules().length == 1 && AppletHost.shown(canvas).equals("alice 3\n");
		});
	}
}
