package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * A canvas item that shows a column of tabs, each with an icon and a text,
 * drawn from three images (top, middle and bottom) for the normal and the
 * selected tab. A click on a tab sends its command. A tab can be marked as
 * changed and not yet saved.
 */
public class NavigationItem extends CanvasItem {

	private final DocumentCanvas host;

	/** top, middle, bottom; then the same for the selected tab */
	private final String[] images;

	private final Color textColor;

	private final Color selectedTextColor;

	private final int iconX;

	private final Font font;

	private final int iconSize;

	private final int tabHeight;

	private final int textX;

	private final Vector tabs = new Vector();

	private String selected;

	private static final class Tab {
		String id, text, command;
		ImageHolder icon;
		boolean modified;
	}

	/**
	 * @param iconX where a tab's icon starts, from its left edge
	 * @param textGap the space between a tab's icon and its text
	 */
	public NavigationItem(DocumentCanvas host, int z, String name,
			String topImage, String middleImage, String bottomImage,
			String selectedTopImage, String selectedMiddleImage,
			String selectedBottomImage, Color textColor,
			Color selectedTextColor, int iconX, int width, int fontSize,
			int iconSize, int tabHeight, int textGap) {
		super(z, name, width, 0);
		this.host = host;
		this.images = new String[] { topImage, middleImage, bottomImage,
				selectedTopImage, selectedMiddleImage, selectedBottomImage };
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
		this.iconX = iconX;
		this.font = new Font(Font.DIALOG, Font.BOLD, fontSize);
		this.iconSize = iconSize;
		this.tabHeight = tabHeight;
		this.textX = iconX + iconSize + textGap;
	}

	public void addTab(String id, ImageHolder icon, String text, String command) {
		Tab tab = new Tab();
		tab.id = id;
		tab.icon = icon;
		tab.text = text;
		tab.command = command;
		tabs.addElement(tab);
		height = tabs.size() * tabHeight;
		if (canvas != null) {
			canvas.changed();
		}
	}

	public void removeTab(String id) {
		Tab tab = find(id);
		if (tab != null) {
			tabs.removeElement(tab);
			height = tabs.size() * tabHeight;
			if (canvas != null) {
				canvas.changed();
			}
		}
	}

	public String[] getTabIds() {
		Object[] all = tabs.toArray();
		String[] ids = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			ids[i] = ((Tab) all[i]).id;
		}
		return ids;
	}

	public void selectTab(String id) {
		selected = id;
		if (canvas != null) {
			canvas.changed();
		}
	}

	public void markModified(String id) {
		setModified(id, true);
	}

	public void markSaved(String id) {
		setModified(id, false);
	}

	private void setModified(String id, boolean modified) {
		Tab tab = find(id);
		if (tab != null) {
			tab.modified = modified;
			if (canvas != null) {
				canvas.changed();
			}
		}
	}

	private Tab find(String id) {
		Object[] all = tabs.toArray();
		for (int i = 0; i < all.length; i++) {
			if (((Tab) all[i]).id.equals(id)) {
				return (Tab) all[i];
			}
		}
		return null;
	}

	protected boolean isInteractive() {
		return true;
	}

	protected void clicked(int x, int y) {
		int index = (y + height / 2) / tabHeight;
		if (index >= 0 && index < tabs.size()) {
			fireAction(((Tab) tabs.elementAt(index)).command);
		}
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		AppContext context = host.getContext();
		Object[] all = tabs.toArray();
		int left = -width / 2;
		for (int i = 0; i < all.length; i++) {
			Tab tab = (Tab) all[i];
			boolean isSelected = tab.id.equals(selected);
			int top = -height / 2 + i * tabHeight;
			ImageHolder holder = context.getImage(images[(isSelected ? 3 : 0)
					+ (i == 0 ? 0 : (i == all.length - 1 ? 2 : 1))]);
			if (holder.hasSize()) {
				g.drawImage(holder.getImage(), left, top, width, tabHeight,
						observer);
			} else {
				g.setColor(isSelected ? textColor : selectedTextColor);
				g.fillRect(left, top, width, tabHeight - 1);
				g.setColor(Color.lightGray);
				g.drawRect(left, top, width - 1, tabHeight - 1);
			}
			if (tab.icon != null) {
				Image icon = tab.icon.getImage();
				if (icon != null) {
					g.drawImage(icon, left + iconX, top + (tabHeight - iconSize)
							/ 2, iconSize, iconSize, observer);
				}
			}
			String text = tab.modified ? tab.text + " *" : tab.text;
			g.setFont(font);
			g.setColor(isSelected ? selectedTextColor : textColor);
			g.drawString(text == null ? "" : text, left + textX, top
					+ (tabHeight + font.getSize()) / 2 - 2);
		}
	}
}
