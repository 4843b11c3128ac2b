package unnamed;

import support.Accumulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A push button widget that can show a timed progress bar behind its label,
 * or be drawn as a separator or as an arrow-shaped tab.
 */
public class MenuButton extends Component implements MouseListener {

	private Color[] progressColors = ActionButton.defaultColors;
	public String label = null;
	private Color foreground = null, background = null;
	private int textWidth = 0, textHeight = 0, descent = 0, ascent = 0;
	private int flags;
	private int extraOffset;
	public ActionListener actionListener = null;
	private long totalDuration, shownDeadline, deadline, flashThreshold;
	private ClientApplet owner;
	private int prefWidth, prefHeight;
	private int fillWidth = -1, fillSteps = -1;
	
	/**
	 * If this is set to true, the button will be painted as a line instead of its label.
	 */
	public boolean separator = false;

	/**
	 * If this is set to true, the button will be painted as an arrow-shaped
	 * tab linked with its {@link #previous} and {@link #next} buttons.
	 */
	public boolean hasArrows = false;

	/**
	 * Indicates if the mouse is currently inside this button.
	 */
	protected boolean hovered = false;

	/**
	 * The button before this one in a linked sequence, or <code>null</code>.
	 */
	public MenuButton previous = null;

	/**
	 * The button after this one in a linked sequence, or <code>null</code>.
	 */
	public MenuButton next = null;

	/**
	 * 100 marks the selected button; linked buttons get lower values the
	 * farther they are from it.
	 */
	public int state = 0;

	/**
	 * The color used to fill the arrow shape of the selected button.
	 */
	public Color arrowColor = Color.white;
	
	/**
	 * Generates and returns a button which does not have any label.  
	 */
	public static Component createButton(int width, int height) {
		return createButton(width, height, null);
	}
	
	/**
	 * Generates and returns a button which does not have any label.  
	 */
	public static Component createButton(int width, int height, Color background) {
		return new MenuButton(null).configure(width, height, background);
	}
	
	MenuButton() {
		this("");
	}

	/**
	 * Creates a button with the given label.
	 */
	public MenuButton(String text) {
		this(text, 0, false);
	}

	/**
	 * Creates a button with the given label; the flags argument is not used.
	 */
	MenuButton(String text, int flags) {
		this(text, 0, false);
	}

	/**
	 * Creates a button with the given label, layout flags and font weight.
	 */
	MenuButton(String text, int flags, boolean bold) {
		// A null label gives a bare filler that paints only its background and ignores the mouse.
		// Both createButton methods build this kind.
		if (text != null) {
			this.label = text;
			setFont(new Font(StringTable.get(1437), (bold ? Font.BOLD : Font.PLAIN), 12));
			addMouseListener(this);
		}
		this.flags = flags;
		this.foreground = Color.black;
	}

	/**
	 * Initializes a new progress that ends <code>duration</code> milliseconds
	 * from now. The bar is scaled against <code>total</code> and flashes when
	 * less than <code>flashAt</code> milliseconds remain.
	 */
	public void startProgress(ClientApplet owner, long duration, long total, long flashAt) {
		this.owner = owner;
		// Both deadlines start equal. Later moves of deadline are eased into shownDeadline by
		// paint.
		this.shownDeadline = this.deadline = System.currentTimeMillis() + duration;
		this.totalDuration = total;
		this.flashThreshold = flashAt;
	}

	/**
	 * Gets the label on the button.
	 */
	public String getText() {
		return this.label;
	}

	/**
	 * Gets the layout flags of the button.
	 */
	public int getFlags() {
		return this.flags;
	}

	/**
	 * Toggles a flag.
	 */
	public void toggleFlag(int mask) {
		flags ^= mask;
	}

	/**
	 * Gets the x-coordinate of the label text relative
	 * to the x-coordinate of the button.
	 */
	public int getTextX() {
		// Each arrow tip is a third of the height. For example, a height of 24 gives an 8 px tip.
		int width = getBounds().width, arrowWidth = getBounds().height * 1 / 3;
		if (hasArrows) {
			if (previous == null)
				width -= arrowWidth;
			if (next == null)
				width -= arrowWidth;
			// With arrows, the text is centred in the width left after removing the tips at the
			// chain's open ends. For example, width 100, height 24, text 40 and no neighbours:
			// (84-40+1)/2 = 22, plus 8, gives 30.
			int drawX = (width - textWidth + 1) / 2;
			if (previous == null) {
				drawX += arrowWidth;
			}
			return drawX;
		}
		// Flag 0x40000 centres the text and 0x80000 right-aligns it. Otherwise the text starts 2
		// px in.
		if ((flags & 0x40000) != 0)
			return (width - textWidth + 1) / 2;
		if ((flags & 0x80000) != 0)
			return width - 2 - textWidth;
		return 2;
	}

