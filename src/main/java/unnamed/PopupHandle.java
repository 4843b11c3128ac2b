package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A drop-down list that is shown on a {@link LayoutTarget}: the components it
 * added there, removed again by {@link #close()} or by a click anywhere else on
 * the target's container (it listens there). Closing tells its listener with an
 * ActionEvent whose source is this handle.
 */
public class PopupHandle implements MouseListener {
	private final Component[] components;
	private final LayoutTarget node;
	private ActionListener listener;
	private boolean closed;

	public PopupHandle(Component[] components, LayoutTarget node) {
		this.components = components;
		this.node = node;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public LayoutTarget getNode() {
		return node;
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		node.removeComponents(components);
		node.getContainer().repaint();
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close"));
		}
	}

	public void mousePressed(MouseEvent e) {
		close();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
