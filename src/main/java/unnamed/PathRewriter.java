/*
 * Rewrites one string inside a DataRecord by walking a key path and passing the value at the last
 * key through the settings' expand step.
 */
package unnamed;

public class PathRewriter implements DataRecord.ValueFilter {
	
	private final ClientApplet context;
	private final String[] path;
	
	////////// SETUP //////////

	public PathRewriter(final ClientApplet context, final String[] path) {
		this.context = context;
		this.path = path;
	}

	////////// EXPAND FIELD HANDLER //////////
	
	public Object convert(final Object object) {
		final MessageCache settings = context.getSettings();
		final DataRecord record = (DataRecord)object;
		
		DataRecord current = record;
		// Every key but the last selects a nested record, so path {"a","b"} rewrites key "b" of
		// the sub-record under "a".
		for (int i = 0; i < path.length - 1; i++) {
			current = current.getRecord(path[i]);
		}

		// Grab the last components of the path.
		final String lastKey = path[path.length - 1];

		final String expanded = settings.expand(current.getString(lastKey));
		
		if (expanded == null) return null;
		
		// The record is changed in place, and the same root record is returned.
		current.putString(lastKey, expanded);
		
		return record;
	}
}