	/**
	 * Gets the y-coordinate of the label text relative
	 * to the y-coordinate of the button.
	 */
	public int getTextY() {
		// Flag 0x800000 aligns the text to the top and 0x2000000 to the bottom. Otherwise it is
		// centred. Ascent is added because drawString takes the baseline.
		if ((flags & 0x800000) != 0)
			return 2 + this.ascent + extraOffset;
		if ((flags & 0x2000000) != 0)
			return getBounds().height - 2 - this.textHeight + this.ascent + extraOffset;
		return (getBounds().height - this.textHeight) / 2 + this.ascent + extraOffset;
	}

	/**
	 * Measures the label with the current font.
	 */
	public void measureText() {
		if (this.label != null) {
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
			this.textWidth = fm.stringWidth(this.label);
			this.textHeight = fm.getHeight();
			this.ascent = fm.getAscent();
			this.descent = this.textHeight - this.ascent;
		}
	}

	/**
	 * Sets the preferred size used when there is no label, and optionally the background.
	 */
	public MenuButton configure(int width, int height, Color background) {
		this.prefWidth = width;
		this.prefHeight = height;
		if (background != null)
			this.setBackground(background);
		return this;
	}

	/**
	 * Null fonts are ignored. Every real font change remeasures the label.
	 */
	public void setFont(Font f) {
		if (f != null) {
			super.setFont(f);
			measureText();
		}
	}

	public void setForeground(Color c) {
		this.foreground = c;
		this.repaint();
	}

	public void setBackground(Color color) {
		this.background = color;
		this.repaint();
	}
	
	public Color getBackground() {
		return this.background;
	}


	public Color getForeground() {
		return this.foreground;
	}
	
	public void update(Graphics g) {
		paint(g);
	}

	public void setText(String text) {
		this.label = text;
		measureText();
		revalidate();
		repaint();
	}

	public void paint(Graphics g) {
		Rectangle rcBounds = getBounds();
		long c, duration;
		if (background != null) {
			// In fill mode, the solid part is followed by 3 px strips whose tint fades toward 0.
			// For example, 30 steps gives strips at 0, 3, ..., 27 with tints 1.0, 0.9, ..., 0.1.
			if(this.fillWidth>=0) {
				g.setColor(background);
				g.fillRect(0,0,fillWidth,rcBounds.height);
				for(int cx=0;cx<this.fillSteps;cx+=3)
				{
					GraphicsUtil.fillTinted(g, fillWidth+cx, 0, 3, rcBounds.height, background, 1f-1f*cx/this.fillSteps);
				}
			}
			else {
				// The shown deadline closes a fifth of its gap to the real one on each paint, for
				// example 1000 ms, then 800, then 640. Under 5 ms, the integer division gives 0
				// and it snaps.
				duration = this.shownDeadline - this.deadline;
				if (duration != 0) {
					c = duration / 5;
					this.shownDeadline = c == 0 ? this.deadline : (this.shownDeadline - c);
				}
				c = System.currentTimeMillis();
				int w = 0;
				if ((duration = this.shownDeadline - c) > 0) {
					Color[] rgbColors = (duration < this.flashThreshold ? this.selectColors(c) : this.progressColors);
					// The bar width is the remaining time as a share of totalDuration.
					// startProgress must have run with a non-zero total before time remains.
					w = (int) (duration * rcBounds.width / this.totalDuration);
					GraphicsUtil.fillGradient(g, 0, 0, w, rcBounds.height, rgbColors);
					// Repaints keep being scheduled only while time remains, so they stop once the
					// bar empties.
					this.owner.scheduleRepaint(this, -1.0F);
				}
				g.setColor(background);
				g.fillRect(w, 0, rcBounds.width - w, rcBounds.height);
			}
		}
		if (this.label == null)
			return;
		if (this.separator) {
			g.setColor(Color.black);
			g.drawLine(0, rcBounds.height - 1, rcBounds.width, rcBounds.height - 1);
			g.setColor(Color.gray);
			g.drawLine(0, rcBounds.height - 2, rcBounds.width, rcBounds.height - 2);
			return;
		}
		if (this.hasArrows) {
			this.paintArrows(g);
		}
		g.setFont(this.getFont());
		g.setColor(this.foreground);
		int x = this.getTextX(), y = this.getTextY();
		// Unselected tabs draw their text one pixel lower than the selected tab.
		if (hasArrows && state != 100)
			y++;
		g.drawString(this.label, x, y);
		// Flag bit 1 underlines the text halfway into the descent.
		if ((this.flags & 1) != 0) {
			g.drawLine(x, y + (this.descent / 2), x + this.textWidth, y + (this.descent / 2));
		}
	}

