package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A lightweight push button: a label, optionally an icon before it and a
 * badge (a count in a bubble) after it. Its face is flat in its normal style,
 * or a gradient, and flat in its hover style under the mouse. A click tells its
 * listeners (command: the label) and, when it was given an action, sends that
 * command through its chat window. A "live" button also shows the time left
 * until its end time as a bar that flashes near the end.
 */
public class ActionButton extends Component implements MouseListener {

	/** The gradient of a running time bar; also used by {@link MenuButton}. */
	public static Color[] defaultColors = { new Color(0xa8e090), new Color(0x58b040), new Color(0x388820) };
	/** The gradient of a time bar near its end, flashing with {@link #alternateFlashColors}. */
	public static Color[] flashColors = { new Color(0xffa0a0), new Color(0xe04040), new Color(0xb01010) };
	public static Color[] alternateFlashColors = { new Color(0xffe890), new Color(0xf0b820), new Color(0xc08800) };

	private final ClientApplet app;
	private String label;
	private ActionListener listeners;
	private AuxPanel target;
	private String command;
	private Color faceTop, faceBottom;
	private Color normalForeground, normalBackground, normalBorder;
	private Color hoverForeground, hoverBackground, hoverBorder;
	private String tooltip;
	private String badge;
	private String iconName;
	private ImageHolder icon;
	private AWTKeyStroke hotkey;
	private boolean hotkeyInWindowOnly, hotkeyConsumed;
	private KeyEventDispatcher hotkeyDispatcher;
	private long startTime, endTime;
	private boolean stopped;
	private boolean hovered, pressed;

	/**
	 * @param app for the icon images and the animation of a live button; may be null
	 * @param label the text on the button
	 */
	public ActionButton(ClientApplet app, String label) {
		this.app = app;
		this.label = label == null ? "" : label;
		setFont(GraphicsUtil.createFont(false, false, 12));
		setForeground(Color.black);
		setBackground(new Color(0xe8e8e8));
		addMouseListener(this);
	}

	public static ActionButton createButton(String label, boolean enabled) {
		ActionButton button = new ActionButton(null, label);
		button.setEnabled(enabled);
		return button;
	}

	/**
	 * A button that shows a count in its badge (and can show icons).
	 */
	public static ActionButton createCounterButton(ClientApplet app, String label, boolean enabled) {
		ActionButton button = new ActionButton(app, label);
		button.setBadge("0");
		button.setEnabled(enabled);
		return button;
	}

	/**
	 * Gives the button the look of the main button of its window.
	 */
	public static void applyDefaultStyle(ActionButton button) {
		button.setColors(new Color(0x78a8e8), new Color(0x3060b0));
		button.setNormalStyle(Color.white, new Color(0x4070c0), new Color(0x204080));
		button.setHoverStyle(Color.white, new Color(0x5888d8), new Color(0x204080));
		Font font = button.getFont();
		button.setFont(font.deriveFont(Font.BOLD));
	}

	/**
	 * Takes out of the live buttons those that the new button replaces (same label).
	 *
	 * @return the buttons left
	 */
	public static Vector mergeLive(Vector live, ActionButton button) {
		for (int i = live.size() - 1; i >= 0; i--) {
			if (((ActionButton) live.elementAt(i)).label.equals(button.label)) {
				live.removeElementAt(i);
			}
		}
		return live;
	}

	/**
	 * Stops the time bars of the given buttons.
	 */
	public static void stopAll(Vector live) {
		for (int i = 0; i < live.size(); i++) {
			ActionButton button = (ActionButton) live.elementAt(i);
			button.stopped = true;
			button.repaint();
		}
	}

	public void addListener(ActionListener listener) {
		listeners = AWTEventMulticaster.add(listeners, listener);
	}

	/**
	 * On a click, send the command through the given window.
	 */
	public void setAction(AuxPanel target, String command) {
		this.target = target;
		this.command = command;
	}

	public String getText() {
		return label;
	}

	public void setText(String text) {
		label = text == null ? "" : text;
		revalidate();
		repaint();
	}

