package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.LinkedList;
import java.util.Set;

/**
 * An item on a {@link DocumentCanvas}: a named, z-ordered shape placed by its
 * centre, which moves, scales, turns and fades through the queue of
 * {@link ItemBounds} given to {@link #applyBounds}. An item that belongs to a
 * group is placed relative to the group item of that name.
 */
public abstract class CanvasItem {

	protected final String name;

	final int z;

	private String group;

	/** The canvas this item is on, or null */
	protected DocumentCanvas canvas;

	protected int width;

	protected int height;

	// the current state
	float x, y, scale = 1f, rotation = 0f, alpha = 255f;

	Rectangle clip;

	/** Set by the canvas while the pointer is over or pressed on this item */
	protected boolean hover, pressed;

	private final LinkedList queue = new LinkedList();

	// the state at the start of the running transition
	private long started = -1;
	private float fromX, fromY, fromScale, fromRotation, fromAlpha;

	private ActionListener listener;

	protected String command;

	Cursor cursor;

	protected CanvasItem(int z, String name, int width, int height) {
		this.z = z;
		this.name = name;
		this.width = width;
		this.height = height;
	}

	/**
	 * Queues a transition to the given state; one of no time is reached at
	 * once when it comes up.
	 */
	public void applyBounds(ItemBounds bounds) {
		synchronized (this) {
			queue.addLast(bounds);
		}
		advance(System.currentTimeMillis());
		if (canvas != null) {
			canvas.changed();
		}
	}

	/**
	 * Drops the queued transitions, keeping the item where it is now.
	 */
	public synchronized void resetBounds() {
		queue.clear();
		started = -1;
	}

	/**
	 * Moves the running transitions on to the given time.
	 * 
	 * @return true while a transition is still running
	 */
	boolean advance(long now) {
		boolean remove = false;
		synchronized (this) {
			while (!queue.isEmpty()) {
				ItemBounds target = (ItemBounds) queue.getFirst();
				if (started < 0) {
					started = now;
					fromX = x;
					fromY = y;
					fromScale = scale;
					fromRotation = rotation;
					fromAlpha = alpha;
				}
				float t = (target.time == 0) ? 1f : Math.min(1f,
						(now - started) / (float) target.time);
				if (target.x != ItemBounds.KEEP) {
					x = fromX + (target.x - fromX) * t;
				}
				if (target.y != ItemBounds.KEEP) {
					y = fromY + (target.y - fromY) * t;
				}
				scale = fromScale + (target.scale - fromScale) * t;
				rotation = fromRotation + (target.rotation - fromRotation) * t;
				alpha = fromAlpha + (target.alpha - fromAlpha) * t;
				if (t < 1f) {
					return true;
				}
				queue.removeFirst();
				started = -1;
				if (target.clip != null) {
					clip = target.clip;
				}
				if (target.remove) {
					queue.clear();
					remove = true;
				}
			}
		}
		if (remove && canvas != null) {
			canvas.detachItem(this);
		}
		return false;
	}

	/**
	 * @return the position the item is at now
	 */
	public ItemBounds getBounds() {
		return new ItemBounds(Math.round(x), Math.round(y));
	}

	public int getItemWidth() {
		return width;
	}

	public int getItemHeight() {
		return height;
	}

	public String getName() {
		return name;
	}

	public void setGroup(String group) {
		this.group = group;
		if (canvas != null) {
			canvas.changed();
		}
	}

	public String getGroup() {
		return group;
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setActionCommand(String command) {
		this.command = command;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Sends the command to this item's listener, or else to the listeners of
	 * its canvas, with this item as the source.
	 */
	protected void fireAction(String command) {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				command);
		if (listener != null) {
			listener.actionPerformed(e);
		} else if (canvas != null) {
			canvas.fireAction(e);
		}
	}

	/**
	 * @return true if the item takes pointer clicks
	 */
	protected boolean isInteractive() {
		return command != null || cursor != null;
	}

	/**
	 * Called on a click at the given point, relative to the item's centre.
	 */
	protected void clicked(int x, int y) {
		if (command != null) {
			fireAction(command);
		}
	}

	/**
	 * Gives the item the input focus, if it takes any.
	 */
	protected void focus() {
	}

	/**
	 * Called when the item is put on a canvas, and with null when taken off.
	 */
	protected void setCanvas(DocumentCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Lets an item that holds a component place it; the transform maps the
	 * item's space to the canvas component.
	 */
	protected void place(AffineTransform transform, float alpha,
			Rectangle clip) {
	}

	/**
	 * Draws the item centred on (0, 0).
	 */
	protected abstract void paint(Graphics2D g, ImageObserver observer);

	private static final FontRenderContext FONT_CONTEXT = new FontRenderContext(
			null, true, true);

	/**
	 * @return the width of a text in a font
	 */
	protected static int textWidth(Font font, String text) {
		return (int) Math.ceil(font.getStringBounds(text == null ? "" : text,
				FONT_CONTEXT).getWidth());
	}

	/**
	 * Draws a text centred on a point, over its shadow if one is given.
	 */
	protected static void drawText(Graphics2D g, String text, Font font,
			Color color, Color shadow, int cx, int cy) {
		if (text == null) {
			return;
		}
		g.setFont(font);
		Rectangle2D r = font.getStringBounds(text, g.getFontRenderContext());
		float x = (float) (cx - r.getWidth() / 2);
		float y = (float) (cy - r.getHeight() / 2 - r.getY());
		if (shadow != null) {
			g.setColor(shadow);
			g.drawString(text, x + 1, y + 1);
		}
		g.setColor(color);
		g.drawString(text, x, y);
	}

	/**
	 * Adds an image to a set of resources to load, if there is one.
	 */
	public static void collectResource(Set resources, ImageHolder image) {
		if (image != null) {
			resources.add(image);
		}
	}
}
