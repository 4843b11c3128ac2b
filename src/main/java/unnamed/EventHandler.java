package unnamed;

/**
 * One of the {@link Handlers} of the server's settings record. It takes none of
 * the string or int settings the client knows, so it ignores each one.
 */
public class EventHandler
{
	public void applyString(DataRecord record, byte slot, String text) {}

	public void applyInt(DataRecord record, byte slot, int value) {}
}