	/**
	 * Colours the face with a gradient from top to bottom.
	 */
	public void setColors(Color top, Color bottom) {
		faceTop = top;
		faceBottom = bottom;
		repaint();
	}

	public void setNormalStyle(Color foreground, Color background, Color border) {
		normalForeground = foreground;
		normalBackground = background;
		normalBorder = border;
		repaint();
	}

	public void setHoverStyle(Color foreground, Color background, Color border) {
		hoverForeground = foreground;
		hoverBackground = background;
		hoverBorder = border;
		repaint();
	}

	/**
	 * The text shown in a tooltip under the button while the mouse is on it.
	 */
	public void setTooltip(String text) {
		tooltip = text;
	}

	/**
	 * @param text for the badge, or null for none
	 */
	public void setBadge(String text) {
		badge = text;
		invalidate();
		repaint();
	}

	/**
	 * Shows the count in the badge; a negative count shows none.
	 */
	public void setCount(int count) {
		setBadge(count < 0 ? null : String.valueOf(count));
	}

	/**
	 * @param seconds from now (negative: in the past) at which the time of this button started
	 */
	public void setStartTime(int seconds) {
		startTime = System.currentTimeMillis() + seconds * 1000L;
		stopped = false;
		repaint();
	}

	/**
	 * @param seconds from now at which the time of this button ends
	 */
	public void setEndTime(int seconds) {
		endTime = System.currentTimeMillis() + seconds * 1000L;
		stopped = false;
		repaint();
	}

	/**
	 * @param name of the icon image, or null for none
	 */
	public void setIcon(String name) {
		iconName = name;
		refreshIcon();
	}

	/**
	 * Loads the icon image again.
	 */
	public void refreshIcon() {
		icon = app != null && iconName != null ? app.getImage(iconName) : null;
		invalidate();
		repaint();
	}

	/**
	 * Makes a key click the button.
	 *
	 * @param key the key, e.g. "F2" or "ctrl S" (see {@link AWTKeyStroke#getAWTKeyStroke(String)})
	 * @param inWindowOnly true to react only while the button's window has the focus
	 * @param consume true to keep the key from the component that has the focus
	 */
	public void setHotkey(String key, boolean inWindowOnly, boolean consume) {
		try {
			hotkey = AWTKeyStroke.getAWTKeyStroke(key);
		} catch (IllegalArgumentException e) {
			hotkey = null;
		}
		hotkeyInWindowOnly = inWindowOnly;
		hotkeyConsumed = consume;
	}

	/**
	 * Gives the button its preferred size.
	 */
	public void build() {
		setSize(getPreferredSize());
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		repaint();
	}

