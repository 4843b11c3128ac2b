package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the state of a server-synchronized configuration: an ordered list of
 * entries with optional values and labels, several icons, and per-name counters.
 * 
 * Each part carries a revision number from the server; a part is only replaced
 * when the received revision differs from the stored one.
 */
public class SyncedConfig {
	
	////////// STATE //////////
	
	public final String name;
	
	private int listRevision;
	private int primaryRevision;
	private int secondaryRevision;
	private final Hashtable counters;
	private final Hashtable labels;
	private int overlayRevision;
	private final List entries;
	private final Hashtable values;
	
	private Icon primaryIcon;
	private Icon secondaryIcon;
	private final Hashtable icons;
	private Icon overlayIcon;
	private final Hashtable flags;
	private String selection;
	private int maxEntries;
	
	////////// INITIALIZE //////////
	
	public SyncedConfig(final String name) {
		this.selection = null;
		this.maxEntries = 20;

		this.name = name;
		this.listRevision = 0;
		
		this.primaryRevision = 0;
		this.secondaryRevision = 0;
		
		this.counters = new Hashtable();
		this.overlayRevision = 0;
		this.icons = new Hashtable();
		this.entries = new ArrayList();
		this.flags = new Hashtable();
		this.values = new Hashtable();
		this.labels = new Hashtable();
		this.primaryIcon = null;
		this.secondaryIcon = null;
		this.overlayIcon = null;
	}
	
	/**
	 * Applies a new configuration from the server.
	 * 
	 * @return true if anything was changed.
	 */
	public synchronized boolean applyUpdate(final DataRecord fields) {
		final DataRecord header = fields.getRecord(StringTable.get(3105));
		boolean changed = false;
		
		// Ensure it was successful.
		final boolean success = header.getBoolean(StringTable.get(3118));
		if (!success) return false;

		// Fetch essential global information.
		final DataRecord content = fields.getRecord(StringTable.get(3124));

		final int newListRevision      = header.getInt(StringTable.get(3135));
		final int newPrimaryRevision   = header.getInt(StringTable.get(3148));
		final int newSecondaryRevision = header.getInt(StringTable.get(3163));
		final int newOverlayRevision   = header.getInt(StringTable.get(3203));
		final int newCounter           = header.getInt(StringTable.get(3182));
		final String counterName       = content.getRecord(StringTable.get(3223)).getString(StringTable.get(3246));
		
		// Read the optional properties entry.
		Vector pv = null;
		try {
			pv = content.getValues(StringTable.get(3256));
		} catch (Exception ex) { }
		
		if ((pv != null) && (pv.size() == 1)) {
			DataRecord props = (DataRecord)pv.elementAt(0);
			setMaxEntries(parseKind(props));
			setSelection(props.getString(StringTable.get(3271)));
		}
		else {
			setSelection(null);
		}
		
		// If the list has been updated, replace the list of values.
		if (listRevision != newListRevision) {
			entries.clear();
			labels.clear();
			
			final DataRecord listRecord = content.getRecord(StringTable.get(3277));
			
			final Vector listValues = listRecord.getValues(StringTable.get(3285));
			final int listSize = listValues.size();
			for (int i = 0; i < listSize; i++) {
				final DataRecord item = (DataRecord)listValues.elementAt(i);
				final String entryName = item.getString(StringTable.get(3246));
				entries.add(entryName);
				
				final String entryValue = item.getRecord(StringTable.get(3292)).getString(StringTable.get(3246));
				final String entryLabel = item.getString(StringTable.get(3308));
				if (entryValue == null) {
					values.remove(entryName);
				}
				else {
					values.put(entryName, entryValue);
				}
				if ((entryLabel == null) || (entryLabel.trim().length() < 1)) {
					labels.remove(entryName);
				}
				else {
					labels.put(entryName, entryLabel);
				}
			}
			
			listRevision = newListRevision;
			changed = true;
		}
		
		// If the primary icon has been updated, replace it.
		if (primaryRevision != newPrimaryRevision) {
			// Only replace it when the update carries icon data.
			if (content.getRecord(StringTable.get(3324)).getValues(StringTable.get(3334)).size() > 0) {
				primaryIcon = Icon.create((DataRecord)content.getRecord(StringTable.get(3324)).getValues(StringTable.get(3334)).get(0));
				primaryRevision = newPrimaryRevision;
				changed = true;
			}
		}

		// If the secondary icon has been updated, replace it.
		if (secondaryRevision != newSecondaryRevision) {
			// Only replace it when the update carries icon data.
			if (content.getRecord(StringTable.get(3348)).getValues(StringTable.get(3334)).size() > 0) {
				secondaryIcon = Icon.create((DataRecord)content.getRecord(StringTable.get(3348)).getValues(StringTable.get(3334)).get(0));
				secondaryRevision = newSecondaryRevision;
				changed = true;
			}
		}
		
		// If the counter has been updated, replace it.
		if (counterName != null) {
			if (getCounter(counterName) != newCounter) {
				// Only replace it when the update carries icon data.
				if (content.getRecord(StringTable.get(3363)).getValues(StringTable.get(3334)).size() > 0) {
					final DataRecord iconRecord = (DataRecord)content.getRecord(StringTable.get(3363)).getValues(StringTable.get(3334)).get(0);
					icons.put(counterName, Icon.create(iconRecord));
					
					// Update the counter value.
					counters.put(counterName, new Integer(newCounter));
					changed = true;
				}
			}
		}
		
		// If the overlay icon has been updated, replace it.
		if (overlayRevision != newOverlayRevision) {
			// Only replace it when the update carries icon data.
			if (content.getRecord(StringTable.get(3380)).getValues(StringTable.get(3334)).size() > 0) {
				overlayIcon = Icon.create((DataRecord)content.getRecord(StringTable.get(3380)).getValues(StringTable.get(3334)).get(0));
				overlayRevision = newOverlayRevision;
				changed = true;
			}
		}
		
		return changed;
	}

