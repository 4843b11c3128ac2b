package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * Scrolls a scroll bar with the mouse wheel turned over a canvas.
 */
public class WheelScrollListener implements MouseWheelListener {

	private final JScrollBar scrollBar;

	private final DocumentCanvas canvas;

	public WheelScrollListener(JScrollBar scrollBar, DocumentCanvas canvas) {
		this.scrollBar = scrollBar;
		this.canvas = canvas;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!scrollBar.isEnabled() || !canvas.isEnabled()) {
			return;
		}
		scrollBar.setValue(scrollBar.getValue() + e.getUnitsToScroll()
				* Math.max(1, scrollBar.getUnitIncrement()));
	}
}
