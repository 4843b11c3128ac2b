package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;

public class TextBanner extends AbstractEffect
{
    final int spanA = 20000;
    final int spanB = 10000;
    final int spanC = 7000;
    final String[] lines;
    final String title;
    final int maxHeight = 82;
    final int padding = 5;
    final int amplitude = 3;
    final int margin = 15;
    final long riseEnd;
    final long midTime;
    final long endTime;
    boolean useRotation;
    BufferedImage cache;

    public TextBanner(final AppContext appContext, final Hashtable hashtable) {
        super(appContext, hashtable);
        this.useRotation = true;
        this.cache = null;
        this.riseEnd = this.now() + 20000000000L;
        this.midTime = this.riseEnd + 10000000000L;
        this.endTime = this.midTime + 7000000000L;
        String text = hashtable.containsKey(StringTable.get(4752)) ? String.valueOf(hashtable.get(StringTable.get(4752))) : "";
        // The first three '#' are replaced by a fixed string, any others by a space.
        for (int i = 3; i > 0 && text.indexOf('#') >= 0; text = text.substring(0, text.indexOf('#')) + StringTable.get(30161) + text.substring(text.indexOf('#') + 1), --i) {}
        String[] parts = ClientApplet.splitString(text.replace('#', ' '), '\n');
        for (int index = 0; index < parts.length; ++index) {
            parts[index] = parts[index].trim();
            final String[] wrapped = GraphicsUtil.wrapText(parts[index], 162, Toolkit.getDefaultToolkit().getFontMetrics(this.getBannerFont()));
            if (wrapped.length > 1) {
                final String[] expanded = Arrays.copyOf(parts, parts.length + wrapped.length - 1);
                for (int j = 0; j < wrapped.length; ++j) {
                    expanded[index + j] = wrapped[j].trim();
                }
                for (int k = index + 1; k < parts.length; ++k) {
                    expanded[k + wrapped.length - 1] = parts[k];
                }
                parts = expanded;
            }
        }
        while (parts.length > 0 && parts[parts.length - 1].isEmpty()) {
            parts = Arrays.copyOf(parts, parts.length - 1);
        }
        if (parts.length == 0 || (parts.length == 1 && parts[0].isEmpty())) {
            parts = new String[] { StringTable.get(8806) };
        }
        this.lines = parts;
        this.title = (hashtable.containsKey(StringTable.get(31039)) ? String.valueOf(hashtable.get(StringTable.get(31039))) : StringTable.get(31043));
    }

