package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows an image, another one while pressed and another
 * while the pointer is over it, and sends its command when clicked. An image
 * without a size (blank placeholder art) leaves it 32x32.
 */
public class ImageButtonItem extends CanvasItem {

	private final ImageHolder image;

	private final ImageHolder pressedImage;

	private final ImageHolder hoverImage;

	/**
	 * @param pressedImage the image while pressed, or null for the normal one
	 * @param hoverImage the image under the pointer, or null for the normal
	 *            one
	 * @param command the command sent when clicked, or null
	 */
	public ImageButtonItem(int z, String name, ImageHolder image,
			ImageHolder pressedImage, ImageHolder hoverImage, String command) {
		super(z, name, 32, 32);
		this.image = image;
		this.pressedImage = pressedImage;
		this.hoverImage = hoverImage;
		this.command = command;
		measure(image, null);
	}

	private void measure(ImageHolder holder, ImageObserver observer) {
		if (holder != null && holder.hasSize()) {
			width = holder.getWidth(observer);
			height = holder.getHeight(observer);
		}
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		ImageHolder shown = image;
		if (pressed && pressedImage != null) {
			shown = pressedImage;
		} else if (hover && hoverImage != null) {
			shown = hoverImage;
		}
		if (shown == null) {
			return;
		}
		measure(shown, observer);
		if (!shown.hasSize() && isInteractive()) {
			// blank placeholder art: a plain disc that can be seen and clicked
			g.setColor(pressed ? Color.gray : Color.lightGray);
			g.fillOval(-width / 2, -height / 2, width, height);
			return;
		}
		Image img = shown.getImage();
		if (img != null) {
			g.drawImage(img, -width / 2, -height / 2, width, height, observer);
		}
	}
}
