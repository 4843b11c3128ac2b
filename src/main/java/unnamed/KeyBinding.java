package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * The keys of a section of a canvas: while one of the section's items has the
 * focus, the up and down arrows move the focus through the items in their
 * order, and Enter sends the command of the focused item.
 */
public class KeyBinding implements KeyListener {

	private final Vector items;

	private final DocumentCanvas canvas;

	private ActionListener listener;

	public KeyBinding(Vector items, DocumentCanvas canvas) {
		this.items = new Vector(items);
		this.canvas = canvas;
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts new items into the order after the anchor.
	 */
	public void insertItems(CanvasItem anchor, CanvasItem[] added) {
		int at = items.indexOf(anchor) + 1;
		if (at == 0) {
			at = items.size();
		}
		for (int i = 0; i < added.length; i++) {
			if (added[i] != null) {
				items.insertElementAt(added[i], at++);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		CanvasItem current = canvas.getFocusedItem();
		int index = items.indexOf(current);
		if (index < 0) {
			return;
		}
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			if (current.command != null && listener != null) {
				listener.actionPerformed(new ActionEvent(current,
						ActionEvent.ACTION_PERFORMED, current.command));
			}
			break;
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_UP:
			int step = (e.getKeyCode() == KeyEvent.VK_DOWN) ? 1 : -1;
			for (int i = index + step; i >= 0 && i < items.size(); i += step) {
				CanvasItem next = (CanvasItem) items.elementAt(i);
				if (next.isInteractive() || next instanceof ScrollHost) {
					canvas.showItem(next);
					break;
				}
			}
			break;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
