package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;

/**
 * A drop-down list that paints its collapsed state and, when shown, pops up
 * a list of string items on the {@link LayoutTarget} of an anchor.
 * <p>
 * Instances are created via {@link #create}, which reads the items and
 * optional size overrides, then {@link #show} attaches the list to an
 * anchor. Either an AWT {@link java.awt.List} or a Swing
 * {@link javax.swing.JList} is used, depending on the host.
 * </p>
 * <p>
 * Selection is tracked via {@code selectedIndex}, which is updated when the
 * mouse is released over the list.
 * </p>
 * <p>
 * Rendering includes an optional icon, a text label and an arrow button
 * with a gradient. Text width and default sizes are computed when
 * {@link #measure()} is called.
 * </p>
 */
public class BubbleListPopup
   implements ItemListener, MouseMotionListener, MouseListener, ActionListener
{
    /**
     * Preferred width of the popup in pixels.
     * <p>
     * Default {@code 0} — the actual width is computed from the longest
     * label or explicitly provided via the config hashtable.
     * </p>
     */
    private int width = 0;
    /**
     * Preferred height of the collapsed popup in pixels.
     * <p>
     * Default {@code 0} — computed from the font metrics when
     * {@link #measure()} is called, unless provided via the config hashtable.
     * </p>
     */
    private int height = 0;
    /** Pixel width of the longest label measured via {@link #measure()}. */
    private int textWidth = 0;
    /** Font used for rendering the list text. */
    private Font font;
    /** Height of a single list row in pixels (applied to JList{@code fixedCellHeight}). */
    private int rowHeight = -1;
    /** Color used to draw item label text. */
    private Color textColor;
    /** Outer outline color of the arrow button. */
    private Color outerOutlineColor;
    /** Inner outline color of the arrow button. */
    private Color innerOutlineColor;
    /** Vertical offset (pixels) applied to the icon when rendered. */
    private int iconOffset;
    /** Gradient colors used for the arrow button. */
    private Color[] gradientColors;
    /** Color used to fill the arrow triangle. */
    private Color arrowColor;
    /** Internal vector of string items shown in the popup list. */
    Vector items = new Vector();
    /**
     * Currently selected item index, or {@code -1} if no selection.
     */
    int selectedIndex = -1;
    /** Image observer passed on when drawing the collapsed state. */
    private ImageObserver observer;
    /**
     * The {@link GraphicsUtil} that owns this popup.
     */
    private final GraphicsUtil host;
    /**
     * The {@link PopupHandle} representing the currently shown popup,
     * or {@code null} if no popup is active.
     */
    private PopupHandle popup;
    /**
     * Vertical offset (pixels) computed while painting, used to align the
     * shown list with the collapsed popup.
     */
    private int textOffset;

    /**
     * Constructs a new empty popup attached to the given host.
     *
     * @param host the {@link GraphicsUtil} that owns this popup
     */
    public BubbleListPopup(GraphicsUtil host)
    {
        this.host = host;
        iconOffset = 1;
        textColor = Color.black;
        outerOutlineColor = new Color(112, 112, 112);
        arrowColor = Color.black;
        innerOutlineColor = Color.white;
        gradientColors = new Color[] {
            new Color(242, 242, 242), new Color(235, 235, 235),
            new Color(219, 219, 219), new Color(207, 207, 207)};
    }

    /**
     * Returns the height of the popup in pixels.
     *
     * @return the popup height
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the width of the popup in pixels.
     *
     * @return the popup width
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Shows the list popup on the {@link LayoutTarget} of the given anchor.
     * <p>
     * If a popup is already active, it is dismissed instead.
     * Otherwise a new {@link PopupHandle} is created and displayed:
     * either an AWT {@link java.awt.List} or a Swing {@link javax.swing.JList} depending on the {@code host}.
     * The list is placed below the anchor, or above it when there is more room there,
     * and shortened when it does not fit.
     * </p>
     *
     * @param unusedX      unused
     * @param unusedY      unused
     * @param x            horizontal origin offset for placement
     * @param y            vertical origin offset for placement
     * @param unusedFlagA  unused
     * @param unusedFlagB  unused
     * @param unusedFlagC  unused
     * @param unusedFlagD  unused
     * @param anchor       the component to which the popup is anchored
     */
    public void show(int unusedX, int unusedY, int x, int y,
                     boolean unusedFlagA, boolean unusedFlagB, boolean unusedFlagC, boolean unusedFlagD, GraphicsUtil anchor)
    {
        // A second call while a popup is open closes it and opens nothing. The field is cleared in
        // actionPerformed, not here, so show stays a toggle until the handle reports back.
        if (popup != null)
        {
            popup.close();
            return;
        }
        LayoutTarget node = anchor.getLayoutTarget();
        // Without a layout target nothing is added and popup stays null, so the next call tries
        // again.
        if (node == null)
        {
            return;
        }
        Component component = host.isHeavyweight()
                              ? createAwtList() : createJList();
        Component[] components = {component};
        node.addComponents(components);
        if (component instanceof List)
        {
            // the rows of an AWT list are as high as its peer (made when it was added) makes them
            List list = (List)component;
            // Preferred heights for one row and for zero rows differ by one row, e.g. 40 - 24 =
            // 16. The max keeps the font-derived value from paint when it is larger.
            rowHeight = Math.max(rowHeight, list.getPreferredSize(1).height - list.getPreferredSize(0).height);
        }
        int screenHeight = node.getContentSize().height;
        // The heavyweight list gets 4 extra pixels, e.g. 16 px rows and 5 items give 16 * 5 + 4 =
        // 84.
        int listHeight = rowHeight * items.size() + (host.isHeavyweight()
                                                     ? 4 : 0);
        Point point;
        int offsetY;
        int offsetX;
        if (node instanceof ComponentNode)
        {
            // centerOf gives the anchor's centre in node coordinates; subtracting half its size
            // gives its top-left corner.
            point = ((ComponentNode)node).centerOf(anchor);
            offsetY = point.y - anchor.getHeight() / 2;
            offsetX = point.x - anchor.getWidth() / 2;
        }
        else
        {
            // Without a ComponentNode the anchor's offset is the difference of the two screen
            // positions.
            Point locationOnScreen = anchor.getLocationOnScreen();
            Point containerLocation = node.getContainer().getLocationOnScreen();
            offsetX = locationOnScreen.x - containerLocation.x;
            offsetY = locationOnScreen.y - containerLocation.y;
        }
        int maxWidth = Math.max(textWidth, getWidth());
        int compHeight = listHeight;
        // y + offsetY + textOffset is the line where a list below the box would start. Room above
        // also excludes the collapsed box itself, hence minus height.
        int topSpace = y + offsetY + textOffset - height;
        int bottomSpace = screenHeight - (y + offsetY + textOffset);
        // The list opens upward only when it does not fit below and there is more room above. Ties
        // go below.
        if (bottomSpace < compHeight && bottomSpace < topSpace)
        {
            // The list's bottom edge meets the box top, overlapping by one pixel. For example, y
            // 100, offsetY 0, textOffset 2, height 20 and listHeight 84 give 100 - 84 + 2 - 20 + 1
            // = -1.
            int top = y - listHeight + offsetY + textOffset - height + 1;
            if (top < 0)
            {
                // Java's % keeps the sign of top, so adjust lies in 1..rowHeight. With top -1 and
                // rowHeight 16, adjust is 15 and compHeight falls by 16 to 68. The bottom edge
                // stays at 83, and only the top moves down to 15.
                int adjust = rowHeight + top % rowHeight;
                compHeight += top - adjust;
                top = adjust;
                // Once shortened, the width allows max(height, 20) pixels beyond the text.
                maxWidth = Math.max(textWidth + Math.max(height, 20), getWidth());
            }
            component.setLocation(x + offsetX, top);
            component.setSize(maxWidth, compHeight);
        }
        else
        {
            // Starts one pixel up so the list covers the box's bottom border.
            int top = y + offsetY + textOffset - 1;
            component.setLocation(x + offsetX, top);
            if (top + compHeight > screenHeight)
            {
                int rest = screenHeight - top;
                // The leftover space is cut down to whole rows, less 4. For example, screenHeight
                // 300, top 250 and rowHeight 16 give 50 - 2 - 4 = 44.
                compHeight = rest - rest % rowHeight - 4;
                maxWidth = Math.max(textWidth + Math.max(height, 20), getWidth());
            }
            component.setSize(maxWidth, compHeight);
        }
        popup = new PopupHandle(components, node);
        // The handle reports its closing to actionPerformed, which removes the container listener
        // added next and clears popup.
        popup.setListener(this);
        node.getContainer().addMouseListener(popup);
    }

    /**
     * Creates a Swing {@link javax.swing.JList} populated with {@link #items}.
     * <p>
     * The list is configured with the calculated row height, font,
     * and mouse listeners to track hover and selection. The item
     * corresponding to {@link #selectedIndex} is highlighted,
     * if valid.
     * </p>
     *
     * @return the configured JList component
     */
    private final Component createJList()
    {
        JList list = new JList(items.toArray());
        // selectedIndex is stored unchecked by create and mouseReleased, so the range is checked
        // here.
        if (selectedIndex > -1 && selectedIndex < items.size())
        {
            list.setSelectedIndex(selectedIndex);
        }
        // Fixed cell height keeps rows rowHeight apart, which mouseMoved relies on when it divides
        // y by rowHeight.
        list.setFixedCellHeight(rowHeight);
        list.setFont(font);
        list.addMouseMotionListener(this);
        list.addMouseListener(this);
        return list;
    }

    /**
     * Creates a heavyweight AWT {@link java.awt.List} populated with {@link #items}.
     * <p>
     * Listeners are registered so the popup can respond to selection
     * and mouse movement events. The item corresponding to
     * {@link #selectedIndex} is selected, if valid.
     * </p>
     *
     * @return the configured AWT List component
     */
    private final Component createAwtList()
    {
        List list = new List();
        for (int i = 0; i < items.size(); i++)
        {
            list.add(items.elementAt(i).toString());
        }
        if (selectedIndex > -1 && selectedIndex < items.size())
        {
            list.select(selectedIndex);
        }
        list.setFont(font);
        list.addMouseMotionListener(this);
        list.addMouseListener(this);
        // itemStateChanged does nothing. Selection is read in mouseReleased.
        list.addItemListener(this);
        return list;
    }

    /**
     * Calculates rendering metrics based on {@link #font} and item labels.
     * <p>
     * Computes {@link #textWidth} – the maximum string width plus a margin.
     * If {@link #height} is not set, derives it from the font’s height.
     * If {@link #width} is not set, computes it as textWidth + height, reserving space for the arrow button. This method is invoked when the popup is created.
     * </p>
     */
    private final void measure()
    {
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        int maxWidth = 0;
        for (int index = 0; index < items.size(); index++)
        {
            maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(items.elementAt(index).toString()));
        }
        // The longest label plus an 8 px margin, e.g. 60 becomes 68.
        textWidth = maxWidth + 8;
        // Sizes set by create are kept; only values of 0 or below are derived here.
        if (height <= 0)
        {
            height = Math.max(fontMetrics.getHeight(), 10);
        }
        if (width <= 0)
        {
            // Adds a square of the box height for the arrow button, e.g. 68 + 15 = 83.
            width = textWidth + height;
        }
    }

    /**
     * Paints the collapsed state of the popup at the given position.
     * <p>
     * Renders a white background and gray border, then invokes
     * {@link #draw} to paint the currently selected text and the
     * arrow button.
     * </p>
     *
     * @param graphics      the graphics context to paint into
     * @param x             horizontal position
     * @param y             vertical position
     * @param itemHeight    height of the item area when collapsed
     * @param font          font used for the text label
     */
    public void paint(Graphics graphics, int x, int y, int itemHeight, Font font)
    {
        int width = getWidth();
        int height = getHeight();
        String text = selectedIndex >= 0 && selectedIndex < items.size()
                      ? (String)items.elementAt(selectedIndex) : "";
        // Only the first paint, while rowHeight is still -1, adopts the passed font and its
        // height. Later calls keep them even if a different font is passed.
        if (rowHeight < 0)
        {
            this.font = font;
            rowHeight = graphics.getFontMetrics(font).getHeight();
        }
        // Centres the item area in the box, e.g. height 20 and itemHeight 14 give 2. show reads
        // this value to line the list up with the box.
        textOffset = (height - itemHeight) / 2 - 1;
        // The local width and height hide the fields. This translation is undone exactly at the
        // end of the method.
        graphics.translate(x, y - height + textOffset);
        graphics.setColor(Color.white);
        graphics.fillRect(0, 1, width - 1, height - 2);
        graphics.setColor(Color.gray);
        graphics.drawRect(0, 1, width - 1, height - 2);
        draw(graphics, width, height, null, observer, textColor, font,
             rowHeight, text, outerOutlineColor, innerOutlineColor, iconOffset,
             gradientColors, arrowColor);
        graphics.translate(-x, -y + height - textOffset);
    }

    /**
     * Factory method that creates and configures a {@link BubbleListPopup} instance.
     * <p>
     * Parses the configuration hashtable for list items (semicolon‑separated), in which case the initial
     * selected index is applied, and optional width/height overrides. Then
     * calls {@link #measure()} to compute internal metrics.
     * </p>
     *
     * @param selected the initial selected item index
     * @param hashtable the configuration hashtable containing items and sizing options
     * @param host the {@link GraphicsUtil} that owns this popup
     * @param font the font used for rendering list text
     * @return a fully configured {@link BubbleListPopup} instance
     */
    public static BubbleListPopup create(int selected, Hashtable hashtable, GraphicsUtil host,
                                         Font font)
    {
        BubbleListPopup bubble = new BubbleListPopup(host);
        bubble.font = font;
        // selectedIndex is taken only when the items key exists, even with a null value. Otherwise
        // it stays -1.
        if (hashtable.containsKey(StringTable.get(29707)))
        {
            Object value = hashtable.get(StringTable.get(29707));
            if (value != null)
            {
                String[] parts = ClientApplet.splitString(value.toString(), ';');
                for (int i = 0; i < parts.length; i++)
                {
                    bubble.items.add(parts[i]);
                }
            }
            bubble.selectedIndex = selected;
        }
        if (hashtable.containsKey(StringTable.get(29467)))
        {
            // A non-numeric size makes Integer.parseInt throw NumberFormatException out of create.
            bubble.height = Integer.parseInt(hashtable.get(StringTable.get(29467)).toString());
        }
        if (hashtable.containsKey(StringTable.get(6001)))
        {
            bubble.width = Integer.parseInt(hashtable.get(StringTable.get(6001)).toString());
        }
        // Must run after items and overrides are set: it measures the items and derives only the
        // sizes still unset.
        bubble.measure();
        return bubble;
    }

    /**
     * Static helper that draws the collapsed drop-down graphic.
     * <p>
     * It renders:
     * <ul>
     *   <li>an optional icon on the left</li>
     *   <li>a text label in the configured colour and font</li>
     *   <li>a small button with gradient and arrow on the right</li>
     * </ul>
     * </p>
     *
     * @param graphics  graphics context to draw into
     * @param width     total width of the graphic
     * @param height    total height of the graphic
     * @param icon      optional icon source (may be {@code null} or {@link ImageHolder#PLACEHOLDER})
     * @param observer  image observer for the icon
     * @param textColor colour of the text
     * @param font      font for the text (may be {@code null} to keep the current one)
     * @param rowHeight row height (not used here)
     * @param text      text to display
     * @param outer     outer outline colour of the arrow button
     * @param inner     inner outline colour of the arrow button
     * @param iconOffset vertical offset for the icon
     * @param gradient  gradient colours for the arrow button
     * @param arrow     colour of the arrow triangle
     */
    public static void draw(Graphics graphics, int width, int height, ImageHolder icon,
                            ImageObserver observer, Color textColor, Font font, int rowHeight,
                            String text, Color outer, Color inner, int iconOffset,
                            Color[] gradient, Color arrow)
    {
        int textX = 4;
        // With no icon, or with the placeholder, the text starts at x 4. Otherwise it starts after
        // the icon plus 2 px.
        if (icon != ImageHolder.PLACEHOLDER && icon != null)
        {
            graphics.drawImage(icon.getImage(), textX,
                               height / 2 - icon.getHeight(null) / 2 + iconOffset,
                               observer);
            textX += icon.getImage().getWidth(null) + 2;
        }
        graphics.setColor(textColor);
        if (font != null)
        {
            graphics.setFont(font);
        }
        Shape clip = graphics.getClip();
        // Limits text to the box interior, intersected with any existing clip. The original clip,
        // null included, is restored after drawing.
        if (clip != null)
        {
            graphics.setClip(clip.getBounds().intersection(new Rectangle(1, 1, width - 2,
                                               height - 2)));
        }
        else
        {
            graphics.setClip(1, 1, width - 2, height - 2);
        }
        // Centres the ascent vertically and lifts it 2 px, e.g. height 20 and ascent 12 give a
        // baseline of 20 - 4 - 2 = 14.
        graphics.drawString(text, textX,
                            height - (height - graphics.getFontMetrics().getAscent()) / 2 - 2);
        graphics.setClip(clip);
        // The button is a square at the right edge. Width 83 and height 20 give an outer 18 px
        // square at x 64 and an inner 16 px square at x 65.
        int size = height - 2;
        graphics.setColor(outer);
        graphics.drawRect(width - size - 1, 1, size, size);
        graphics.setColor(inner);
        size -= 2;
        graphics.drawRect(width - size - 2, 2, size, size);
        int gradX1 = width - size - 1;
        int gradY1 = gradX1;
        int gradX2 = width - 2;
        int gradY2 = gradX2;
        int margin = 3;
        GraphicsUtil.drawShadedShape(graphics, margin, margin + (size - 1), gradX1, gradY1, gradX2, gradY2,
                          gradient[0], gradient[3]);
        int centerX = width - height / 2 + 1;
        // For size 16 the half width is (int)4.57 = 4 and the half height is 2. The tip point is
        // lower, so the arrow points down.
        int arrowHalfWidth = (int)(size / 3.5);
        int centerY = height / 2 + 1;
        int arrowHalfHeight = size / 6;
        graphics.setColor(arrow);
        graphics.fillPolygon(new Polygon(new int[] {
                                         centerX - arrowHalfWidth, centerX,
                                         centerX + arrowHalfWidth}, new int[] {
                                         centerY - arrowHalfHeight, centerY + arrowHalfHeight,
                                         centerY - arrowHalfHeight}, 3));
    }

    //<editor-fold defaultstate="collapsed" desc=" Listeners ">
    /**
     * No-op stub for {@link ItemListener#itemStateChanged} – selection is
     * tracked via {@link #mouseMoved} and {@link #mouseReleased} instead.
     *
     * @param itemEvent ignored
     */
    public void itemStateChanged(ItemEvent itemEvent)
    {
    }

    /** No-op stub for {@link MouseListener#mouseClicked}. */
    public void mouseClicked(MouseEvent mouseEvent)
    {
    }

    /** No-op stub for {@link MouseListener#mouseEntered}. */
    public void mouseEntered(MouseEvent mouseEvent)
    {
    }

    /** No-op stub for {@link MouseListener#mouseExited}. */
    public void mouseExited(MouseEvent mouseEvent)
    {
    }

    /** No-op stub for {@link MouseListener#mousePressed}. */
    public void mousePressed(MouseEvent mouseEvent)
    {
    }

    /**
     * Handles a mouse release – captures the selected index from the
     * AWT or Swing list widget and dismisses the popup.
     *
     * @param mouseEvent the mouse event
     */
    public void mouseReleased(MouseEvent mouseEvent)
    {
        Component source = (Component)mouseEvent.getSource();
        if (source instanceof List)
        {
            // getSelectedIndex can be -1, and it is stored as is. paint then shows an empty label.
            selectedIndex = ((List)source).getSelectedIndex();
        }
        else if (source instanceof JList)
        {
            selectedIndex = ((JList)source).getSelectedIndex();
        }
        if (popup != null)
        {
            // popup is not cleared here; actionPerformed does that when the handle reports.
            popup.close();
        }
    }

    /** No-op stub for {@link MouseMotionListener#mouseDragged}. */
    public void mouseDragged(MouseEvent mouseEvent)
    {
    }

    /**
     * Handles mouse move events to highlight the item under the cursor.
     * <p>
     * Only activates selection when the component height can accommodate
     * all items.</p>
     *
     * @param mouseEvent the mouse event with cursor coordinates
     */
    public void mouseMoved(MouseEvent mouseEvent)
    {
        Component source = (Component)mouseEvent.getSource();
        // Hover selection runs only when every row fits, so y / rowHeight is the index, e.g. y 37
        // with 16 px rows gives row 2.
        if (source.getHeight() >= items.size() * rowHeight)
        {
            if (source instanceof List)
            {
                ((List)source).select(mouseEvent.getY() / rowHeight);
            }
            else
            {
                ((JList)source).setSelectedIndex(mouseEvent.getY() / rowHeight);
            }
        }
    }

    /**
     * Handles an action fired by a popup handle – removes its mouse
     * listener, forgets it if it is the active popup and repaints the host.
     *
     * @param actionEvent carries the popup handle as source
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        Object source = actionEvent.getSource();
        // Every action source reaching this listener must be a PopupHandle, or the cast throws
        // ClassCastException.
        PopupHandle popupHandle = (PopupHandle)source;
        popupHandle.getNode().getContainer().removeMouseListener(popupHandle);
        // A handle that is no longer current still has its container listener removed, but it does
        // not clear the active popup.
        if (popup == source)
        {
            popup = null;
        }
        if (host != null)
        {
            // The host is told only after popup is cleared, so a show call made from it opens a
            // new list.
            host.selectionChanged(this);
            host.repaint();
        }
    }
    //</editor-fold>
}
