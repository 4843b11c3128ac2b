package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A canvas item that shows a meter ({@link StatusBar}) styled by a
 * document item's attributes.
 */
public class MeterItem extends CanvasItem {

	/** The style keys whose values are numbers */
	private static final String[] NUMBER_KEYS = { "width", "height",
			"percent", "barwidth", "ticks" };

	private final StatusBar bar;

	public MeterItem(int z, String name, AppContext context,
			DocumentCanvas canvas, Hashtable attributes) {
		super(z, name, 0, 0);
		Hashtable style = new Hashtable(attributes);
		for (int i = 0; i < NUMBER_KEYS.length; i++) {
			String value = (String) attributes.get(NUMBER_KEYS[i]);
			if (value != null) {
				style.put(NUMBER_KEYS[i], Integer.valueOf(value.trim()));
			}
		}
		bar = new StatusBar(context, canvas);
		bar.applyStyle(style);
		width = bar.getWidth();
		height = bar.getHeight();
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		bar.paint(g, -width / 2, -height / 2);
	}
}
