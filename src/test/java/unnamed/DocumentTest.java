package unnamed;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The document editor, opened by the stand-in server's /doc. */
public class DocumentTest extends RoomFixture {
	DocumentFrame frame;
	DocumentCanvas canvas;

	protected boolean withBob() {
		return false;
	}

	@Before
	public void setUp() throws Exception {
		alice.sendFrameCommand("lobby", "/doc");
		AppletHost.await(() -> (frame = find()) != null && frame.isShowing());
		canvas = (DocumentCanvas) frame.getContentPane().getComponent(0);
	}

	@After
	public void tearDown() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog || w instanceof DocumentFrame) {
					w.dispose();
				}
			}
		});
	}

	static DocumentFrame find() {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof DocumentFrame && f.isDisplayable()) {
				return (DocumentFrame) f;
			}
		}
		return null;
	}

	/** Press and release the mouse on an item, through the canvas. */
	void click(String item) throws Exception {
		EventQueue.invokeAndWait(() -> {
			float x = 0, y = 0; // through the groups it is in
			for (CanvasItem i = canvas.getItem(item); i != null; i = canvas.getItem(i.getGroup())) {
				x += i.x;
				y += i.y;
			}
			clickAt(canvas, Math.round(x), Math.round(y));
		});
	}

	static void clickAt(java.awt.Component c, int x, int y) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		}
	}

	void type(String item, String text) throws Exception {
		EventQueue.invokeAndWait(() -> ((TextBox) ((ScrollHost) canvas.getItem(item)).getContent()).setText(text));
	}

	String text(String item) {
		return ((TextBox) ((ScrollHost) canvas.getItem(item)).getContent()).getText();
	}

	boolean shown(String item) {
		return ((ScrollHost) canvas.getItem(item)).getContent().isShowing();
	}

	DataRecord lastSent(String type) {
		for (int i = server.received.size() - 1; i >= 0; i--) {
			DataRecord r = (DataRecord) server.received.get(i);
			if (r.isNamed(type)) {
				return r;
			}
		}
		return null;
	}

	void close() {
		EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}

	JOptionPane question() throws Exception {
		JOptionPane[] pane = new JOptionPane[1];
		AppletHost.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			return pane[0] != null;
		});
		return pane[0];
	}

	/** Click the tab of a section. */
	void tab(int index) throws Exception {
		EventQueue.invokeAndWait(() -> {
			CanvasItem nav = canvas.getItem("navigation");
			clickAt(canvas, Math.round(nav.x), Math.round(nav.y - nav.height / 2f + 27 * (index + 0.5f)));
		});
	}

	@Test
	public void opensWithItsSectionTabs() throws Exception {
		NavigationItem nav = (NavigationItem) canvas.getItem("navigation");
		assertEquals(Arrays.asList("profile", "notes", "rows"), Arrays.asList(nav.getTabIds()));
		AppletHost.await(() -> shown("name"));
		assertEquals("alice", text("name"));
		assertFalse(shown("about"));
	}

	@Test
	public void aTabClickSwitchesSections() throws Exception {
		AppletHost.await(() -> shown("name"));
		tab(1);
		AppletHost.await(() -> shown("about") && !shown("name"));
	}

	/** Whether the section's tab shows the unsaved mark. */
	boolean marked(String tab) throws Exception {
		java.lang.reflect.Method find = NavigationItem.class.getDeclaredMethod("find", String.class);
		find.setAccessible(true);
		Object found = find.invoke(canvas.getItem("navigation"), tab);
		java.lang.reflect.Field modified = found.getClass().getDeclaredField("modified");
		modified.setAccessible(true);
		return modified.getBoolean(found);
	}

	@Test
	public void saveSendsTheSectionAndTheReplyMarksItSaved() throws Exception {
		type("name", "Alice A.");
		tab(1);
		AppletHost.await(() -> marked("profile"));
		tab(0);
		click("save");
		AppletHost.await(() -> !marked("profile"));
		DataRecord save = lastSent("save");
		assertEquals("sec:profile", save.getString("id"));
		assertTrue(save.getValues("field").stream().anyMatch(f -> "name".equals(((DataRecord) f).getString("id"))
				&& "Alice A.".equals(((DataRecord) f).getString("value"))));
		close(); // nothing unsaved: no question
		AppletHost.await(() -> !frame.isDisplayable());
	}

	@Test
	public void aPasteWhileTheCanvasHasTheFocusGoesToTheFocusedTextItem() throws Exception {
		FormsTest.stubClipboard();
		FormsTest.clipboard = new java.awt.datatransfer.StringSelection("Alice A.");
		TextBox name = (TextBox) ((ScrollHost) canvas.getItem("name")).getContent();
		AppletHost.await(() -> shown("name"));
		FormsTest.focus(name);
		EventQueue.invokeAndWait(() -> {
			name.selectAll();
			clickAt(canvas, 2, 2); // beside the items
		});
		AppletHost.await(() -> canvas.isFocusOwner());
		FormsTest.key(canvas, java.awt.event.KeyEvent.KEY_PRESSED, java.awt.event.KeyEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_V);
		AppletHost.await(() -> text("name").equals("Alice A."));
	}

	@Test
	public void rowsAreAddedAndRemoved() throws Exception {
		tab(2);
		AppletHost.await(() -> shown("rowtext~1"));
		float addY = canvas.getItem("rowadd").y;
		click("rowadd");
		AppletHost.await(() -> canvas.getItem("rowremove~2") != null);
		assertEquals(29, canvas.getItem("rowadd").y - addY, 0.5);
		assertEquals(canvas.getItem("rowtext~2").y, canvas.getItem("rowcheck~2").y, 0.5);
		type("rowtext~1", "first");
		type("rowtext~2", "second");
		click("rowremove~1");
		AppletHost.await(() -> canvas.getItem("rowtext~2") == null);
		assertEquals("second", text("rowtext~1"));
		assertEquals(addY, canvas.getItem("rowadd").y, 0.5);
		click("rowremove~1"); // the last row is cleared, not removed
		AppletHost.await(() -> text("rowtext~1").isEmpty());
		assertNotNull(canvas.getItem("rowremove~1"));
	}

	@Test
	public void closingWithUnsavedChangesAsksYesNoCancel() throws Exception {
		type("name", "changed");
		close();
		JOptionPane pane = question();
		assertEquals(JOptionPane.YES_NO_CANCEL_OPTION, pane.getOptionType());
		EventQueue.invokeAndWait(() -> pane.setValue(JOptionPane.CANCEL_OPTION));
		AppletHost.await(() -> !pane.isShowing());
		assertTrue(frame.isDisplayable());
		close();
		JOptionPane again = question();
		EventQueue.invokeAndWait(() -> again.setValue(JOptionPane.YES_OPTION));
		AppletHost.await(() -> !frame.isDisplayable() && lastSent("save") != null);
	}

	@Test
	public void losingTheLinkLocksAndItsButtonRejoins() throws Exception {
		alice.disconnect();
		AppletHost.await(() -> canvas.getItem("reconnect") != null);
		click("reconnect");
		AppletHost.await(() -> canvas.getItem("reconnect") == null);
		assertNotNull(lastSent("login"));
	}

	@Test
	public void aMeterDrawsAsACanvasItem() throws Exception {
		BufferedImage image = new BufferedImage(665, 557, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			java.awt.Graphics g = image.createGraphics();
			canvas.paint(g);
			g.dispose();
		});
		// the meter's box, 300x22 at (240, 220), in its fill colour
		assertEquals(0x1e3c78, image.getRGB(245, 231) & 0xffffff);
		assertEquals(0x1e3c78, image.getRGB(535, 231) & 0xffffff);
	}

	@Test
	public void destroyClosesTheEditor() throws Exception {
		alice.destroy();
		AppletHost.await(() -> !frame.isDisplayable());
	}

	@Test
	public void theStartWindowStartsAndQuits() throws Exception {
		MainWindow.main(new String[] { "127.0.0.1", String.valueOf(server.getPort()), "carol" });
		javax.swing.JFrame[] start = new javax.swing.JFrame[1];
		AppletHost.await(() -> {
			for (Frame f : Frame.getFrames()) {
				if ("Chat".equals(f.getTitle()) && f.isShowing()) {
					start[0] = (javax.swing.JFrame) f;
				}
			}
			return start[0] != null;
		});
		DocumentCanvas c = (DocumentCanvas) start[0].getContentPane().getComponent(0);
		java.util.function.BiConsumer<String, Integer> press = (name, dy) -> {
			CanvasItem i = c.getItem(name);
			clickAt(c, Math.round(i.x * c.getWidth() / 1008f), Math.round((i.y + dy) * c.getHeight() / 691f));
		};
		EventQueue.invokeAndWait(() -> press.accept("start.gif", -12)); // above options, which overlaps it
		AppletHost.await(() -> lastSent("login") != null && "carol".equals(lastSent("login").getString("nick")));
		EventQueue.invokeAndWait(() -> press.accept("quit.gif", 0));
		AppletHost.await(() -> !start[0].isDisplayable());
	}
}