	private final Color[] selectColors(long currentTime) {
		// Bit 0x200 of the remaining milliseconds switches the palette every 512 ms.
		if ((this.deadline - currentTime & 0x200) == 0)
			return ActionButton.flashColors;
		return ActionButton.alternateFlashColors;
	}

	public Dimension minimumSize() {
		return preferredSize();
	}

	public Dimension preferredSize() {
		if (label == null)
			return new Dimension(prefWidth, prefHeight);
		measureText();
		// This adds 2 px of padding on each side. Arrows add one text height of width for the tips
		// and take back 2 px of height.
		Dimension d = new Dimension(textWidth + 4, textHeight + 4);
		if (this.hasArrows) {
			d.height -= 2;
			d.width += textHeight;
		}
		return d;
	}

	/**
	 * Marks this button as selected and lowers the state of the linked
	 * buttons on both sides.
	 */
	public void complete() {
		state = 100;
		propagateState(false);
		propagateState(true);
	}

	/**
	 * Gives the linked button in the given direction a state one lower than
	 * this one's, continuing along the chain, and repaints.
	 */
	public void propagateState(boolean forward) {
		// true walks the previous chain and false walks the next chain. Each step is one lower,
		// for example 100, then 99, then 98. A looped chain would recurse without end.
		MenuButton target = forward ? previous : next;
		if (target != null) {
			target.state = state - 1;
			target.propagateState(forward);
		}
		repaint();
	}

	public void enableArrows(ActionListener listener) {
		hasArrows = true;
		this.actionListener = listener;
		// This flips rather than sets the flag. getTextX ignores it while hasArrows is true.
		toggleFlag(0x40000);
		this.setFont(GraphicsUtil.createFont(true, false, 12));
		measureText();
		repaint();
	}
	private MenuButton[] sortedItems = new MenuButton[3];

	/**
	 * This moves nulls toward the end and higher states toward the front.
	 */
	private final void swapIfLower(int x, int y) {
		if (this.sortedItems[x] == null) {
			this.sortedItems[x] = this.sortedItems[y];
			this.sortedItems[y] = null;
		}
		else if (this.sortedItems[y] != null && this.sortedItems[x].state < this.sortedItems[y].state) {
			MenuButton mb = this.sortedItems[x];
			this.sortedItems[x] = this.sortedItems[y];
			this.sortedItems[y] = mb;
		}
	}

	public void paintArrows(Graphics g) {
		Rectangle rcBounds = getBounds();
		this.sortedItems[0] = this.previous;
		this.sortedItems[1] = this;
		this.sortedItems[2] = this.next;
		// Three compare-swaps sort the three slots by descending state, with nulls last.
		swapIfLower(0, 1);
		swapIfLower(1, 2);
		swapIfLower(0, 1);

		// Painting runs from lowest state to highest, so the selected arrow lands on top of its
		// neighbours.
		for (int cx = 2; cx >= 0; cx--) {
			MenuButton target = this.sortedItems[cx];
			if (target != null) {
				int offset;
				// Neighbours are drawn in this component's coordinates. -1 tells paintArrow to
				// shift left by the neighbour's own width.
				if (target == this.previous)
					offset = -1;
				else if (target == this.next)
					offset = rcBounds.width;
				else
					offset = 0;
				this.sortedItems[cx].paintArrow(g, offset);
			}
		}
	}