    @Override
    protected boolean updateFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final ImageObserver imageObserver) {
        try {
            this.drawBanner(graphics, x, y, width, height, imageObserver, this.useRotation);
        }
        catch (Exception ex) {
            this.useRotation = false;
            this.drawBanner(graphics, x, y, width, height, imageObserver, false);
        }
        this.drawFallback(graphics, x, y, width, height, imageObserver);
        return this.now() > this.endTime;
    }

    @Override
    protected void drawFrame(final Graphics graphics, final int x, final int y, final ImageObserver imageObserver) {
    }

    private final void drawBanner(Graphics graphics, final int x, final int y, final int width, final int height, final ImageObserver imageObserver, final boolean rotate) {
        int offset;
        if (height < 4 * this.maxHeight) {
            offset = height / 4;
        }
        else {
            offset = this.maxHeight;
        }
        final ImageHolder image = this.loadResource(this.title);
        final ResourceManager border = ResourceManager.getOrCreate(StringTable.get(30992), 495, StringTable.get(31015));
        final int imageWidth = image.getWidth(null);
        final int imageHeight = image.getHeight(null);
        final long now = this.now();
        graphics.setFont(this.getBannerFont());
        final int textWidth = this.maxStringWidth(graphics, this.lines);
        final int boxWidth = Math.max(textWidth + 14, imageWidth);
        final int baseX = width - boxWidth / 2 - imageWidth / 2 - 15;
        int imageX = this.computeX(now, boxWidth, baseX, 2 * width, 0, false);
        int boxX = this.computeX(now, boxWidth, baseX, 2 * width, 1000000000, true);
        final int imageY = this.computeY(height, imageHeight, now, 2 * height);
        final int centerX = imageX + imageWidth / 2;
        AffineTransform transform = null;
        if (rotate) {
            final double angle = (double)(imageX - boxX << 2) / boxX;
            transform = ((Graphics2D)graphics).getTransform();
            ((Graphics2D)graphics).rotate(angle, centerX, imageY + imageHeight - 3);
            boxX = imageX;
        }
        final int textX = boxX + imageWidth / 2 - textWidth / 2;
        final Rectangle rectangle = new Rectangle();
        final int[] lineHeights = new int[this.lines.length];
        final int lineHeight = 20;
        for (int i = 0; i < this.lines.length; ++i) {
            lineHeights[i] = (int)graphics.getFontMetrics().getStringBounds(this.lines[i], graphics).getHeight();
            rectangle.height += lineHeight;
        }
        rectangle.x = textX - 7;
        rectangle.y = imageY + imageHeight + offset - lineHeight + 1;
        rectangle.width = textWidth + 14;
        rectangle.height += 10;
        int textY = lineHeight * 7 / 8;
        if (rectangle.width / rectangle.height >= 3) {
            final float scale = (float)rectangle.width / rectangle.height / 3.0f;
            final int oldHeight = rectangle.height;
            rectangle.height = (int)(rectangle.height * scale);
            textY += (rectangle.height - oldHeight) / 2;
        }
        graphics.setColor(new Color(127, 127, 127, 127));
        graphics.drawLine(centerX - 10, imageY + imageHeight - 3, rectangle.x + 5, rectangle.y + 10);
        graphics.drawLine(centerX + 10, imageY + imageHeight - 3, rectangle.x + rectangle.width - 5, rectangle.y + 10);
        if (this.cache == null) {
            this.cache = new BufferedImage(rectangle.width, rectangle.height, BufferedImage.TYPE_4BYTE_ABGR);
        }
        final Graphics target = graphics;
        graphics = this.cache.getGraphics();
        graphics.setFont(this.getBannerFont());
        graphics.setColor(Color.white);
        graphics.fillRect(4, 4, rectangle.width - 8, rectangle.height - 8);
        border.paint(graphics, 0, 0, rectangle.width, rectangle.height, null, null);
        graphics.setColor(Color.black);
        int lineOffset = 0;
        for (int j = 0; j < this.lines.length; ++j) {
            graphics.drawString(this.lines[j], rectangle.width / 2 - textWidth / 2, textY + lineOffset);
            lineOffset += lineHeight;
        }
        this.cacheImage(this.cache);
        target.drawImage(this.cache, rectangle.x, rectangle.y, imageObserver);
        if (rotate) {
            ((Graphics2D)target).setTransform(transform);
        }
    }

    private final Font getBannerFont() {
        return GraphicsUtil.createFont(true, false, 12);
    }

    private final void drawFallback(final Graphics graphics, final int x, final int y, final int width, final int height, final ImageObserver imageObserver) {
        final ImageHolder image = this.loadResource(this.title);
        this.cacheImage(image.getImage());
        final int imageWidth = image.getWidth(null);
        final int imageHeight = image.getHeight(null);
        final long now = this.now();
        graphics.setFont(this.getBannerFont());
        final int textWidth = this.maxStringWidth(graphics, this.lines);
        final int boxWidth = Math.max(textWidth + 14, imageWidth);
        final int imageX = this.computeX(now, boxWidth, width - boxWidth / 2 - imageWidth / 2 - 15, 2 * width, 0, false);
        final int imageY = this.computeY(height, imageHeight, now, 2 * height);
        graphics.drawImage(image.getImage(), imageX, imageY, imageObserver);
    }

    private final int computeY(final int height, final int imageHeight, final long time, final int offscreen) {
        int y = offscreen;
        if (time < this.riseEnd) {
            y = (int)((height + imageHeight - 5) * (1.0f - this.millisPerItem(this.getStartTime(), 20000))) + 5;
        }
        else if (time < this.midTime) {
            y = 5 + (int)(Math.sin(12.566370614359172 * this.millisPerItem(this.riseEnd, 10000)) * 3.0);
        }
        else if (time < this.endTime) {
            y = 5 + (int)(Math.sin(12.566370614359172 * this.millisPerItem(this.midTime, 7000)) * 3.0);
        }
        return y;
    }

    private final int computeX(final long time, final int boxWidth, final int baseX, final int offscreen, final int delay, final boolean wobble) {
        int x = offscreen;
        final long shifted = time - delay;
        if (shifted < this.riseEnd) {
            x = baseX - (int)(60.0 * Math.cos(4.71238898038469 * this.millisPerItem(this.getStartTime() + delay, 20000) + Math.PI));
        }
        else if (shifted < this.midTime && !wobble) {
            x = baseX;
        }
        else if (shifted < this.midTime && wobble) {
            x = baseX - (int)(10.0 * Math.cos(Math.PI * (4.0f * this.millisPerItem(this.getStartTime() + delay, 10000)) + 1.5707963267948966));
        }
        else if (shifted < this.endTime) {
            x = baseX + (int)(2 * (boxWidth + 15) * this.millisPerItem(this.midTime + delay, 7000));
        }
        return x;
    }

    private final int maxStringWidth(final Graphics graphics, final String[] array) {
        int max = 0;
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        for (int i = 0; i < array.length; ++i) {
            max = Math.max(max, fontMetrics.stringWidth(array[i]));
        }
        return max;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public boolean needsRepaint() {
        return true;
    }

    @Override
    public void update() {
    }
}
