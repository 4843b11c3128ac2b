package unnamed;

/**
 * A transition to an alpha that keeps the item's position.
 */
public class FadeOut extends ItemBounds {

	private static final long serialVersionUID = 1L;

	public FadeOut(int time, int alpha, boolean remove) {
		super(time, KEEP, KEEP, alpha, remove);
	}
}
