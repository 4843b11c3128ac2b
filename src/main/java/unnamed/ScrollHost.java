package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A canvas item that holds a component, such as a text field or a scroll
 * bar, laid over the canvas where the item is, and shown while the item is.
 * A text component's item grows with its text, telling its listeners of the
 * new "height", tells them when it gets the "focused", and marks itself while
 * changed since it was last saved.
 */
public class ScrollHost extends PropertyItem implements ExpandableItem,
		SaveableItem {

	private final DocumentCanvas host;

	private final Component view;

	private final int minHeight;

	private boolean modified = false;

	public ScrollHost(int z, DocumentCanvas host, String name, int width,
			int height, Component view) {
		super(z, name, width, height);
		this.host = host;
		this.view = view;
		this.minHeight = height;
		view.setVisible(false);
		view.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				ScrollHost.this.host.setFocused(ScrollHost.this);
				changes.firePropertyChange("focused", null, ScrollHost.this);
			}
		});
		if (view instanceof JTextComponent) {
			((JTextComponent) view).getDocument().addDocumentListener(
					new DocumentListener() {
						public void insertUpdate(DocumentEvent e) {
							textChanged();
						}

						public void removeUpdate(DocumentEvent e) {
							textChanged();
						}

						public void changedUpdate(DocumentEvent e) {
						}
					});
		}
	}

	private void textChanged() {
		modified = true;
		if (canvas != null) {
			canvas.changed();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				expand();
			}
		});
	}

	public Component getContent() {
		return view;
	}

	/**
	 * Grows or shrinks a text component's item to fit its text.
	 */
	public void expand() {
		if (!(view instanceof JTextComponent)) {
			return;
		}
		view.setSize(width, height);
		int fitted = Math.max(minHeight, view.getPreferredSize().height);
		if (fitted != height) {
			// the items below move first, then this one grows downwards
			int old = height;
			changes.firePropertyChange("height", new Integer(old), new Integer(
					fitted));
			height = fitted;
			y += (fitted - old) / 2f;
			if (canvas != null) {
				canvas.changed();
			}
		}
	}

	public void markClean() {
		modified = false;
		if (canvas != null) {
			canvas.changed();
		}
	}

	protected void focus() {
		view.requestFocus();
	}

	protected void setCanvas(DocumentCanvas canvas) {
		super.setCanvas(canvas);
		if (canvas != null) {
			host.add(view);
		} else if (view.getParent() != null) {
			view.getParent().remove(view);
		}
	}

	/**
	 * Places the component where the item is, inside a container that clips
	 * it if the item is clipped.
	 */
	protected void place(AffineTransform transform, float alpha,
			Rectangle clip) {
		if (canvas == null) {
			return;
		}
		Rectangle bounds = transform.createTransformedShape(
				new Rectangle(-width / 2, -height / 2, width, height))
				.getBounds();
		boolean shown = alpha >= 1f && (clip == null || clip.intersects(bounds));
		Container pane = canvas.getPane(clip);
		if (view.getParent() != pane) {
			if (view.getParent() != null) {
				view.getParent().remove(view);
			}
			pane.add(view);
		}
		if (clip != null) {
			bounds.translate(-clip.x, -clip.y);
		}
		if (!bounds.equals(view.getBounds())) {
			view.setBounds(bounds);
			view.validate();
		}
		if (view.isVisible() != shown) {
			view.setVisible(shown);
		}
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		if (modified) {
			g.setColor(Color.orange);
			g.fillRect(-width / 2 - 4, -height / 2, 2, height);
		}
	}
}