	private final int parseKind(final DataRecord props) {
		final byte kindField = props.getByte(StringTable.get(3069));
		
		if (Handlers.matchesPair(kindField, props, StringTable.get(3069), StringTable.get(3084))) return 4;
		if (Handlers.matchesPair(kindField, props, StringTable.get(3069), StringTable.get(3089))) return 0;
		if (Handlers.matchesPair(kindField, props, StringTable.get(3069), StringTable.get(3099))) return 1;
		
		return 0;
	}

	public void putFlag(final String name, final int value) {
		if (name != null) flags.put(name, value);
	}

	////////// ACCESS //////////
	
	/**
	 * Returns the revision for the identity list.
	 * 
	 * @return The revision for the identity list.
	 */
	public synchronized int getListRevision() {
		return listRevision;
	}
	
	/**
	 * Returns the icon image revision for the primary icon.
	 * 
	 * @return The icon image revision for the primary icon.
	 */
	public synchronized int getPrimaryRevision() {
		return primaryRevision;
	}
	
	/**
	 * Returns the icon image revision for the secondary icon.
	 * 
	 * @return The icon image revision for the secondary icon.
	 */
	public synchronized int getSecondaryRevision() {
		return secondaryRevision;
	}
	
	/**
	 * Returns the icon image revision for the overlay icon.
	 * 
	 * @return The icon image revision for the overlay icon.
	 */
	public synchronized int getOverlayRevision() {
		return overlayRevision;
	}
	
	/**
	 * Gets the last counter value for a counter.
	 * 
	 * @param name The name of the counter to fetch the value for.
	 * @return The value for the counter, or 0 if `name' is not defined for this
	 * widget set.
	 */
	public synchronized int getCounter(final String name) {
		if (name == null) return 0;
		
		final Integer value = (Integer)counters.get(name);
		return ((value == null) ? 0 : value.intValue());
	}
	
	/**
	 * Returns the current identity list.
	 * 
	 * @return The current identity list, as a <code>List</code> containing
	 * <code>String</code> objects, one for each identity list entry.
	 */
	public synchronized List getEntries() {
		return entries;
	}
	
	/**
	 * Returns the label for a given identity list entry.
	 * 
	 * @param name The name to get the label for.
	 * @return The corresponding label, or <code>null</code>, if it does not exist.
	 */
	public synchronized String getLabel(final String name) {
		final Object result = labels.get(name);
		return (result == null) ? null : result.toString();
	}
	
	public synchronized Icon getPrimaryIcon() {
		return primaryIcon;
	}
	
	public synchronized Icon getSecondaryIcon() {
		return secondaryIcon;
	}
	
	public synchronized Icon getIcon(final String name) {
		return (Icon)icons.get(name);
	}
	
	public synchronized Icon getOverlayIcon() {
		return overlayIcon;
	}
	
	public boolean hasValue(final String name) {
		return getValue(name) != null;
	}

	public String getValue(final String name) {
		final Object result = values.get(name);
		return (result == null) ? null : result.toString();
	}
	
	public int getFlag(final String name) {
		final Integer value = (Integer)flags.get(name);
		if (value != null) return value.intValue();
		
		return 0;
	}
	
	////////// SELECTION CONTROL //////////
	
	public void setSelection(final String selection) {
		this.selection = selection;
	}
	
	public String getSelection() {
		return selection;
	}
	
	public void setMaxEntries(final int maxEntries) {
		this.maxEntries = maxEntries;
	}
	
	public int getMaxEntries() {
		return maxEntries;
	}
}
