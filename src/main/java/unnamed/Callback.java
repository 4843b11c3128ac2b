package unnamed;

/**
 * Notified when an {@link IdleTimer} runs out.
 */
public interface Callback
{
	void fire();
}
