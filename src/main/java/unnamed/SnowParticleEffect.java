/*
 * Animates columns of sparkle particles, then plays a two-stage ending. The first updateFrame
 * builds the columns from the view width; each column gets a particle count that follows a wave
 * and tapers toward both edges. Every update draws the particles until none reports motion. After
 * that, the particles stay as dots while a banner image slides in from the left and thins out the
 * columns it has passed. Once the banner leaves the right edge, a second image appears in the
 * bottom-right corner, and updateFrame returns true after 9 seconds. drawFrame is empty, so all
 * drawing happens through updateFrame.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;

public class SnowParticleEffect extends AbstractEffect {
    private volatile boolean started;
    private Sparkle[][] particles;
    private boolean fading;
    private boolean faded;
    private int snowX;
    private long lastResetTime;
    private long fadeStart;
    private ImageHolder bannerImage;
    private ImageHolder flakeImage;

    public SnowParticleEffect(ClientApplet appContext, Hashtable vars) {
        super(appContext, vars);
        this.bannerImage = appContext.getImageFor(StringTable.get(5193), null);
    }

    private final void initParticles(int width, int height) {
        // Only the first call builds particles; later calls with a different width or height keep
        // the original layout.
        if (!this.started) {
            this.started = true;
            // Uses three tenths of the width in integer steps, clamped to 150..300 columns; a
            // width of 800 gives 2400 / 5 / 2 = 240.
            int columns = width * 3 / 5 / 2;
            if (columns > 300) {
                columns = 300;
            }

            if (columns < 150) {
                columns = 150;
            }

            // A random seed shifts the wave, so the column heights differ between runs.
            double seed = Math.random() * 100.0D;
            // The amplitude setting defaults to 12 when the property is absent or not an Integer.
            int amplitude = this.getIntProperty(StringTable.get(5291), 12);
            this.particles = new Sparkle[columns][];

            for(int column = 0; column < columns; ++column) {
                int count = this.particleCount(column, columns, amplitude, seed);
                this.particles[column] = new Sparkle[count];

                for(int k = 0; k < count; ++k) {
                    this.particles[column][k] = new Sparkle(height);
                }

                // Each column is ordered by Sparkle's own comparison, so index k reflects that
                // order when drawing.
                Arrays.sort(this.particles[column]);
            }
        }

    }

    private final int particleCount(double column, int columns, int amplitude, double seed) {
        // fades towards both edges, wave-shaped in between
        double edgeFactor = 0.5D - Math.abs((double)(column / (float)columns) - 0.5D);
        if (edgeFactor > 0.05D) {
            edgeFactor = 0.05D;
        }

        edgeFactor *= 20.0D;
        double phase = seed + column / 30.0;
        // The outer sine lies in -1..1, so a middle column gets between two thirds and four thirds
        // of the amplitude before truncation; amplitude 12 gives 8 to 16 particles.
        return (int)(edgeFactor * (this.sine(
                this.sine(phase) * 2.0D + this.sine(phase / 2.0D) * 3.0D) * amplitude / 3.0D + amplitude));
    }

    private final double sine(double value) {
        return Math.sin(value);
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public boolean needsRepaint() {
        return true;
    }

    @Override
    protected void drawFrame(Graphics g, int x, int y, ImageObserver observer) {
    }

    @Override
    public boolean updateFrame(Graphics g, int x, int y, int width, int height, ImageObserver imageObserver) {
        // Particles are built here because width and height are first known on update.
        this.initParticles(width, height);
        return this.drawParticles(g, width, height);
    }

    private final boolean drawParticles(Graphics g, int width, int height) {
        boolean anyMoving = false;
        int elapsed = this.elapsedMillis();
        // The checks run in this order: the corner-image stage once faded, then the banner while
        // fading, otherwise the particles.
        if(this.faded && this.drawIntro(g, width, height)) {
            return true;
        } else if(this.fading && (!this.faded && this.drawBanner(g, width, height))) {
            // The fade clock starts as the banner leaves, and the corner image times its delays
            // from it.
            this.faded = true;
            this.fadeStart = now();
            return false;
        } else {
            int columnCount = this.particles.length;
            int center = columnCount / 2;

            for(int column = 0; column < columnCount; ++column) {
                Sparkle[] row = this.particles[column];

                for(int k = 0; k < row.length; ++k) {
                    Sparkle sparkle;
                    if((sparkle = row[k]) != null) {
                        if(this.fading) {
                            // While fading, each particle is drawn as a dot and its motion no
                            // longer counts. The last argument places k in a band from 0 to 2 by
                            // its position in the column.
                            sparkle.drawDot(g, column - center, k, width, height, elapsed, 3 * k / row.length);
                        } else {
                            // anyMoving ends true if any single particle reports that it still
                            // moved.
                            anyMoving |= sparkle.draw(g, column - center, k, width, height, elapsed, 3 * k / row.length);
                        }
                    }
                }
            }

            // When nothing moved, or every column is empty, fading begins and the banner clock
            // restarts.
            if(!anyMoving && !this.fading) {
                this.fading = true;
                this.resetTimer();
            }

            return false;
        }
    }

    private final boolean drawIntro(Graphics g, int width, int height) {
        // The image is fetched again on each call until a real image is available; after that the
        // duplicate() result is kept.
        if(this.flakeImage == null || !this.flakeImage.isRealImage()) {
            this.flakeImage = super.resources.getImageFor(StringTable.get(5237), null);
            if(this.flakeImage != null && this.flakeImage.isRealImage()) {
                this.flakeImage = this.flakeImage.duplicate();
            }
        }

        int elapsed = millisSince(this.fadeStart);
        int imageWidth = this.flakeImage.getWidth(null);
        int imageHeight = this.flakeImage.getHeight(null);
        // Nothing is drawn for the first 2000 ms after the fade starts. After that the image sits
        // in the bottom-right corner, and true is returned past 9000 ms.
        if(elapsed > 2000) {
            this.flakeImage.draw(g, width - imageWidth, height - imageHeight, null);
            this.cacheImage(this.flakeImage.getImage());
            return elapsed > 9000;
        } else {
            return false;
        }
    }

    private final boolean drawBanner(Graphics g, int width, int height) {
        this.bannerImage = super.resources.getImageFor(StringTable.get(5193), null);
        // The clock is offset by 20 s, so snowX stays negative for 20 s after reset and then grows
        // by 50 px per second; 22 s after reset, 2000 ms gives 100.
        this.snowX = millisSince(this.lastResetTime + 20000000000L) * 50 / 1000;
        this.removeOffscreen(width);
        int bannerWidth = this.bannerImage.getWidth(null);
        // The banner's right edge is at snowX and its bottom edge is on the view's bottom.
        g.drawImage(this.bannerImage.getImage(), this.snowX - bannerWidth, height - this.bannerImage.getHeight(null), null);

        this.cacheImage(this.bannerImage.getImage());

        // Returns true once the banner's left edge has moved past the right side of the view.
        return this.snowX - bannerWidth > width;
    }

    private final void resetTimer() {
        this.snowX = 0;
        this.lastResetTime = now();
    }

    private final void removeOffscreen(int width) {
        // With width 800 and 240 columns, the start is (800 - 480) / 2 = 160, so snowX 260 clears
        // (260 - 160) / 2 = 50 columns. A negative value clears nothing.
        int cleared = (this.snowX - (width - 2 * this.particles.length) / 2) / 2;
        if (cleared >= this.particles.length) {
            // Once every column is passed, an empty array leaves nothing to draw.
            this.particles = new Sparkle[0][];
        } else if (cleared >= 0) {
            for(int column = 0; column < cleared; ++column) {
                if (this.particles[column].length > 0) {
                    this.particles[column] = new Sparkle[0];
                }
            }

            // Columns beyond the cleared ones may keep at most 4, 5, 6 and so on sparkles, one
            // more for each column. The loop stops at the first column already within its limit.
            for(int column = cleared; column < this.particles.length && !this.trimParticles(this.particles[column], column - cleared + 4);
                    ++column) {
            }
        }

    }

    private final boolean trimParticles(Sparkle[] sparkles, int max) {
        int excess = 0;

        int index;
        // Counts only the leading non-null entries, because trimming leaves its nulls at the end.
        for(index = 0; index < sparkles.length && sparkles[index] != null; ++index) {
            ++excess;
        }

        excess -= max;
        if(excess <= 0) {
            return true;
        } else {
            // Shifts the entries left by the excess, dropping the first ones; 10 sparkles with max
            // 6 keep former entries 4..9 at 0..5 and null the rest. The array length stays the
            // same, and drawing skips the nulls.
            for(index = 0; index < sparkles.length; ++index) {
                if(index + excess < sparkles.length) {
                    sparkles[index] = sparkles[index + excess];
                } else {
                    sparkles[index] = null;
                }
            }

            return false;
        }
    }

    public void reset() {
    }
}
