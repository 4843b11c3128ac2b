package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A target state of a {@link CanvasItem}: position (of the item's centre),
 * scale, rotation, alpha and clip, reached over <code>time</code> ms. Scale,
 * rotation and alpha not given are 1, 0 and opaque; alpha is taken as its low
 * byte, so -1 is opaque. With <code>remove</code> set, the item is taken off
 * its canvas once the state is reached.
 */
public class ItemBounds extends Point {

	private static final long serialVersionUID = 1L;

	/** A coordinate that keeps the item's current one */
	public static final int KEEP = Integer.MAX_VALUE;

	public final int time;

	public final float scale;

	public final float rotation;

	public final int alpha;

	public final boolean remove;

	public final Rectangle clip;

	public ItemBounds(int x, int y) {
		this(0, x, y, 1f, 0f, 255, false, null);
	}

	public ItemBounds(int x, int y, Rectangle clip) {
		this(0, x, y, 1f, 0f, 255, false, clip);
	}

	public ItemBounds(int time, int x, int y) {
		this(time, x, y, 1f, 0f, 255, false, null);
	}

	public ItemBounds(int time, int x, int y, int alpha) {
		this(time, x, y, 1f, 0f, alpha, false, null);
	}

	public ItemBounds(int time, int x, int y, int alpha, boolean remove) {
		this(time, x, y, 1f, 0f, alpha, remove, null);
	}

	public ItemBounds(int time, int x, int y, float scale, float rotation,
			int alpha, boolean remove) {
		this(time, x, y, scale, rotation, alpha, remove, null);
	}

	private ItemBounds(int time, int x, int y, float scale, float rotation,
			int alpha, boolean remove, Rectangle clip) {
		super(x, y);
		this.time = Math.max(0, time);
		this.scale = scale;
		this.rotation = rotation;
		this.alpha = alpha & 0xFF;
		this.remove = remove;
		this.clip = clip;
	}
}
