package unnamed;

import java.awt.image.ImageObserver;

/**
 * Marks an image observer whose use with an ImageHolder is traced with a
 * stack trace while debugging.
 */
public interface LoggingObserver extends ImageObserver {
}
