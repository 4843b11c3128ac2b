package unnamed;

import java.awt.event.ActionListener;

/**
 * A handler of server records: the client starts it once with its context and
 * the protocol template, then offers it each incoming record.
 */
public interface ActionHandler extends ActionListener
{
	/**
	 * @param context the client
	 * @param template the protocol template, to create records with
	 */
	void start(AppContext context, DataRecord template);

	/**
	 * @return true if the record was of a type this handler handles
	 */
	boolean open(DataRecord record);
}
