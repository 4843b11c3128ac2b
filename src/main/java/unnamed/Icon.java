package unnamed;

import java.awt.Component;
import java.awt.Graphics;

/**
 * A picture of a synced page ({@link SyncedConfig}). The server sends it as a
 * style record that names the image; the client loads the image by that name.
 */
public class Icon
{
	private final String image;

	private Icon(String image)
	{
		this.image = image;
	}

	/**
	 * @param style the record naming the image (field "image")
	 */
	public static Icon create(DataRecord style)
	{
		return new Icon(style.getString("image"));
	}

	/**
	 * Draw the icon with its top left corner at x, y, loaded through the
	 * applet's icon cache; the observer is repainted when the image has loaded.
	 *
	 * @return the width drawn, 0 while there is no image yet
	 */
	public int draw(Graphics g, int x, int y, ClientApplet core, Component observer)
	{
		ImageHolder holder = image == null ? null : core.icons.getCachedFor(core.icons.loadResource(image, observer), null);
		if (holder == null)
		{
			return 0;
		}
		holder.draw(g, x, y, observer);
		return holder.getWidth(observer);
	}
}
