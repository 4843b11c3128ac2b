/*
 * A Swing text field that paints itself through paintText into whatever Graphics it is given. It
 * draws background, border, the text before, inside and after the selection, a blue selection box
 * and a blinking caret, scrolled horizontally so the caret stays in view. Key events from another
 * component are passed to the KeyListener methods, which re-target them to this field and process
 * them. Enter also fires the optional action listener. Each repaint also repaints the parent.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.JTextField;

public class TextInputField extends JTextField implements KeyListener {
	
	////////// CONSTANTS //////////
	
	private static final long serialVersionUID = 1L;
	
	////////// STATE //////////
	
	private final int slot;
	/**
	 * Repainted together with this field whenever the field repaints.
	 */
	private final Component parent;
	private Color borderColor;
	private String tag;
	private ActionListener actionListener;
	
	/**
	 * How many pixels the text is shifted left; it is kept between paints, so scrolling follows
	 * the caret step by step.
	 */
	private float scrollOffset;
	
	////////// INITIALIZERS //////////

	public TextInputField(final int slot, final String initialText, final int fontSize, final Component parent, final Hashtable defs, final Color color) {
		// Initialize subcomponents.
		super();
		
		this.slot = slot;
		this.scrollOffset = 0.0F;
		this.parent = parent;
		this.setText(initialText);
		this.setForeground(color);
		
		// Configure text field font.
		this.setFont(GraphicsUtil.createFont(false, false, fontSize));
		
		// Apply style.
		applyStyle(defs);
		
		// Allow user interaction.
		this.setEnabled(true);
		this.setVisible(true);
		this.getCaret().setVisible(true);
		
		// Calculate sizes.
		final BufferedImage b = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
		// The image is one pixel, so this paint pass draws nothing that is kept.
		super.paint(b.getGraphics());
	}
	
	private final void applyStyle(final Hashtable defs) {
		this.setBackground(colorOf(defs, StringTable.get(5965), Color.white));

		// Apply border.
		this.borderColor = colorOf(defs, StringTable.get(5981), Color.black);

		// Label
		this.tag = (String)defs.get(StringTable.get(5993));
		
		// Size
		final int width = intOf(defs, StringTable.get(6001), 75);
		// The height is the font size plus 4, so a 12-point font gives 16 pixels; the default
		// width is 75.
		this.setSize(new Dimension(width, this.getFont().getSize() + 4));
	}
	
	private final Color colorOf(final Hashtable defs, final String name, final Color defaultValue) {
		try {
			// A missing key makes toString fail on null, and that exception is caught, so the
			// default is used.
			final Color color = GraphicsUtil.parseColor(defs.get(name).toString());
			return color != null ? color : defaultValue;
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	private final int intOf(final Hashtable defs, final String name, final int defaultValue) {
		try {
			// A missing or non-numeric value falls back to the default.
			return Integer.parseInt(defs.get(name).toString());
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public void setActionListener(final ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	////////// PAINTING ///////////
	
	public static boolean isCaretBlinkOn() {
		// True for alternate 500-millisecond periods, so the caret blinks once a second.
		return (System.currentTimeMillis() / 500) % 2 == 0;
	}

	public String getTag() {
		return tag;
	}

	public void paintText(final Graphics g, final boolean drawCaret) {
		final Color foreground = this.getForeground();
		final FontMetrics fm = g.getFontMetrics();
		final int selectionStart = this.getSelectionStart();
		final int selectionEnd = this.getSelectionEnd();
		// True when the caret sits at the selection's start, so the caret is drawn before the
		// selected text rather than after it.
		final boolean isAtStart = (selectionStart == this.getCaretPosition());

		String beforeSelection = this.getText();
		String inSelection = "";
		String afterSelection = "";
		// Without a selection, start and end both equal the caret, so the middle part is empty.
		if ((selectionStart != -1) && (selectionEnd != -1)) {
			afterSelection = beforeSelection.substring(selectionEnd);
			inSelection = beforeSelection.substring(selectionStart, selectionEnd);
			beforeSelection = beforeSelection.substring(0, selectionStart);
		}
		else if (selectionStart != -1) {
			afterSelection = beforeSelection.substring(selectionEnd);
			beforeSelection = beforeSelection.substring(0, selectionStart);
		}
		final Rectangle2D beforeBounds = fm.getStringBounds(beforeSelection, g);
		final Rectangle2D inBounds = fm.getStringBounds(inSelection, g);
		final Rectangle2D afterBounds = fm.getStringBounds(afterSelection, g);
		
		// Caret x in text coordinates: with 40 pixels before and a 20-pixel selection, it is 40 at
		// the start and 60 at the end.
		final float caretPosition = (float)(beforeBounds.getWidth() + (isAtStart ? 0 : inBounds.getWidth()));
		final Dimension size = this.getSize();
		
		// Clear.
		if (this.getBackground() != null) {
			g.setColor(this.getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}
		
		// Draw border, if any.
		if (borderColor != null) {
			g.setColor(borderColor);
			g.drawRect(0, 0, size.width - 1, size.height - 1);
		}
		
		// Calculate offset.
		this.scrollOffset = clampScroll(this.scrollOffset, caretPosition, (float)(beforeBounds.getWidth() + inBounds.getWidth() + afterBounds.getWidth()), size.width);
		
		// Draw.
		final int baselineY = fm.getMaxAscent() + 1;
		// Two pixels of left padding, then shifted by the scroll offset.
		float xOffset = 2;
		
		xOffset += -this.scrollOffset;

		// Draw before selection.
		g.setColor(foreground);
		g.drawString(beforeSelection, (int)xOffset, baselineY);
		
		// Draw selection box, if any.
		xOffset += beforeBounds.getWidth();
		g.setColor(Color.blue);
		// The box uses the string bounds relative to the baseline, so it spans ascent to descent;
		// with no selection its width is zero.
		final Rectangle2D.Double selFrame = new Rectangle2D.Double(xOffset + inBounds.getX(), baselineY + inBounds.getY(), inBounds.getWidth(), inBounds.getHeight());
		g.fillRect((int)selFrame.x, (int)selFrame.y, (int)selFrame.width, (int)selFrame.height);
		g.setColor(Color.white);
		g.drawString(inSelection, (int)xOffset, baselineY);
		
		// Draw after selection.
		xOffset += inBounds.getWidth();
		
		g.setColor(foreground);
		g.drawString(afterSelection, (int)xOffset, baselineY);

		// Draw caret, if this is the active component.
		if (drawCaret && TextInputField.isCaretBlinkOn()) {
			g.setColor(foreground);
			int lineHeight = baselineY + 1;
			// The caret runs from y 3 down to at most 3 pixels above the bottom edge.
			if (lineHeight >= (size.height - 3)) lineHeight = size.height - 3;
			
			g.drawLine((int)(caretPosition - this.scrollOffset + 2), 3, (int)(caretPosition - this.scrollOffset + 2), lineHeight);
		}
	}
	
	/**
	 * Calculates the horizontal scroll offset of the field, keeping the caret
	 * inside the visible area and not scrolling past either end of the text.
	 */
	
	private final float clampScroll(final float current, final float caretPos, final float stringLength, final int windowWidth) {
		// Set offset to left of cursor position
		final int spacing = 5;
		float offset = current;
		// Keeps 5 pixels of space around the caret: with window 75, offset 0 and caret at 100, the
		// offset becomes 100 + 5 - 75 = 30.
		if (offset > caretPos - spacing) {
			offset = caretPos - spacing;
		} else if (caretPos > (offset + windowWidth - spacing)) {
			offset = caretPos + spacing - windowWidth;
		}
		
		// Do not scroll past the end of the text.
		float rightEdge = offset + windowWidth;
		// For short text the result can go negative, for example 50 + 5 - 75 = -20, and the next
		// step clamps it to 0.
		if (rightEdge > (stringLength + spacing)) {
			offset = (stringLength + spacing - windowWidth);
		}

		// Do not scroll past the start of the text.
		if (offset < 0) offset = 0;
		
		return offset;
	}
	
	////////// EVENTS //////////
	
	////////// KEY EVENTS //////////

	public void keyPressed(final KeyEvent e) {
		// The event came from another component, so its source is reset to this field before Swing
		// handles it.
		e.setSource(this);
		this.processKeyEvent(e);
		if (e.getKeyChar() == '\n') {
			// The action command is the field's current text.
			if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this, 0, this.getText(), e.getWhen(), e.getModifiers()));
		}
		
		repaint();
	}
	
	public void keyReleased(final KeyEvent e) {
		e.setSource(this);
		this.processKeyEvent(e);
		
		repaint();
	}
	
	public void keyTyped(final KeyEvent e) {
		e.setSource(this);
		this.processKeyEvent(e);
		
		repaint();
	}
	
	////////// INPUT EVENTS //////////
	
	public void processMouseEvent(final MouseEvent e) {
		super.processMouseEvent(e);
	}
	
	public void processMouseMotionEvent(final MouseEvent e) {
		super.processMouseMotionEvent(e);
	}

	////////// REPAINT //////////
	
	public void repaint() {
		super.repaint();
		if (parent != null) parent.repaint();
	}

	////////// RESOURCES //////////
	
	public void release() {
		// Drops the caret and the listener.
		this.setCaret(null);
		this.actionListener = null;
	}
}
