package unnamed;

import java.awt.image.ImageObserver;

/**
 * An image observer that is told of each tile image a skinned style
 * (ResourceManager) fetches while it paints.
 */
public interface TileObserver extends ImageObserver {
	void tileLoaded(ImageHolder tile);
}
