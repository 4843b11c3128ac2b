/*
 * Builds per-image helper objects on first use and reuses them afterwards, keyed by the Image
 * itself in two static tables shared by every caller.
 */
package unnamed;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.Hashtable;

public class ImageHitCache {
    private static final Hashtable regions = new Hashtable();
    private static final Hashtable bitmaps = new Hashtable();
    
    /**
     * A null holder yields null instead of a grid.
     */
    public static TileGrid getBitmapFor(final ImageHolder imageHolder) {
        if (imageHolder == null) {
            return null;
        }
        final Image image = imageHolder.getImage();
        TileGrid bitmap = (TileGrid) ImageHitCache.bitmaps.get(image);
        if (bitmap == null) {
            bitmap = new TileGrid(image);
            ImageHitCache.bitmaps.put(image, bitmap);
        }
        return bitmap;
    }
    
    /**
     * A null holder counts as a hit; otherwise a point is inside unless the hit map reports it
     * transparent.
     */
    public static boolean containsPoint(final ImageHolder imageHolder, final Point2D point2D) {
        if (imageHolder == null) {
            return true;
        }
        final Image image = imageHolder.getImage();
        ImageHitMap imageHitMap = (ImageHitMap) ImageHitCache.regions.get(image);
        if (imageHitMap == null) {
            imageHitMap = new ImageHitMap(image);
            ImageHitCache.regions.put(image, imageHitMap);
        }
        return !imageHitMap.isTransparentAt(point2D);
    }
}
