package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows a labelled button, drawn from an image stretched
 * between its unscaled ends, and sends its command when clicked.
 */
public class ButtonItem extends CanvasItem {

	/** The context that gives the button images */
	private static AppContext context;

	private final String imageName;

	private final String pressedImageName;

	/** The width of the image's ends that are not stretched */
	private final int inset;

	private final String label;

	private final Font font;

	private final Color textColor;

	private final Color shadowColor;

	public static void setContext(AppContext context) {
		ButtonItem.context = context;
	}

	/**
	 * @param image the name of the button's image
	 * @param pressedImage the name of its image while pressed
	 * @param height the button's height
	 * @param inset the width of the image's ends, that are not stretched
	 * @param shadowColor the colour of the label's shadow, or null
	 * @param command the command sent when clicked
	 */
	public ButtonItem(int z, String name, String image, String pressedImage,
			int height, int inset, String label, int fontSize, Color textColor,
			Color shadowColor, String command) {
		super(z, name, 0, height);
		this.imageName = image;
		this.pressedImageName = pressedImage;
		this.inset = inset;
		this.label = label;
		this.font = new Font(Font.DIALOG, Font.BOLD, fontSize);
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.command = command;
		this.width = textWidth(font, label) + 2 * inset + 20;
	}

	public void setButtonWidth(int width) {
		this.width = width;
	}

	public void setButtonHeight(int height) {
		this.height = height;
	}

	protected boolean isInteractive() {
		return true;
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		String name = (pressed && pressedImageName != null) ? pressedImageName
				: imageName;
		ImageHolder holder = (context == null || name == null) ? null : context
				.getImage(name);
		int left = -width / 2, top = -height / 2;
		if (holder != null && holder.hasSize()) {
			Image img = holder.getImage();
			int iw = holder.getWidth(observer), ih = holder.getHeight(observer);
			int cap = Math.min(inset, Math.min(iw, width) / 2);
			g.drawImage(img, left, top, left + cap, top + height, 0, 0, cap, ih,
					observer);
			g.drawImage(img, left + cap, top, left + width - cap, top + height,
					cap, 0, iw - cap, ih, observer);
			g.drawImage(img, left + width - cap, top, left + width, top + height,
					iw - cap, 0, iw, ih, observer);
		} else {
			Color base = pressed ? Color.darkGray : Color.gray;
			g.setPaint(new GradientPaint(0, top, base.brighter(), 0,
					top + height, base.darker()));
			g.fillRoundRect(left, top, width, height, 10, 10);
		}
		drawText(g, label, font, textColor, shadowColor, pressed ? 1 : 0,
				pressed ? 1 : 0);
	}
}
