package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rich-text view in a Frame: what its markup shows, and what its links and elements send. */
public class GraphicsUtilTest implements ActionListener {
	final List<ActionEvent> sent = new CopyOnWriteArrayList<ActionEvent>();
	final List<PropertyChangeEvent> changed = new CopyOnWriteArrayList<PropertyChangeEvent>();
	final Font plain = GraphicsUtil.createFont(false, false, 14), bold = GraphicsUtil.createFont(true, false, 14);
	Frame frame;
	Panel box;
	GraphicsUtil view;

	public void actionPerformed(ActionEvent e) {
		sent.add(e);
	}

	/** The view in a Frame; the AWT panel that holds it is where drop-down lists go, as in the chat windows. */
	@Before
	public void setUp() throws Exception {
		EventQueue.invokeAndWait(() -> {
			frame = new Frame();
			box = new Panel(null);
			LayoutTarget target = new LayoutTarget() {
				public void addComponents(Component[] add) {
					for (Component c : add) {
						box.add(c, 0);
					}
				}

				public void removeComponents(Component[] remove) {
					for (Component c : remove) {
						box.remove(c);
					}
				}

				public Dimension getContentSize() {
					return box.getSize();
				}

				public Container getContainer() {
					return box;
				}

				public AuxPanel getRoom() {
					return null;
				}
			};
			view = new GraphicsUtil(new Start(), 10, 100, true, false, false, null, target, this);
			view.view.configure(view.getContext(), false, false, 14);
			view.changeSource.addPropertyChangeListener(changed::add);
			view.setBounds(0, 0, 380, 200);
			box.add(view);
			frame.add(box);
			frame.setBounds(300, 200, 400, 260);
			frame.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		EventQueue.invokeAndWait(() -> frame.dispose());
	}

	/** Where the view shows that text on the screen in that font and colour (top left of its ink), or null. */
	Point find(String text, Font font, Color color) throws Exception {
		Component c = view.view;
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
		FontMetrics fm = c.getFontMetrics(font);
		BufferedImage t = new BufferedImage(fm.stringWidth(text) + 4, fm.getHeight() + 4, BufferedImage.TYPE_INT_RGB);
		Graphics g = t.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, t.getWidth(), t.getHeight());
		g.setColor(color);
		g.setFont(font);
		g.drawString(text, 2, 2 + fm.getAscent());
		g.dispose();
		int ink = color.getRGB() & 0xffffff, x0 = t.getWidth(), y0 = t.getHeight(), x1 = -1, y1 = -1;
		for (int y = 0; y < t.getHeight(); y++) {
			for (int x = 0; x < t.getWidth(); x++) {
				if ((t.getRGB(x, y) & 0xffffff) == ink) {
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		for (int dy = -y0; dy + y1 < shot.getHeight(); dy++) {
			search: for (int dx = -x0; dx + x1 < shot.getWidth(); dx++) {
				for (int y = y0; y <= y1; y++) {
					for (int x = x0; x <= x1; x++) {
						if (((t.getRGB(x, y) & 0xffffff) == ink) != ((shot.getRGB(x + dx, y + dy) & 0xffffff) == ink)) {
							continue search;
						}
					}
				}
				return new Point(x0 + dx, y0 + dy);
			}
		}
		return null;
	}

	void show(String markup) throws Exception {
		EventQueue.invokeAndWait(() -> view.appendText(markup));
	}

	void mouse(Component c, Point p, int id) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, p.x + 2,
				p.y + 2, 1, false, MouseEvent.BUTTON1)));
	}

	void key(int id, int code, char c) throws Exception {
		EventQueue.invokeAndWait(() -> view.view.dispatchEvent(new KeyEvent(view.view, id, System.currentTimeMillis(), 0,
				code, c)));
	}

