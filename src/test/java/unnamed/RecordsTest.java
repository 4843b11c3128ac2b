package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import org.junit.Test;

/** Tabs, settings, coded texts, popups, the shortcut button, usage reports and the idle timer. */
public class RecordsTest extends RoomFixture {

	protected boolean withBob() {
		return false;
	}

	ChatWindow room() {
		return (ChatWindow) alice.activeDialogs.get("lobby");
	}

	/** The showing frame of that class and title (any title if null). */
	static <T extends Frame> T frame(Class<T> type, String title) {
		for (Frame frame : Frame.getFrames()) {
			if (type.isInstance(frame) && frame.isShowing() && (title == null || title.equals(frame.getTitle()))) {
				return type.cast(frame);
			}
		}
		return null;
	}

	/** The record of that type a user sent last, or null. */
	DataRecord sent(String type) {
		DataRecord last = null;
		for (Object o : server.received.toArray()) {
			last = ((DataRecord) o).isNamed(type) ? (DataRecord) o : last;
		}
		return last;
	}

	/** The entries a tab window shows, one a line. */
	static String entries(Frame tab) {
		return String.join("\n", ChatWindowsTest.find(tab, List.class, null).getItems());
	}

	@Test
	public void aPageOpensInATabLoadsTheChosenEntryThereAndIsUpdated() throws Exception {
		ChatWindowsTest.type(room(), "/page fruits");
		AppletHost.await(() -> frame(BaseDialog.class, "fruits") != null);
		Frame tab = frame(BaseDialog.class, "fruits");
		assertEquals("apple\nbanana\ncherry", entries(tab));
		EventQueue.invokeAndWait(() -> {
			List list = ChatWindowsTest.find(tab, List.class, null);
			list.select(2);
			list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "cherry"));
		});
		AppletHost.await(() -> "cherry".equals(tab.getTitle()) && entries(tab).equals("cherry, version 1\nback to fruits"));
		assertEquals("fruits", sent("loadpage").getString("from"));
		ChatWindowsTest.type(room(), "/page cherry");
		AppletHost.await(() -> entries(tab).equals("cherry, version 2\nback to fruits"));
		// a page opened by /page is updated in its tab too, not in a second window
		ChatWindowsTest.type(room(), "/page fruits");
		AppletHost.await(() -> "fruits".equals(tab.getTitle()) && entries(tab).equals("apple\nbanana\ncherry"));
	}

	@Test
	public void aRemovedPageReloadsItsOwnTab() throws Exception {
		ChatWindowsTest.type(room(), "/page fruits");
		AppletHost.await(() -> frame(BaseDialog.class, "fruits") != null);
		ChatWindowsTest.type(room(), "/page apple");
		AppletHost.await(() -> frame(BaseDialog.class, "apple") != null);
		ChatWindowsTest.type(room(), "/removepage fruits");
		AppletHost.await(() -> sent("loadpage") != null);
		assertEquals("fruits", sent("loadpage").getString("name"));
		assertEquals(0, sent("loadpage").getInt("tab"));
		assertEquals(0, sent("loadpage").getShort("mode"));
	}

	@Test
	public void anUnknownPageIsNotFound() throws Exception {
		ChatWindowsTest.type(room(), "/page nosuch");
		AppletHost.await(() -> frame(BaseDialog.class, "nosuch") != null);
		assertEquals("", entries(frame(BaseDialog.class, "nosuch")));
	}

	@Test
	public void aSettingFromTheServerIsApplied() throws Exception {
		ChatWindowsTest.type(room(), "/settings cachesize 40 status away");
		AppletHost.await(() -> ClientApplet.cacheCount == 40);
	}

	@Test
	public void codedTextsAreExpandedOnceTheirCodesArrive() throws Exception {
		ChatWindowsTest.type(room(), "/coded");
		AppletHost.await(() -> frame(WordPickerDialog.class, null) != null);
		Field hints = WordPickerDialog.class.getDeclaredField("descriptions");
		hints.setAccessible(true);
		String[] shown = (String[]) hints.get(frame(WordPickerDialog.class, null));
		assertArrayEquals(new String[] { "sweet and red", "sweet", "grows on trees" }, shown);
		int asked = 0; // each code once
		for (Object o : server.received.toArray()) {
			asked += ((DataRecord) o).getValues("textcode").size();
		}
		assertEquals(3, asked);
	}

	@Test
	public void aPopupIsShownAndItsButtonAnswered() throws Exception {
		ChatWindowsTest.type(room(), "/popup");
		AppletHost.await(() -> frame(PopupWindow.class, "news") != null);
		PopupWindow popup = frame(PopupWindow.class, "news");
		assertEquals("Fruit news", ChatWindowsTest.find(popup, java.awt.Label.class, null).getText());
		ChatWindowsTest.press(popup, "OK");
		AppletHost.await(() -> !popup.isDisplayable() && sent("popupaction") != null);
		assertEquals("news", sent("popupaction").getString("id"));
		assertEquals(0, sent("popupaction").getShort("choice"));
	}

	@Test
	public void theShortcutButtonIsEnabledByTheServerAndJoinsItsRoom() throws Exception {
		ActionButton[] button = new ActionButton[1];
		AppletHost.await(() -> {
			for (Component c : room().southPanel.getComponents()) {
				button[0] = c instanceof ActionButton ? (ActionButton) c : button[0];
			}
			return button[0].isEnabled() && button[0].getText().equals("Use shortcut");
		});
		// beside the list of users, which keeps its place
		assertTrue(button[0].getWidth() > 0 && !button[0].getBounds().intersects(room().getPrimaryPanel().getBounds()));
		EventQueue.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				button[0].dispatchEvent(new MouseEvent(button[0], id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		AppletHost.await(() -> alice.activeDialogs.get("shortcut") != null);
		ChatWindowsTest.type(room(), "/shortcut off");
		AppletHost.await(() -> !button[0].isEnabled() && button[0].getText().equals("Shortcut unavailable"));
	}

	@Test
	public void theServersShortCodeShowsANoticeInTheRoomAndItsTextUsesTheShortcut() throws Exception {
		int textWidth = room().getMainView().getWidth();
		ChatWindowsTest.type(room(), "/shortcode private hello");
		AppletHost.await(() -> {
			Component notice = ((java.awt.BorderLayout) room().southPanel.getLayout()).getLayoutComponent("North");
			// the notice wraps within the list's column: the room's text keeps its width
			return notice instanceof GraphicsUtil && AppletHost.shown((GraphicsUtil) notice).contains("opens the room shortcut as a private room")
					&& notice.getWidth() > 0 && room().getMainView().getWidth() == textWidth
					&& sent("shortcutuse") != null && "hello".equals(sent("shortcutuse").getString("shortcuttext"));
		});
	}

	/** The usage entry of that key the users sent last, or null. */
	String usage(String key) {
		String value = null;
		for (Object o : server.received.toArray()) {
			if (((DataRecord) o).isNamed("usage")) {
				for (Object entry : ((DataRecord) o).getRecord("entries").getValues("entry")) {
					value = key.equals(((DataRecord) entry).getString("key")) ? ((DataRecord) entry).getString("value") : value;
				}
			}
		}
		return value;
	}

	@Test
	public void usageEntriesReachTheServerInOneReportAndAnIdleUserIsReported() throws Exception {
		Field delay = UsageReporter.class.getDeclaredField("flushDelayMillis");
		delay.setAccessible(true);
		delay.set(null, 100L);
		Start carol = new Start();
		try {
			UsageReporter.record("load", "12");
			UsageReporter.record("images", "3");
			AppletHost.await(() -> sent("usage") != null);
			assertEquals(2, sent("usage").getRecord("entries").getValues("entry").size());
			assertNull(usage("idle"));
			// a user idle for the time the page gives (in seconds)
			AppletHost host = new AppletHost(server, "carol");
			host.params.put("idle", "1");
			carol.setStub(host);
			carol.init();
			carol.start();
			AppletHost.await(() -> "1".equals(usage("idle")));
		} finally {
			carol.stop();
			carol.destroy();
			delay.set(null, 20000L);
		}
	}
}
