/*
 * Draws a strip of image tiles behind a word and outlines text in the inverse of the current
 * colour. The caps and five middle tiles are loaded once, in the constructor. paintBackground
 * draws a left cap, a run of middle tiles picked from the word's hash code, then a right cap.
 * paintText draws the outline and then the text in its original colour. The remaining hooks do
 * nothing and return false.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TileBorderTextEffect implements TextPainter {
    final ClientApplet appContext;
    static final int[] OFFSETS = new int[] { -1, 0, 1 };
    private ImageHolder leftCap;
    private ImageHolder[] middleTiles;
    private ImageHolder rightCap;

    public TileBorderTextEffect(ClientApplet appContext) {
        this.appContext = appContext;
        this.leftCap = appContext.getImage(StringTable.get(28434));
        this.middleTiles = new ImageHolder[5];
        this.middleTiles[0] = appContext.getImage(StringTable.get(28479));
        this.middleTiles[1] = appContext.getImage(StringTable.get(28532));
        this.middleTiles[2] = appContext.getImage(StringTable.get(28585));
        this.middleTiles[3] = appContext.getImage(StringTable.get(28638));
        this.middleTiles[4] = appContext.getImage(StringTable.get(28691));
        this.rightCap = appContext.getImage(StringTable.get(28744));
    }

    public boolean skipsBackground() {
        return false;
    }

    public boolean usesPlainText() {
        return false;
    }

    public boolean paintBackground(Graphics g, String word, String text, int rowTop, int x, int viewWidth, Rectangle bounds, int textLeft, int baseline) {
        int textWidth = ((FontMetrics)GraphicsUtil.fontMetrics(g.getFont())[0]).stringWidth(word);
        // Centres the cap against a 27 px band: a cap 31 high in bounds 20 high gives top = rowTop
        // - 2 + 10.
        int top = (int)((double)(rowTop - (this.leftCap.getImage().getHeight(null) - 27) / 2) + bounds.getHeight() / 2.0D);
        int tileX = x - 15;
        g.drawImage(this.leftCap.getImage(), tileX, top, null);
        tileX += this.leftCap.getWidth(null);
        // The tiles end at x + textWidth + 23 minus both cap widths; text 50 wide with caps 8 wide
        // ends at x + 57.
        int endX = textWidth - (this.rightCap.getImage().getWidth(null) + this.leftCap.getImage().getWidth(null)) + x + 23;
        // the word's hash picks the tile sequence, so a word always looks the same
        int hash = Math.max(0, Math.abs(word.hashCode()));
        // The first tile always comes from index 1..4, never 0; a hash of 10 gives 10 % 4 + 1 = 3.
        ImageHolder tile = this.middleTiles[hash % (this.middleTiles.length - 1) + 1];
        g.drawImage(tile.getImage(), tileX, top, null);

        // A tile width of zero or less still advances by 1, so the loop ends.
        for(tileX += Math.max(tile.getWidth(null), 1); tileX < endX; tileX += Math.max(tile.getWidth(null), 1)) {
            // Each later tile divides the hash by 7 and takes the remainder by 5; a hash of 10
            // gives tile 1 and then tile 0 from then on, because the hash has reached 0.
            hash = hash / 7;
            int tileIndex = hash % this.middleTiles.length;
            tile = this.middleTiles[tileIndex];
            g.drawImage(tile.getImage(), tileX, top, null);
        }

        g.drawImage(this.rightCap.getImage(), tileX, top, null);
        return true;
    }

    public boolean paintText(Graphics g, String text, String name, int x, int y, Rectangle bounds) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        // Each channel is inverted, so black text gets a white outline.
        g.setColor(new Color(255 - oldColor.getRed(), 255 - oldColor.getGreen(), 255 - oldColor.getBlue()));
        GraphicsUtil.drawTextOutline(g, text, x, y, 1);
        g.setColor(oldColor);
        g.drawString(text, x, y);
        // Restores the font captured at the start, undoing any font change made while drawing the
        // outline.
        g.setFont(oldFont);
        return false;
    }

    public boolean paintOverlay(Graphics graphics, String text, String name, int x, int y, Rectangle bounds) {
        return false;
    }

    public boolean paintLast(Graphics graphics, String text, String name, int x, int y, Rectangle bounds, int iconsEnd) {
        return false;
    }

    public boolean redrawsIcons() {
        return false;
    }

    public boolean paintAfterIcons(Graphics graphics, String text, String name, int x, int y, Rectangle bounds, int iconsEnd) {
        return false;
    }

}