	public void paintArrow(Graphics g, int offset) {
		Rectangle rcBounds = this.getBounds();
		if (offset < 0)
			offset = -rcBounds.width;
		int width = rcBounds.height * 1 / 3;
		int left = this.previous == null ? width : 2;
		// An open right end leaves room for the tip. A linked end stops 3 px short so the next
		// tab's tip overlaps.
		int right = rcBounds.width - 3 - (this.next == null ? width - 2 : 0);
		int xPoints[] = { left - width + offset, left + offset, right + offset,
				right + width + offset }, yPoints[] = { rcBounds.height - 1, 0, 0, rcBounds.height - 1 };
		// Unselected shading is drawn only when a tab paints itself. The selected fill is also
		// drawn by neighbours.
		if (this.state < 100) {
			if (offset == 0)
				GraphicsUtil.drawShadedShape(g, yPoints[1] + 2, yPoints[0] - 1, xPoints[1] + 1, xPoints[0] + 1, xPoints[2],
						xPoints[3], this.hovered ? Channel.blendColors(Color.gray, this.arrowColor, 50, 50) : Color.gray, Color.white);
		}
		else {
			g.setColor(this.arrowColor);
			g.fillPolygon(xPoints, yPoints, 4);
			g.drawLine(xPoints[0], yPoints[0], xPoints[3], yPoints[3]);
		}
		g.setColor(this.state == 100 ? Color.black : Color.white);
		g.drawLine(xPoints[0] + 1, yPoints[0], xPoints[1] + 1, 0);
		g.drawLine(xPoints[1], 1, xPoints[2], 1);
		g.drawLine(xPoints[2] - 1, 0, xPoints[3] - 1, yPoints[3]);
		g.setColor(Color.gray);
		g.drawPolyline(xPoints, yPoints, 4);

		if(this.state!=100)
		{
			g.setColor(Color.black);
			g.drawLine(xPoints[0] + (this.previous == null ? 1 : 0), yPoints[0], xPoints[3], yPoints[3]);
			g.setColor(Color.gray);
			g.drawLine(xPoints[0] + (this.previous == null ? 1 : 0), yPoints[0] - 1, xPoints[3], yPoints[3] - 1);
		}
		
		g.setColor(Color.black);
		if (this.previous == null)
			g.drawLine(xPoints[0] + 1, yPoints[0], xPoints[0] + 1, yPoints[0]);
		else
			g.drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
		if (this.next == null)
			g.drawLine(offset + rcBounds.width - 2, yPoints[3], offset + rcBounds.width - 1, yPoints[3]);
		else
			g.drawLine(xPoints[3], yPoints[3], xPoints[3], yPoints[3]);
	}

	private final void repaintAll() {
		this.repaint();
		if (this.previous != null)
			this.previous.repaint();
		if (this.next != null)
			this.next.repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Pressing the selected tab does nothing. Otherwise the tab selects itself before
		// notifying the listener.
		if (this.state != 100) {
			this.complete();
			if(actionListener!=null)
				actionListener.actionPerformed(new ActionEvent(this, 0, StringTable.get(1551), e.getModifiers()));
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		hovered = true;
		// Neighbours are repainted too because their arrows overlap this button.
		if (this.hasArrows && this.state < 100) {
			this.repaintAll();
		}
	}

	public void mouseExited(MouseEvent e) {
		hovered = false;
		if (this.hasArrows && this.state < 100) {
			this.repaintAll();
		}
	}

	/**
	 * Gets the milliseconds from now until the end time set by
	 * {@link #startProgress(ClientApplet, long, long, long)}.
	 */
	public long getRemainingTime() {
		// This is negative once the deadline has passed.
		return this.deadline - System.currentTimeMillis();
	}

	/**
	 * Moves the progress end time earlier by the given number of milliseconds.
	 */
	public void advanceDeadline(long millis) {
		// The bar eases toward the new end time, because paint moves shownDeadline gradually.
		this.deadline -= millis;
	}

	/**
	 * Configures this instance such that {@link Graphics#fillRect(int, int, int, int)} would be
	 * called with a width of <code>fWidth</code> and followed by a horizontal gradient
	 * <code>steps</code> pixels wide.
	 */
	public void setFill(int fWidth, int steps) {
		this.fillWidth=fWidth;
		this.fillSteps=steps;
	}

	/**
	 * Sets the colors to be used for the progress indicator.
	 */
	public void setColors(Color[] colors) {
		this.progressColors = colors;
	}

	public static String computeTag(int userId, int magic)
	{
		// Any throwable leads to a null return.
		try {
			Accumulator spaghetti=new Accumulator();
			userId+=spaghetti.step(magic);
			userId*=spaghetti.step(-magic);
			return GraphicsUtil.format(spaghetti.first)+StringTable.get(1549)+GraphicsUtil.format(spaghetti.second);
		} catch(Throwable ex) {
			int salt=magic+(userId+new Object().hashCode());
			return null;
		}
	}
	
	public void setExtraOffset(int o)
	{
		this.extraOffset=o;
	}
}