	public void addNotify() {
		super.addNotify();
		if (hotkey != null && hotkeyDispatcher == null) {
			hotkeyDispatcher = new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(KeyEvent e) {
					if (e.getID() != KeyEvent.KEY_PRESSED || !isShowing() || !isEnabled()
							|| !hotkey.equals(AWTKeyStroke.getAWTKeyStrokeForEvent(e))) {
						return false;
					}
					Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
					if (hotkeyInWindowOnly && (window == null || window != getWindow())) {
						return false;
					}
					fire(e.getModifiers());
					return hotkeyConsumed;
				}
			};
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(hotkeyDispatcher);
		}
	}

	public void removeNotify() {
		if (hotkeyDispatcher != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hotkeyDispatcher);
			hotkeyDispatcher = null;
		}
		super.removeNotify();
	}

	private final Window getWindow() {
		Component c = this;
		while (c != null && !(c instanceof Window)) {
			c = c.getParent();
		}
		return (Window) c;
	}

	private final void fire(int modifiers) {
		if (target != null && command != null) {
			target.processInput(command, false, true);
		}
		if (listeners != null) {
			listeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label, modifiers));
		}
	}

	private final int badgeWidth(FontMetrics fm) {
		return badge == null || badge.length() == 0 ? 0 : Math.max(fm.getHeight(), fm.stringWidth(badge) + 8);
	}

	private final Font badgeFont() {
		Font font = getFont();
		return new Font(font.getName(), Font.BOLD, Math.max(9, font.getSize() - 3));
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int width = fm.stringWidth(label) + 16;
		int height = fm.getHeight() + 8;
		if (icon != null && icon.getWidth(this) > 0) {
			width += icon.getWidth(this) + 4;
			height = Math.max(height, icon.getHeight(this) + 6);
		}
		int bw = badgeWidth(getFontMetrics(badgeFont()));
		if (bw > 0) {
			width += bw + 4;
		}
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		boolean hover = hovered && isEnabled();
		Color fg = hover ? hoverForeground : normalForeground;
		Color bg = hover ? hoverBackground : normalBackground;
		Color border = hover ? hoverBorder : normalBorder;
		if (fg == null) {
			fg = getForeground();
		}
		if (bg == null) {
			bg = getBackground();
		}
		if (border == null) {
			border = Color.gray;
		}
		if (!hover && faceTop != null && faceBottom != null) {
			GraphicsUtil.fillGradient(g, 0, 0, w, h, new Color[] { faceTop, faceBottom });
		} else {
			g.setColor(bg);
			g.fillRect(0, 0, w, h);
		}
		if (endTime != 0 && !stopped) {
			long now = System.currentTimeMillis();
			long left = endTime - now;
			long total = endTime - startTime;
			if (left > 0 && total > 0) {
				Color[] colors = left * 5 > total ? defaultColors : (now & 0x200) == 0 ? flashColors : alternateFlashColors;
				GraphicsUtil.fillGradient(g, 1, h - 5, (int) ((w - 2) * Math.min(left, total) / total), 4, colors);
				if (app != null) {
					app.scheduleRepaint(this, -1.0F);
				}
			}
		}
		g.setColor(border);
		g.drawRect(0, 0, w - 1, h - 1);
		int shift = pressed && hover ? 1 : 0;
		FontMetrics bfm = getFontMetrics(badgeFont());
		int bw = badgeWidth(bfm);
		int x = 8;
		if (icon != null && icon.getWidth(this) > 0) {
			Image image = icon.getImage();
			g.drawImage(image, 4 + shift, (h - icon.getHeight(this)) / 2 + shift, this);
			x += icon.getWidth(this) + 4;
		}
		FontMetrics fm = getFontMetrics(getFont());
		int textSpace = w - x - 8 - (bw > 0 ? bw + 4 : 0);
		int tx = x + Math.max(0, (textSpace - fm.stringWidth(label)) / 2);
		int ty = (h - fm.getHeight()) / 2 + fm.getAscent();
		g.setFont(getFont());
		g.setColor(isEnabled() ? fg : Color.gray);
		g.drawString(label, tx + shift, ty + shift);
		if (bw > 0) {
			int bh = bfm.getHeight();
			int bx = w - bw - 4;
			int by = (h - bh) / 2;
			g.setColor(new Color(0xd02020));
			g.fillRoundRect(bx, by, bw, bh, bh, bh);
			g.setColor(Color.white);
			g.setFont(badgeFont());
			g.drawString(badge, bx + (bw - bfm.stringWidth(badge)) / 2, by + bfm.getAscent());
		}
	}

	/**
	 * Shows the tooltip in the window that lays the button out, if there is one.
	 */
	private final void showTooltip() {
		if (tooltip == null || app == null) {
			return;
		}
		for (Container c = getParent(); c != null; c = c.getParent()) {
			if (c instanceof LayoutTarget) {
				LayoutTarget owner = (LayoutTarget) c;
				Point p = SwingUtilities.convertPoint(this, 0, 0, owner.getContainer());
				app.tooltips.showTooltip(tooltip, tooltip, this, owner, new Rectangle(p.x, p.y, getWidth(), getHeight()), "tooltip");
				return;
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (isEnabled()) {
			pressed = true;
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		boolean click = pressed && hovered && isEnabled();
		pressed = false;
		repaint();
		if (click) {
			fire(e.getModifiers());
		}
	}

	public void mouseEntered(MouseEvent e) {
		hovered = true;
		showTooltip();
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		hovered = false;
		pressed = false;
		if (tooltip != null && app != null) {
			app.tooltips.removeTooltip(tooltip);
		}
		repaint();
	}
}
