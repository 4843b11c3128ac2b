package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Display area that renders a formatted time relative to a given point in time.
 * The label can render itself as multiple lines; the final line omits the
 * trailing separator when its size is measured.
 */
public class CountdownLabel {
    /**
     * Substitutions applied to configured format strings.
     */
    private static final Map replacements = new HashMap();
    static {
        replacements.put(StringTable.getStringById(31853), StringTable.getStringById(31856));
        replacements.put(StringTable.getStringById(31884), StringTable.getStringById(31891));
        replacements.put(StringTable.getStringById(31912), StringTable.getStringById(31919));
        replacements.put(StringTable.getStringById(31954), StringTable.getStringById(31962));
        replacements.put(StringTable.getStringById(32010), StringTable.getStringById(32013));
        replacements.put(StringTable.getStringById(32039), StringTable.getStringById(32046));
        replacements.put(StringTable.getStringById(32065), StringTable.getStringById(32072));
        replacements.put(StringTable.getStringById(32109), StringTable.getStringById(32117));
    }

    /**
     * The listener notified of size changes and asked for redraws.
     */
    private GraphicsUtil.Listener listener;

    /**
     * The font to use for drawing this element's text.
     */
    private Font font;

    /**
     * The color to use for drawing the text for each component line.
     */
    private Color color;

    /**
     * Font metrics for the configured font.
     */
    private FontMetrics metrics;

    /**
     * Whether lines are drawn through the text renderer instead of directly.
     */
    private boolean outlined;

    /**
     * The client time at which the label was configured.
     */
    private long startTime;

    /**
     * The offset to be applied (after the start time) to the timer display.
     * If the countsDown flag is off, we'll use this value as given, otherwise
     * negated.
     */
    private long offset;

    /**
     * The format string passed to the time formatter.
     */
    private String format;

    /**
     * Text shown once the time has run out, split into lines by the separator.
     */
    private String text;

    /**
     * If true, formatted lines keep text that would otherwise be removed.
     */
    private boolean keepMarkup = false;

    /**
     * If true, the remaining time is negated before it is displayed.
     */
    private boolean countsDown = false;

    private ClientApplet context;

    private boolean trimLines = true;

    /**
     * Creates a label that will draw on the given listener.
     *
     * @param context  the applet supplying the platform flavor for the default format.
     * @param owner    the listener holding this countdown label.
     * @param font     the font to draw with.
     * @param color    the color to draw with.
     * @param outlined if true, lines are drawn through the text renderer.
     */
    public CountdownLabel(ClientApplet context, GraphicsUtil.Listener owner, Font font, Color color, boolean outlined) {
        this.context = context;
        listener = owner;
        this.outlined = outlined;
        setFont(font);
        this.color = color;

        format = (String) replacements.get(
                context.getPlatformFlavor() == 1 ? StringTable.getStringById(32010) : StringTable.getStringById(31853));

    }

    public void setFont(Font font) {
        this.font = font;
        this.metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    /**
     * Initializes the timer offset, text, format and flags of this element from
     * the given parameters.  Errors are reported and otherwise ignored.
     *
     * @param data The list of parameters defining the component layout and timer offsets.
     */
    public void configure(Hashtable data) {
        try {
            startTime = ClientApplet.getTimeMillis();

            Object start = data.get(StringTable.getStringById(32162));
            if (start instanceof Integer) {
                offset = ((Number) start).intValue();
            } else if (start instanceof String) {
                offset = Long.parseLong((String) start);
            }

            text = (String) data.get(StringTable.getStringById(32167));

            if (data.containsKey(StringTable.getStringById(32178))) {
                format = (String) data.get(StringTable.getStringById(32178));
                if (replacements.containsKey(format)) {
                    format = (String) replacements.get(format);
                }
            }
            if (data.containsKey(StringTable.getStringById(32185))) {
                keepMarkup = ((Integer) data.get(StringTable.getStringById(32185))).intValue() > 0;
            }
            if (data.containsKey(StringTable.getStringById(32191))) {
                countsDown = ((Integer) data.get(StringTable.getStringById(32191))).intValue() > 0;
                if (countsDown) {
                    offset = -offset;
                }
            }
        } catch (Exception t) {
            ClientApplet.debugException(t);
        }
    }

    /**
     * Creates one line item per separated segment of the time format, or of the
     * text if that has more segments and the label does not count down.
     *
     * @return the array of lines for rendering.
     */
    public LabelLine[] createLines() {
        int timeLines = format.split(StringTable.getStringById(5313)).length;
        if (!countsDown && text != null && !text.trim().equals("")) {
            timeLines = Math.max(timeLines, text.split(StringTable.getStringById(5313)).length);
        }
        LabelLine[] lines = new LabelLine[timeLines];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new LabelLine(i);
        }
        return lines;
    }

