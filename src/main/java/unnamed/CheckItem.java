package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows a box the user ticks and unticks with a click. Its
 * value is a Boolean.
 */
public class CheckItem extends CanvasItem implements ValueItem {

	private final ImageHolder mark;

	private boolean checked;

	/**
	 * @param mark the image of the tick, or null to draw one
	 */
	public CheckItem(int z, String name, int size, ImageHolder mark,
			boolean checked) {
		super(z, name, size, size);
		this.mark = mark;
		this.checked = checked;
	}

	public Object getValue() {
		return Boolean.valueOf(checked);
	}

	public void setValue(Object value) {
		checked = Boolean.TRUE.equals(value)
				|| Boolean.valueOf(String.valueOf(value)).booleanValue();
		if (canvas != null) {
			canvas.changed();
		}
	}

	protected boolean isInteractive() {
		return true;
	}

	protected void clicked(int x, int y) {
		setValue(Boolean.valueOf(!checked));
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		int left = -width / 2, top = -height / 2;
		g.setColor(Color.white);
		g.fillRect(left, top, width, height);
		g.setColor(Color.gray);
		g.drawRect(left, top, width - 1, height - 1);
		if (!checked) {
			return;
		}
		Image image = (mark == null || !mark.hasSize()) ? null : mark
				.getImage();
		if (image != null) {
			g.drawImage(image, left + 2, top + 2, width - 4, height - 4, observer);
		} else {
			g.setColor(Color.black);
			g.drawLine(left + 3, 0, -1, height / 2 - 3);
			g.drawLine(-1, height / 2 - 3, width / 2 - 3, top + 3);
		}
	}
}
