package unnamed;

/**
 * Routes the configs of the pages a {@link TabManager} loads: it tracks them by
 * URL and applies the server's replies ({@link ConfigRegistry}).
 */
public interface TabRouter
{
	SyncedConfig trackEntry(String url, int tabId, String from, boolean send,
			String name, int trigger, boolean open);

	void applyRecord(DataRecord record, int tabId);

	void clear();

	void rebind();
}
