package unnamed;

import java.util.Vector;

/**
 * The owner of a {@link ConfigRegistry} ({@link TabManager}): it sends the load
 * requests and shows the pages in its tabs.
 */
public interface HistoryListener
{
	void sendLoadRequestDefault(String url, boolean foundConfig,
			int primaryRev, int secondaryRev, int tertiaryRev, int urlTagCount,
			int overlayRev, int tabId, String from,
			String configName, int trigger, boolean newTab,
			boolean overrideConfirm, boolean open, boolean prompt);

	/**
	 * @return the visible {@link Tab}s
	 */
	Vector getTabs();

	void loadUrlWithTab(String url, String configName, int trigger, int tabId,
			boolean newTab, boolean overrideConfirm, boolean open, boolean prompt);

	boolean isUrlOpen(String url, int tabId);

	void updateTab(String url, int tabId, String text);
}
