package unnamed;

/**
 * Receives the events an {@link EventBus} dispatches for the keys it was
 * registered with.
 */
public interface ValueListener
{
	/**
	 * @param event whose key ({@link ValueSource#getEventKey()}) this listener registered for
	 * @return true if the event was consumed, so no later listener gets it
	 */
	boolean accept(ValueSource event);
}
