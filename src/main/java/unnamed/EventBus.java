package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dispatches events ({@link ValueSource}s: incoming records, {@link Flag}s,
 * {@link ShortCodeEntry}s, {@link TextEvent}s) to the listeners registered for
 * their key, the event's {@link ValueSource#getEventKey()} value.
 */
public class EventBus
{
	private final Hashtable listeners = new Hashtable();

	/** The applet whose protocol template makes the records */
	private final AppContext app;

	public EventBus(AppContext app)
	{
		this.app = app;
	}

	/**
	 * @return a new record of that type, to send
	 */
	public DataRecord createRecord(String typeName)
	{
		return this.app.getConfig().subtypeNamed(typeName);
	}

	/**
	 * Register a listener for each of the keys.
	 */
	public synchronized void register(Object[] keys, ValueListener listener)
	{
		for (int i = 0; i < keys.length; i++)
		{
			Vector forKey = (Vector) listeners.get(keys[i]);
			if (forKey == null)
			{
				forKey = new Vector();
				listeners.put(keys[i], forKey);
			}
			if (!forKey.contains(listener))
			{
				forKey.addElement(listener);
			}
		}
	}

	/**
	 * Unregister a listener from one key, or from all keys when the key is null.
	 */
	public synchronized void remove(Object key, ValueListener listener)
	{
		if (key != null)
		{
			Vector forKey = (Vector) listeners.get(key);
			if (forKey != null)
			{
				forKey.removeElement(listener);
			}
			return;
		}
		for (Enumeration e = listeners.elements(); e.hasMoreElements();)
		{
			((Vector) e.nextElement()).removeElement(listener);
		}
	}

	/**
	 * Give the event to the listeners of its key in the order they registered,
	 * until one consumes it. Listeners may register or remove while this runs.
	 *
	 * @return true if a listener consumed the event
	 */
	public boolean post(ValueSource event)
	{
		Object[] targets;
		synchronized (this)
		{
			Vector forKey = (Vector) listeners.get(event.getEventKey());
			if (forKey == null)
			{
				return false;
			}
			targets = forKey.toArray();
		}
		for (int i = 0; i < targets.length; i++)
		{
			if (((ValueListener) targets[i]).accept(event))
			{
				return true;
			}
		}
		return false;
	}
}
