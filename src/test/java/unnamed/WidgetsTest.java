package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class WidgetsTest {
	final List<Frame> frames = new ArrayList<Frame>();

	@After
	public void tearDown() throws Exception {
		EventQueue.invokeAndWait(() -> frames.forEach(Frame::dispose));
	}

	Frame show(Component c) {
		Frame f = new Frame();
		frames.add(f);
		f.add(c);
		f.setSize(300, 200);
		f.setVisible(true);
		return f;
	}

	static void mouse(Component c, int id) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	static void click(Component c) {
		mouse(c, MouseEvent.MOUSE_ENTERED);
		mouse(c, MouseEvent.MOUSE_PRESSED);
		mouse(c, MouseEvent.MOUSE_RELEASED);
	}

	@Test
	public void actionButtonClickReachesListenerWithItsCommand() throws Exception {
		List<String> got = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			ActionButton button = new ActionButton(null, "Send");
			button.addListener(e -> got.add(e.getActionCommand()));
			Panel p = new Panel(null);
			p.add(button);
			button.build();
			show(p);
			click(button);
			button.setEnabled(false);
			click(button);
		});
		assertEquals(java.util.Arrays.asList("Send"), got);
	}

	@Test
	public void floodGuardRefusesThirdSameLineOnly() {
		FloodGuard guard = new FloodGuard(new Start());
		assertTrue(guard.allow("hello", false, false));
		assertTrue(guard.allow("hello", false, false));
		assertFalse(guard.allow("  HELLO ", false, false));
		assertTrue(guard.allow("goodbye", false, false));
		assertTrue("forced lines pass", guard.allow("hello", true, false));
	}

	@Test
	public void menuButtonCentreFlagCentresItsLabel() throws Exception {
		BufferedImage image = new BufferedImage(300, 30, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			MenuButton label = new MenuButton("MMMM");
			label.toggleFlag(0x40000);
			label.setForeground(Color.black);
			label.setBounds(0, 0, 300, 30);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 300, 30);
			label.paint(g);
			g.dispose();
		});
		int left = 300, right = -1;
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 30; y++) {
				if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
					left = Math.min(left, x);
					right = x;
				}
			}
		}
		assertTrue("no text drawn", right > left);
		assertEquals(left, 299 - right, 4);
	}

	@Test
	public void paddedLayoutLaysOverlayOverContent() throws Exception {
		EventQueue.invokeAndWait(() -> {
			Panel content = new Panel(), holder = new Panel(new PaddedLayout(64, 5, 20));
			holder.add(content);
			show(holder);
			Component inside = new Panel(), offEdge = new Panel();
			inside.setBounds(40, 30, 50, 30);
			offEdge.setBounds(1000, 1000, 50, 30);
			ViewManager.addAllAt(holder, new Component[] { inside, offEdge }, 0);
			int w = holder.getWidth(), h = holder.getHeight();
			assertEquals(new java.awt.Rectangle(0, 0, w, h), content.getBounds());
			assertEquals(new java.awt.Rectangle(40, 30, 50, 30), inside.getBounds());
			assertEquals(new java.awt.Rectangle(w - 55, h - 50, 50, 30), offEdge.getBounds());
			assertSame(inside, holder.getComponentAt(45, 35));
		});
	}

	@Test
	public void destroyClosesBaseDialogs() throws Exception {
		BaseDialog dialog = new BaseDialog("dialog");
		frames.add(dialog);
		EventQueue.invokeAndWait(() -> {
			dialog.setSize(100, 100);
			dialog.setVisible(true);
		});
		Start applet = new Start();
		applet.destroy();
		assertFalse(dialog.isDisplayable());
	}
}
