/*
 * Draws a tiled image banner behind a name and animates the leading part of the text.
 * paintBackground places a left cap, then the widest middle tile that fits each remaining gap,
 * then a right cap. paintText uses the wall clock, so each repaint moves the bounce and the shade
 * of the highlighted prefix. The overlay and after-icon hooks do nothing and return false.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PulsingTextEffect implements TextPainter {
    final ClientApplet appContext;
    
    static final int[] OFFSETS = new int[] { -1, 0, 1 };
    
    public PulsingTextEffect(ClientApplet appContext) {
        this.appContext = appContext;
    }

    public boolean skipsBackground() {
        return false;
    }

    public boolean usesPlainText() {
        return false;
    }

    public boolean paintBackground(Graphics g, String name, String text, int rowTop, int x, int viewWidth, Rectangle bounds, int textLeft, int baseline) {
        // The banner width comes from the name, not the text; the first element of the metrics
        // array is the FontMetrics.
        int textWidth = ((FontMetrics)GraphicsUtil.fontMetrics(g.getFont())[0]).stringWidth(name);
        ImageHolder leftCap = this.appContext.getImageFor(StringTable.get(28789), null);
        ImageHolder smallTile = this.appContext.getImageFor(StringTable.get(28830), null);
        ImageHolder largeTile = this.appContext.getImageFor(StringTable.get(28873), null);
        ImageHolder mediumTile = this.appContext.getImageFor(StringTable.get(28916), null);
        ImageHolder rightCap = this.appContext.getImageFor(StringTable.get(28959), null);
        // Centres the cap vertically in the row: rowTop 100, cap height 20 and bounds height 30
        // give 100 - 10 + 15 = 105.
        int top = (int)((double)(rowTop - leftCap.getHeight(null) / 2) + bounds.getHeight() / 2.0D);
        int left = x - 12;
        g.drawImage(leftCap.getImage(), left, top, null);
        int tileX = left + leftCap.getWidth(null);

        int endX;
        ImageHolder tile;
        // fill the gap with the widest tile that still fits
        for(endX = textWidth + 40 - (rightCap.getWidth(null) + leftCap.getWidth(null)) + x; tileX < endX; tileX += Math.max(tile.getWidth(null), 1)) {
            int remaining = endX - tileX;
            tile = smallTile;
            // The choice grows from small to medium to large, so the largest tile narrower than
            // the remaining gap wins; the small tile is used even when it overshoots endX.
            if(remaining > mediumTile.getWidth(null)) {
                tile = mediumTile;
            }

            if(remaining > largeTile.getWidth(null)) {
                tile = largeTile;
            }

            g.drawImage(tile.getImage(), tileX, top, null);
        }

        // The right cap goes wherever tiling stopped, which can be past endX.
        g.drawImage(rightCap.getImage(), tileX, top, null);
        return true;
    }

    public boolean paintText(Graphics g, String text, String prefix, int x, int y, Rectangle bounds) {
        Color oldColor = g.getColor();
        long now = System.currentTimeMillis();
        // The phase advances one radian every 350 ms; the colour phase is the same angle shifted
        // by 180 radians.
        double phase = (double)now / 350.0D;
        double colorPhase = phase + 180.0D;
        // The vertical bounce truncates 2·cos to an int in -2..2.
        int bounce = (int)(2.0D * Math.cos(phase));
        // Clamping the prefix to the text keeps both substring calls in range.
        if (prefix.length() > text.length()) prefix = text;
        String head = text.substring(0, prefix.length());
        String tail = text.substring(prefix.length());
        // The shade swings between 150 and 210, giving a yellow of equal red and green with no
        // blue.
        int shade = (int)(180.0D + 30.0D * Math.sin(colorPhase));
        g.setColor(new Color(shade, shade, 0));
        g.drawString(head, x, y + bounce);

        // outline the highlighted part by drawing it shifted in every direction
        for(int dx = 0; dx < OFFSETS.length; ++dx) {
            for(int dy = 0; dy < OFFSETS.length; ++dy) {
                // The unshifted centre position is skipped, so eight offset copies form the
                // outline.
                if(OFFSETS[dx] != 0 || OFFSETS[dy] != 0) {
                    g.drawString(head, x + OFFSETS[dx], y + bounce + OFFSETS[dy]);
                }
            }
        }

        // A white copy drawn last at the centre leaves only the yellow outline showing around it.
        g.setColor(Color.white);
        g.drawString(head, x, y + bounce);
        g.setColor(oldColor);
        // The rest of the text starts right after the prefix's measured width, does not bounce,
        // and uses the caller's original colour.
        g.drawString(tail, ((FontMetrics)GraphicsUtil.fontMetrics(g.getFont())[0]).stringWidth(head) + x, y);
        return true;
    }

    public boolean paintOverlay(Graphics g, String text, String name, int x, int y, Rectangle bounds) {
        return false;
    }

    public boolean paintLast(Graphics g, String text, String name, int x, int y, Rectangle bounds, int iconsEnd) {
        return false;
    }

    public boolean redrawsIcons() {
        return false;
    }

    public boolean paintAfterIcons(Graphics g, String text, String name, int x, int y, Rectangle bounds, int iconsEnd) {
        return false;
    }

}
