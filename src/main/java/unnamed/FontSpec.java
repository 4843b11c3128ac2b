package unnamed;

import java.awt.Color;

/**
 * The size, colour and line spacing of a text, as a "font" record gives them
 * (int fields "size", "color" as 0xRRGGBB and "spacing"; each may be left
 * out).
 */
public class FontSpec {

	public int size = 12;

	public Color color = Color.black;

	public int spacing = 0;

	/**
	 * @return the record's font, or the default one for no record
	 */
	public static FontSpec fromRecord(DataRecord record) {
		FontSpec spec = new FontSpec();
		if (record != null) {
			if (record.hasKey("size")) {
				spec.size = record.getInt("size");
			}
			if (record.hasKey("color")) {
				spec.color = new Color(record.getInt("color"));
			}
			if (record.hasKey("spacing")) {
				spec.spacing = record.getInt("spacing");
			}
		}
		return spec;
	}
}
