package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks synced configs by key and reports their state and updates to the owner.
 */
public class ConfigRegistry implements TabRouter {
    private HistoryListener owner;
    private Map entries = new HashMap();


    public ConfigRegistry(HistoryListener owner) {
        this.owner = owner;
    }

    public SyncedConfig trackEntry(String key, int tabId, String label, boolean send, String tabName, int timing,
                                   boolean expand) {
        boolean existing = true;
        SyncedConfig config = (SyncedConfig) entries.get(key);
        if (config == null) {
            existing = false;
            config = new SyncedConfig(key);
        }
        if (send) {
            owner.sendLoadRequestDefault(key, existing, config.getListRevision(), config.getPrimaryRevision(),
                    config.getSecondaryRevision(), config.getCounter(tabName), config.getOverlayRevision(), tabId,
                    label, tabName, timing, tabId == -1, false, expand, false);
        }
        return config;
    }

    public void applyRecord(DataRecord entry, int id) {
        String key = entry.getString(StringTable.getStringById(3631));
        SyncedConfig config = (SyncedConfig) entries.get(key);
        if (entry.isNamed(StringTable.getStringById(3792))) {
            if (config != null) {
                Vector tabs = owner.getTabs();
                for (Iterator i = tabs.iterator(); i.hasNext(); ) {
                    Tab tab = (Tab) i.next();
                    if (tab.getConfig() != config) {
                        continue;
                    }
                    if (tab.getTitle() == null) {
                        owner.loadUrlWithTab(key, null, 0, tab.getId(), false, false, true, false);
                    } else {
                        owner.loadUrlWithTab(key, tab.getTitle(), 0, tab.getId(), false, false, true, false);
                    }
                }
            }
        } else {
            if (config == null) {
                config = new SyncedConfig(key);
                entries.put(key, config);
            }
            if (config.applyUpdate(entry) || owner.isUrlOpen(key, id) || id < 0) {
                String tabName = entry.getRecord(StringTable.getStringById(3124))
                        .getRecord(StringTable.getStringById(3223))
                        .getString(StringTable.getStringById(3246));
                owner.updateTab(key, id, tabName);
            }
        }
    }

    public void clear() {
        entries.clear();
        entries = new HashMap();
    }

    public void rebind() {
        Iterator iterator = entries.keySet().iterator();
        Vector tabs = owner.getTabs();
        Tab tab;
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key != null) {
                for (int i = 0; i < tabs.size(); i++) {
                    tab = (Tab) tabs.get(i);
                    if (tab != null && key.equals(tab.getUrl())) {
                        trackEntry(String.valueOf(key), tab.getId(), null, true,
                                tab.getTitle(), 0, true);
                        i = tabs.size();
                    }
                }
            }
        }
    }
}
