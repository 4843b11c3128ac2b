package unnamed;

import java.util.Vector;

public class Handlers
{
    public ItemHandler itemHandler;
    public EventHandler eventHandler;
    public StringSetting stringSetting;
    public OptionFlags optionFlags;
    public ItemSetting itemSetting;

    public Handlers() {
        this.itemHandler = new ItemHandler();
        this.eventHandler = new EventHandler();
        this.stringSetting = new StringSetting();
        this.optionFlags = new OptionFlags();
        this.itemSetting = new ItemSetting();
    }

    public void load(final DataRecord dataRecord) {
        final Vector records = dataRecord.getValues(StringTable.get(1328));
        final Vector entries = dataRecord.getValues(StringTable.get(1352));
        for (int i = 0; i < records.size(); ++i) {
            this.loadRecord((DataRecord)records.elementAt(i));
        }
        for (int j = 0; j < entries.size(); ++j) {
            this.loadEntry((DataRecord)entries.elementAt(j));
        }
    }

    private final void loadEntry(final DataRecord dataRecord) {
        final byte slot = dataRecord.getByteField(StringTable.get(671));
        final String text = dataRecord.getString(StringTable.get(1315));
        this.itemHandler.applyString(dataRecord, slot, text);
        this.eventHandler.applyString(dataRecord, slot, text);
        this.stringSetting.setValue(dataRecord, slot, text);
        this.optionFlags.handleText(dataRecord, slot, text);
        this.itemSetting.setFromConfig(dataRecord, slot, text);
    }

    private final void loadRecord(final DataRecord dataRecord) {
        final byte slot = dataRecord.getByteField(StringTable.get(696));
        final int value = dataRecord.getInt(StringTable.get(732));
        this.applyConfigSlot(dataRecord, slot, value);
        this.itemHandler.applyInt(dataRecord, slot, value);
        this.eventHandler.applyInt(dataRecord, slot, value);
        this.stringSetting.setFlag(dataRecord, slot, value);
        this.optionFlags.handleFlag(dataRecord, slot, value);
        this.itemSetting.onIntSetting(dataRecord, slot, value);
    }

    private final void applyConfigSlot(final DataRecord dataRecord, final byte slot, final int cacheCount) {
        if (matchesPair(slot, dataRecord, StringTable.get(696), StringTable.get(718))) {
            ClientApplet.cacheCount = cacheCount;
        }
    }

    public static boolean matches(final byte slot, final DataRecord dataRecord, final String name) {
        return matchesPair(slot, dataRecord, StringTable.get(696), name);
    }

    public static boolean matchesKey(final byte slot, final DataRecord dataRecord, final String name) {
        return matchesPair(slot, dataRecord, StringTable.get(671), name);
    }

    public static boolean matchesPair(final byte slot, final DataRecord dataRecord, final String group, final String name) {
        final Byte byteConstant = dataRecord.getByteConstant(group, name);
        return byteConstant != null && slot == byteConstant;
    }
}
