package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows one entry of a list: a label and its value. It
 * comes with a button that deletes the entry; the item is named
 * <code>child~N</code> and its button <code>childdelete~N</code>.
 */
public class ChildItem extends CanvasItem implements GroupItem {

	private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

	private final String label;

	private final String value;

	public ChildItem(int z, String name, int width, int height, String label,
			String value) {
		super(z, name, width, height);
		this.label = (label == null) ? "" : label;
		this.value = (value == null) ? "" : value;
	}

	public String getLabelText() {
		return label;
	}

	public String getValueText() {
		return value;
	}

	public CanvasItem createChild(DocumentCanvas canvas) {
		ButtonItem delete = new ButtonItem(z, "childdelete~"
				+ name.substring(name.indexOf('~') + 1), null, null, height, 2, "x",
				11, Color.white, Color.black, "delete");
		delete.setButtonWidth(height);
		delete.setGroup(getGroup());
		delete.applyBounds(new ItemBounds(Math.round(x) + width / 2 + 4
				+ height / 2, Math.round(y)));
		return delete;
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		g.setFont(FONT);
		g.setColor(Color.black);
		int base = (FONT.getSize()) / 2 - 1;
		g.drawString(label, -width / 2 + 2, base);
		g.drawString(value, -width / 2 + 2 + width / 2, base);
	}
}