    /**
     * A single line of text in a countdown label.
     */
    public final class LabelLine {
        /**
         * The index that this line has been assigned; used to pick this line's
         * segment and to determine whether the last line is being rendered.
         */
        private final int index;

        /**
         * The positional width as assigned to this line item.
         */
        private int width;

        /**
         * The positional height as assigned to this line item.
         */
        private int height;

        /**
         * Creates an uninitialized label line at a specified index position, relative
         * to the other lines in the label.
         */
        private LabelLine(int index) {
            this.index = index;
        }

        /**
         * Draws the specified line at a given (x, y) location on the Graphics2D instance.
         */
        public void draw(Graphics2D g, int x, int y) {
            g.setColor(color);
            g.setFont(font);

            boolean endOfList = false;

            String value = text;

            long timeRemaining = (startTime + offset) - ClientApplet.getTimeMillis();
            if (countsDown) {
                timeRemaining = -timeRemaining;
            }

            if (!countsDown && timeRemaining < 0) {
                if (value == null || "".equals(value)) {
                    value = null;
                } else {
                    if (StringTable.getStringById(25961).equals(value)) {
                        final GraphicsUtil target = listener.getTarget();
                        if (target != null) {
                            final Frame frame = target.getFrame();
                            if (frame != null) {
                                frame.dispose();
                            }
                        }
                    }
                    final String[] segments = value.split(StringTable.getStringById(5313));
                    if (index < segments.length) {
                        value = segments[index];

                        if (index == segments.length - 1) {
                            endOfList = true;
                        }
                    } else {
                        value = null;
                    }
                }
            } else {
                String[] segments = TimeFormatter.formatTime(timeRemaining, format).split(StringTable.getStringById(5313));
                if (index < segments.length) {
                    value = segments[index];
                    if (index == segments.length - 1) {
                        endOfList = true;
                    }

                    if (!keepMarkup) {
                        value = value.replaceAll(StringTable.getStringById(31620), "");
                    }
                    value = value.replaceAll(StringTable.getStringById(31634), "");
                    if (trimLines) {
                        value = value.replaceAll(StringTable.getStringById(31641), StringTable.getStringById(5313)).trim();
                    }
                } else {
                    value = null;
                }
            }

            if (value != null && !"".equals(value)) {
                setSize(metrics.stringWidth(value + (endOfList ? "" : StringTable.getStringById(5313))),
                        metrics.getHeight());
                if (outlined) {
                    TextRenderer.drawText(g, 1.0F, StringTable.getStringById(31644) + value, x,
                            y + metrics.getAscent(), 1, font.getSize(), font.isBold(), false, color, null);
                } else {
                    g.drawString(value, x, y + metrics.getAscent());
                }

                // Now we queue up the next repaint shortly after the displayed second changes
                if (countsDown) {
                    if (timeRemaining <= 0) {
                        int queueTime = (int) ((-timeRemaining + 5) % 1000);
                        if (queueTime < 10) {
                            queueTime += 1000;
                        }
                        listener.scheduleRedraw(queueTime);
                    } else {
                        int queueTime = (int) (1000 - (timeRemaining - 5) % 1000);
                        if (queueTime < 10) {
                            queueTime += 1000;
                        }
                        listener.scheduleRedraw(queueTime);
                    }
                } else if (timeRemaining > 0) {
                    // With time still left, queue the redraw near the next second boundary
                    int queueTime = (int) ((timeRemaining + 5) % 1000);
                    if (queueTime < 10) {
                        queueTime += 1000;
                    }
                    listener.scheduleRedraw(queueTime);
                }
                // Once the time has run out without counting down, no redraw is queued
            } else {
                setSize(0, 0);
            }

            if (listener.isVisible()) {
                g.drawRect(x, y, width, height);
            }
        }

        /**
         * Causes the invalidate method of the listener to be called if either
         * the width or height are different.
         */
        public void setSize(int width, int height) {
            boolean invalid = this.width != width || this.height != height;
            this.width = width;
            this.height = height;
            if (invalid) {
                listener.invalidate();
            }
        }

        /**
         * Returns the height configured on this line element.
         */
        public int getHeight() {
            return height;
        }

        /**
         * Returns the width configured last time the line was drawn.
         */
        public int getWidth() {
            return width;
        }
    }
}
