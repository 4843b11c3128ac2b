package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Closes the transient components (popups, tooltips) shown above the content
 * of a chat window when the place they were shown for goes away: when the
 * window's main panel is moved, resized or hidden, when the window's view is
 * reset ({@link #clear()}), and when Escape is pressed in the window (seen in
 * the UI events that the windows pass on through ClientApplet.changeSupport).
 */
public class NavigatorHandler implements PropertyChangeListener, ComponentListener {

	private final ChatWindow window;

	public NavigatorHandler(ClientApplet app, ChatWindow window) {
		this.window = window;
	}

	/**
	 * Takes away every component above the content of the window.
	 */
	public void clear() {
		Container container = window.getContainer();
		int n = container.getComponentCount();
		if (n > 1) {
			Component[] above = new Component[n - 1];
			for (int i = 0; i < above.length; i++) {
				above[i] = container.getComponent(i);
			}
			ViewManager.removeAll(container, above);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		Object value = event.getNewValue();
		if (value instanceof Event) {
			Event e = (Event) value;
			if (e.id == Event.KEY_PRESS && e.key == Event.ESCAPE && e.target instanceof Component) {
				for (Component c = (Component) e.target; c != null; c = c.getParent()) {
					if (c == window) {
						clear();
						return;
					}
				}
			}
		}
	}

	public void componentResized(ComponentEvent e) {
		clear();
	}

	public void componentMoved(ComponentEvent e) {
		clear();
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
		clear();
	}
}