	/** Bold and colour runs show as marked up; a click on the link sends its command to the owner. */
	@Test
	public void styledRunsShowAndTheLinkSendsItsCommand() throws Exception {
		show("_Bold_ °R°red§ plain °>open it|/join lobby<°");
		Point[] link = new Point[1];
		AppletHost.await(() -> find("Bold", bold, Color.black) != null && find("red", plain, Color.red) != null
				&& find("plain", plain, Color.black) != null && (link[0] = find("open it", plain, Color.blue)) != null);
		assertNull(find("Bold", plain, Color.black));
		mouse(view.view, link[0], MouseEvent.MOUSE_PRESSED);
		assertEquals(1, sent.size());
		assertEquals("l/join lobby", sent.get(0).getActionCommand());
		assertSame(view, sent.get(0).getSource());
	}

	/** Each of two countdowns in a view counts down, then shows its text (a redraw that one asks for is not lost). */
	@Test
	public void countdownsCountDownThenShowTheirTexts() throws Exception {
		show("ready");
		AppletHost.await(() -> find("ready", plain, Color.black) != null);
		show("°>{countdown}time=1000|text=Over<° °>{countdown}time=1950|text=Done<°");
		AppletHost.await(() -> find("1s", plain, Color.black) != null);
		AppletHost.await(() -> find("0s", plain, Color.black) != null);
		AppletHost.await(() -> find("Over", plain, Color.black) != null);
		AppletHost.await(() -> find("Done", plain, Color.black) != null);
		assertNull(find("0s", plain, Color.black));
	}

	/** Scrolled away from the newest line, the view goes back to it when it is told to follow the newest line. */
	@Test
	public void autoScrollGoesBackToTheNewestLine() throws Exception {
		for (int i = 0; i < 30; i++) {
			show("line " + i);
		}
		AppletHost.await(() -> find("line 0", plain, Color.black) != null);
		EventQueue.invokeAndWait(() -> view.setAutoScroll(true));
		AppletHost.await(() -> find("line 29", plain, Color.black) != null);
	}

	/** A click opens the drop-down's list (all items in sight); a click on an item picks it and closes the list. */
	@Test
	public void dropDownOpensAndAClickPicksItsItem() throws Exception {
		show("°>{select}name=size|items=small;medium;large|selected=0<°");
		Point[] at = new Point[1];
		AppletHost.await(() -> (at[0] = find("small", plain, Color.black)) != null);
		mouse(view.view, at[0], MouseEvent.MOUSE_PRESSED);
		java.awt.List list = (java.awt.List) box.getComponent(0);
		// the list is a heavyweight peer: a paint it missed while being mapped is asked for again
		AppletHost.await(() -> {
			list.repaint();
			return (at[0] = find("large", plain, Color.black)) != null;
		});
		Point item = new Point(at[0].x + view.view.getLocationOnScreen().x - list.getLocationOnScreen().x,
				at[0].y + view.view.getLocationOnScreen().y - list.getLocationOnScreen().y);
		for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			mouse(list, item, id);
		}
		assertEquals(1, box.getComponentCount());
		assertEquals(1, changed.size());
		assertEquals("size", changed.get(0).getPropertyName());
		assertEquals(2, changed.get(0).getNewValue());
		assertEquals("large", view.view.getText());
		AppletHost.await(() -> find("large", plain, Color.black) != null);
	}

	/** A clicked input takes the typed keys and sends its text to the owner on Enter. */
	@Test
	public void textInputTakesKeysAndFiresOnEnter() throws Exception {
		show("°>{input}text=hi|width=120<°");
		Point[] at = new Point[1];
		AppletHost.await(() -> (at[0] = find("hi", plain, Color.black)) != null);
		mouse(view.view, at[0], MouseEvent.MOUSE_PRESSED);
		for (char c : " you".toCharArray()) {
			key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
		}
		AppletHost.await(() -> find("hi you", plain, Color.black) != null);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
		assertEquals(1, sent.size());
		assertEquals("lhi you", sent.get(0).getActionCommand());
		assertEquals("hi you", view.view.getText());
	}
}
