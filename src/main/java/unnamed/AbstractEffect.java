/*
 * Base class for timed visual overlays: each instance gets a 24-bit id from a shared counter and
 * records its start time, and settings are read from the shared property table with fallbacks.
 * Elapsed time is reported in milliseconds from a nanosecond clock. The final draw and update
 * methods first store the caller's image cache and then delegate to the subclass's drawFrame or
 * updateFrame, so a subclass that calls cacheImage while drawing fills the table passed for that
 * call. Repaint, offset and naming behaviour have plain defaults that subclasses may override.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public abstract class AbstractEffect implements Overlay {
    /**
     * Guards the shared counter so two effects built on different threads never get the same id.
     */
    protected static final Object LOCK = new Object();
    private static int instanceCount = 0;
    private int instanceId;
    private boolean enabled;
    protected final Hashtable properties;
    protected final AppContext resources;
    private Hashtable imageCache;
    private long startTime;
    private boolean visible = true;
    private int priority;

    protected AbstractEffect(AppContext appContext, Hashtable vars) {
        synchronized(LOCK) {
            // Masking keeps only the low 24 bits, so ids wrap back to 0 after 16777216 instances
            // and can repeat from then on.
            this.instanceId = instanceCount++ & 16777215;
        }

        this.resources = appContext;
        this.properties = vars;
        this.startTime = now();
    }

    public void setVisible(boolean b) {
        this.visible = b;
    }

    public int elapsedMillis() {
        return millisSince(this.startTime);
    }

    public static int millisSince(long startTime) {
        // Divides the nanosecond difference by 1,000,000 and truncates, so 2,500,000 ns gives 2
        // ms.
        return (int)((now() - startTime) / 1000000L);
    }

    public static float millisPerItem(long startTime, int count) {
        // A count of zero or less returns 1.0 instead of dividing by zero; 500 ms over 4 items
        // gives 125.0.
        return count <= 0 ? 1.0F : (float)millisSince(startTime) / (float)count;
    }

    public static long now() {
        return ClientApplet.getNanoTime();
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    protected ImageHolder loadResource(String name) {
        // The lookup name is a fixed string-table prefix followed by the given name.
        return resources.getImage(StringTable.get(1600) + name);
    }

    protected int getIntProperty(String key, int defaultValue) {
        try {
            // A missing key unboxes null and a non-Integer value fails the cast; both exceptions
            // fall back to defaultValue.
            return (Integer)this.properties.get(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected String getStringProperty(String key, String defaultValue) {
        try {
            // A key that holds something other than a String fails the cast and also gives
            // defaultValue.
            return this.properties.containsKey(key) ? (String)this.properties.get(key) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public Hashtable getImageCache() {
        return this.imageCache;
    }

    protected void cacheImage(Image image) {
        // Before the first draw or update the cache is null and images are dropped. The image is
        // both key and value, so caching it twice keeps one entry.
        if(this.imageCache != null && image != null) {
            this.imageCache.put(image, image);
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public final void draw(Graphics g, int width, int height, ImageObserver imageObserver, Hashtable imageCache) {
        // The table stays referenced after the call, so cacheImage between frames writes to the
        // last table passed in.
        this.imageCache = imageCache;
        this.drawFrame(g, width, height, imageObserver);
    }

    public final boolean update(Graphics g, int x, int y, int width, int height, ImageObserver imageObserver, Hashtable imageCache) {
        this.imageCache = imageCache;
        return this.updateFrame(g, x, y, width, height, imageObserver);
    }

    protected abstract void drawFrame(Graphics g, int width, int height, ImageObserver observer);

    protected abstract boolean updateFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer);

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean needsRepaint() {
        return true;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public void update() {
    }

    public String getName() {
        // Combines the class name and instance id, for example ending in "#7"; names can repeat
        // once ids wrap.
        return this.getClass().getName() + '#' + this.instanceId;
    }
}
