/*
 * Keeps the open tabs in a map keyed by tab id, tracks the active one, and turns page loads into
 * request records posted through the client. Each loadUrl variant narrows to loadUrlFull, which
 * resolves the tab, asks the router for the URL's config and revisions, and passes everything to
 * sendLoadRequest. Incoming records travel back through dispatch to the router. The active tab can
 * stay set after leaving the map; openTab, isUrlOpen and updateTab put it back.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TabManager implements HistoryListener
{
	private Map tabs = new HashMap();
	private DataRecord settings;
	private ClientApplet core;
	private Tab activeTab;
	private TabRouter router;
	
	public TabManager(AppContext context, DataRecord ui)
	{
		this.core = (ClientApplet) context;
		this.settings = ui;
		this.tabs = Collections.synchronizedMap(tabs);
		this.router = new ConfigRegistry(this);
	}
	
	/**
	 * show the active tab again or create a new one and return its id
	 * 
	 * @return the shown tab's id
	 */
	public synchronized int openTab()
	{
		// A new tab is made when there is no active tab or the active one is still in the map;
		// otherwise the active tab was closed and is shown again and re-inserted under its old id.
		if (activeTab == null || tabs.containsKey(new Integer(activeTab.id)))
		{
			Tab tab = new Tab(nextFreeId(), this);
			tabs.put(new Integer(tab.id), tab);
			tab.initialize(core, settings);
			activeTab = tab;
		}
		else
		{
			activeTab.setVisible(true);
			tabs.put(new Integer(activeTab.id), activeTab);
		}
		return activeTab.getId();
	}
	
	/**
	 * @return an id of an unused tab
	 */
	private final int nextFreeId()
	{
		// Returns the lowest id not in the map, so ids freed by closeTab are reused: with keys 0,
		// 1 and 3 this yields 2.
		int id = 0;
		
		while (tabs.containsKey(new Integer(id)))
		{
			id++;
		}
		
		return id;
	}
	
	public synchronized void closeTab(int tabId)
	{
		Integer key = new Integer(tabId);
		
		if (tabs.containsKey(key))
		{
			Tab closed = (Tab) tabs.remove(key);
			
			// Another tab becomes active only if the closed one was active and others remain,
			// picked by hash map order; closing the last tab leaves activeTab on it, which openTab
			// later reopens.
			if (activeTab != null  && (closed != null && activeTab.id == closed.id) && tabs.size() > 0)
			{
				activeTab = (Tab) tabs.values().iterator().next();
			}
		}
	}
	
	public void loadUrl(String url, String configName, int trigger, 
							boolean newTab, boolean open)
	{
		loadUrlWithTab(url, configName, trigger, 
				activeTab == null ? -1 : activeTab.getId(),
				newTab,
				false,
				open,
				false);
	}
	
	public void loadUrlInTab(String url, int trigger, boolean newTab,
			boolean open)
	{
		loadUrl(url, null, trigger, newTab, open);
	}
	
	public void loadUrlWithTab(String url, String configName, int trigger,
			int tabId, boolean newTab, boolean overrideConfirm, 
			boolean open, boolean prompt)
	{
		loadUrlFull(url, configName, trigger, tabId,
				newTab, overrideConfirm, open, prompt, null);
	}
	
	public void loadUrlFull(String url, String configName, int trigger,
			int tabId, boolean newTab, boolean overrideConfirm, 
			boolean open, boolean prompt, String cfgKey)
	{
		if (activeTab == null)
		{
			// With no active tab the request carries zero revisions, tab id -1, no source URL and
			// trigger 0 in place of the given trigger.
			sendLoadRequest(url, false, 0, 0, 0, 0, 0, -1,
					null,
					configName,
					0,
					newTab, false, open, prompt, cfgKey);
		}
		else
		{
			Tab tab = activeTab;
			
			// An id of -1 means the active tab; an unknown id keeps the active tab as source but
			// is still sent as given.
			if (tabId == -1)
			{
				tabId = activeTab.getId();
			}
			else if (tabs.containsKey(new Integer(tabId)))
			{
				tab = (Tab) tabs.get(new Integer(tabId));
			}
			
			if (configName == null && tab != null)
			{
				configName = tab.getTitle();
			}
			
			String from = tab.getUrl();
			SyncedConfig config = 
					router.trackEntry(url, tabId, from, false,
										configName, trigger, open);
			boolean foundConfig = config != null;
			// Without a config every revision and the counter are sent as 0; the first slot takes
			// the list revision, the next two the primary and secondary revisions.
			int primaryRev = (foundConfig ? config.getListRevision() : 0);
			int secondaryRev = (foundConfig ? config.getPrimaryRevision() : 0);
			int tertiaryRev = (foundConfig ? config.getSecondaryRevision() : 0);
			int urlTagCount = (foundConfig ? config.getCounter(configName) : 0);
			int overlayRev = (foundConfig ? config.getOverlayRevision() : 0);
			
			if (foundConfig && config.getPrimaryIcon() != null)
			{
				// Navigation happens only when the config has a primary icon; reloading the same
				// URL always passes true for confirmation.
				tab.navigate(url, configName, url.equals(from) ? true : overrideConfirm);
			}
			
			sendLoadRequest(url, foundConfig, primaryRev,
					secondaryRev, tertiaryRev, urlTagCount, overlayRev, 
					tabId, from, configName, trigger, newTab,
					overrideConfirm, open, prompt, cfgKey);
		}
	}
	
	public void sendLoadRequestDefault(String url, boolean foundConfig, 
			int primaryRev, int secondaryRev, int tertiaryRev, int urlTagCount,
			int overlayRev, int tabId, String from,
			String configName, int trigger, boolean newTab,
			boolean overrideConfirm, boolean open, boolean prompt)
	{
		sendLoadRequest(url, foundConfig, primaryRev, secondaryRev, 
				tertiaryRev, urlTagCount, overlayRev, tabId, from, configName,
				trigger, newTab, overrideConfirm, open, prompt, null);
	}
	
	public void sendLoadRequest(String url, boolean foundConfig,
			int primaryRev, int secondaryRev,
			int tertiaryRev, int urlTagCount, int overlayRev,
			int tabId, String from, String configName, 
			int trigger, boolean newTab, boolean overrideConfirm, 
			boolean open, boolean prompt, String cfgKey)
	{
		DataRecord request = 
				core.session.createRecord(StringTable.get(3620));

		request.putString(StringTable.get(3631), url);
		request.putBoolean(StringTable.get(3636),	overrideConfirm);
		DataRecord infoRecord = request.subtypeNamed(StringTable.get(3223));
		request.putRecord(StringTable.get(3223), infoRecord);
		request.putShort(StringTable.get(3655), trigger);
		DataRecord versions = request.subtypeNamed(StringTable.get(3105));
		versions.putBoolean(StringTable.get(3118), foundConfig);
		versions.putInt(StringTable.get(3135), primaryRev);
		versions.putInt(StringTable.get(3148), secondaryRev);
		versions.putInt(StringTable.get(3163), tertiaryRev);
		versions.putInt(StringTable.get(3182), urlTagCount);
		versions.putInt(StringTable.get(3203), overlayRev);
		request.putRecord(StringTable.get(3105), versions);
		request.putInt(StringTable.get(3600), tabId);
		// A new tab takes precedence, then tab id -1, otherwise the existing-tab value.
		request.putTyped(StringTable.get(3660),
				newTab ? StringTable.get(3686) : 
				(tabId == -1 ? StringTable.get(3705) : StringTable.get(3714)));
		request.putString(StringTable.get(3728), from);
		
		try
		{
			request.putBoolean(StringTable.get(3735), open);
			request.putBoolean(StringTable.get(3752), prompt);
			
			// False only for a plain reload: no new tab, no override, URL equal to the source. A
			// null source counts as different; an exception here skips the remaining flags in this
			// block.
			boolean autoOpen = (newTab || overrideConfirm || !url.equals(from));
			
			request.putBoolean(StringTable.get(3769), autoOpen);
		}
		catch (Exception e) {}
		
		// Falls back to the active tab for an unknown id; with configName null the tab's title is
		// sent, and with no tab the null name is sent.
		Store tab = (Store) tabs.get(new Integer(tabId));
		
		if (tab == null)
		{
			tab = activeTab;
		}
		
		if (tab != null)
		{
			tab.append(url);
		}
		
		if (tab != null && configName == null)
		{
			infoRecord.putString(StringTable.get(3246),
					tab.getTitle());
		}
		else
		{
			infoRecord.putString(StringTable.get(3246),
					configName);
		}
		
		try
		{
			request.putString(StringTable.get(3783), cfgKey);
		}
		catch (Exception e) {}
		
		core.postRecord(request);
	}
	
	public synchronized boolean isUrlOpen(String url, int tabId)
	{
		for (Store tab: (Collection<Store>) tabs.values())
		{
			if (tab.getId() == tabId && tab.contains(url))
			{
				return true;
			}
		}
		
		// When no tab holds the URL but the active tab has this id, it is put back into the map
		// and true is returned whatever the URL.
		if (activeTab != null && activeTab.getId() == (tabId))
		{
			tabs.put(new Integer(activeTab.getId()), activeTab);
			return true;
		}
		
		return false;
	}
	
	public void updateTab(String url, int tabId, String text)
	{
		if (activeTab != null && activeTab.getId() == tabId)
		{
			tabs.put(new Integer(activeTab.getId()), activeTab);
		}
		
		if (!tabs.containsKey(new Integer(tabId)))
		{
			// An unknown id opens or reshows a tab, whose id replaces tabId, and records the URL
			// in it before the loop below.
			tabId = openTab();
			activeTab.append(url);
		}
		
		// Tabs with this id holding the URL get the text appended; any other tab whose title
		// equals the text gets it stored under the URL.
		for (Store tab: (Collection<Store>) tabs.values())
		{
			if (tab.getId() == tabId && tab.contains(url))
			{
				tab.appendValue(url, text);
			}
			else if (text != null && text.equals(tab.getTitle()))
			{
				tab.putValue(url, text);
			}
		}
	}
	
	/**
	 * @return the config associated with an URL
	 */
	public SyncedConfig lookup(String url, int tabId, String from, boolean make,
								String defName, int trigger, boolean open)
	{
		return router.trackEntry(url, tabId, from, make, defName, trigger,
				open);
	}
	
	public void dispatch(DataRecord record)
	{
		int tabId = 0;
		
		// Records with this name get tab id -1; others use the tab id field that sendLoadRequest
		// writes, or 0 when it is absent.
		if (record.isNamed(StringTable.get(3580)))
		{
			tabId = -1;
		}
		else if (record.hasKey(StringTable.get(3600)))
		{
			tabId = record.getInt(StringTable.get(3600));
		}
		
		router.applyRecord(record, tabId);
	}
	
	public void start()
	{
		router.rebind();
	}
	
	public void stop()
	{
		router.clear();
	}
	
	public Vector getTabs()
	{
		Vector result = new Vector();
		
		// Only visible Tab entries are copied, so hidden tabs and other values are left out.
		for (Object tabHolder: tabs.values())
		{
			if (tabHolder instanceof Tab && ((Tab) tabHolder).isVisible())
			{
				result.add(tabHolder);
			}
		}
		
		return result;
	}
}
