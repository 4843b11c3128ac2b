package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Structured data container whose layout is described by parsed metadata, supporting
 * binary reading and writing of its values.
 */
public class DataRecord implements ValueSource {
    /**
     * The descriptor text being parsed; cleared once parsing completes.
     */
    private String source;

    /**
     * The current parse position within the source field.
     */
    private int position;

    /**
     * The name read from the head of the descriptor.
     */
    private String name;

    /**
     * The index of the first type defined by the descriptor.
     */
    private int firstIndex;

    /**
     * The type names, indexed by type id.
     */
    public Vector names;

    /**
     * The field type ids making up each type, indexed by type id.
     */
    private Vector layouts;

    /**
     * Maps type names to their ids, and the names of byte-valued types
     * to tables of their named constants.
     */
    public Hashtable nameIndex;

    /**
     * Bytes written before each encoded record, if set.
     */
    public byte[] header = null;

    /**
     * Converters keyed by type id.  This will be null unless at least
     * one converter has been set on this record.
     */
    private Hashtable converters;

    /**
     * Converters keyed by type name.
     */
    private Hashtable namedConverters;

    /**
     * Records read by this instance that still have pending values.
     */
    private Vector children;

    /**
     * The type id of this record.
     */
    private int typeId;

    /**
     * The hash of values contained in this record.
     */
    private Hashtable values;

    /**
     * Pairs of type id and raw value for values whose converter
     * returned null.
     */
    private Vector pending;

    /**
     * Creates a record whose metadata is parsed from the given descriptor text.
     */
    public static DataRecord fromString(String source) {
        DataRecord record = new DataRecord();
        record.parse(source);
        return record;
    }

    /**
     * Creates an uninitialized record whose metadata is filled in by the parse method.
     */
    private DataRecord() {}

    /**
     * Specifies a converter that is applied to values of the named type as records
     * are read.  Converters are preserved across all variants of this instance.  If the
     * converter returns null, the record that was read keeps track of the original value
     * as pending.
     */
    public void setConverter(String key, ValueFilter converter) {
        if (converters == null) {
            converters = new Hashtable();
            namedConverters = new Hashtable();
        }

        Integer fieldType = new Integer(((Number) nameIndex.get(key)).intValue());
        converters.put(fieldType, converter);
        namedConverters.put(key, converter);
    }

    /**
     * Creates an empty data record of the given type, without metadata.  Use
     * {@link #subtypeNamed} or {@link #forType} to create a record that shares
     * the loaded metadata.
     */
    private DataRecord(int typeId) {
        this.typeId = typeId;
        this.values = new Hashtable();
    }

    /**
     * Creates an empty record of the specified type that shares the metadata
     * already loaded into this DataRecord.
     */
    public DataRecord forType(int typeId) {
        DataRecord record = new DataRecord(typeId);
        record.nameIndex = nameIndex;
        record.header = header;
        record.name = name;
        record.names = names;
        record.layouts = layouts;
        record.converters = converters;
        record.namedConverters = namedConverters;
        return record;
    }

    /**
     * Returns a new empty instance of the record type with the specified name.
     */
    public DataRecord subtypeNamed(String key) {
        return forType(((Number) nameIndex.get(key)).intValue());
    }

    /**
     * Returns true if the record is of the specified type (by simple name).
     */
    public boolean isNamed(String name) {
        return name.equals(names.elementAt(typeId));
    }

    /**
     * Returns the record type identifier.
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * Returns the name read from the descriptor.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the next type id after the given one whose layout starts
     * with a byte field (type 0).
     */
    private final int nextTypeIndex(int typeId) {
        Integer test = new Integer(0);
        do {
            typeId++;
        } while (typeId < layouts.size() &&
                (layouts.elementAt(typeId) == null ||
                        ((Vector) layouts.elementAt(typeId)).size() == 0 ||
                        !((Vector) layouts.elementAt(typeId)).elementAt(0).equals(test)));

        if (typeId < layouts.size()) {
            return typeId;
        }

        throw new RuntimeException(StringTable.getStringById(-24520));
    }

    /**
     * Initializes the metadata of this record from the given descriptor text.
     */
    public synchronized void parse(String input) {
        String SUBSTR_SEP = StringTable.getStringById(17300);
        String BLOCK_SEP = StringTable.getStringById(2170);

        setSource(input);

        // First, read the name and the index of the first type.
        name = readToken(SUBSTR_SEP);
        firstIndex = readInt(SUBSTR_SEP);
        int typeIndex = firstIndex;

        // Read in the type names.
        names = new Vector();
        while (!consume(SUBSTR_SEP)) {
            setAt(names, typeIndex++, readToken(SUBSTR_SEP));
        }

        // Map each type name to its index.
        nameIndex = new Hashtable();
        for (int i = 0; i < names.size(); i++) {
            if (names.elementAt(i) != null) {
                nameIndex.put(names.elementAt(i), new Integer(i));
            }
        }

        // Record the field layouts of the types.
        layouts = new Vector();
        typeIndex = firstIndex;
        while (!consume(BLOCK_SEP)) {
            Vector layout = new Vector();
            setAt(layouts, typeIndex, layout);
            while (!consume(SUBSTR_SEP)) {
                layout.addElement(new Integer(readInt(SUBSTR_SEP)));
            }
            typeIndex++;
        }

        // Read the named constants of each type whose layout starts with a byte field.
        typeIndex = -1;
        while (!consume(SUBSTR_SEP)) {
            typeIndex = nextTypeIndex(typeIndex);
            String tableName = (String) names.elementAt(typeIndex);
            Hashtable table = new Hashtable();
            nameIndex.put(tableName, table);
            byte v = 0;
            while (!consume(SUBSTR_SEP)) {
                String key = readToken(SUBSTR_SEP);
                table.put(key, new Byte(v++));
            }
        }

        rebuildConverters();

        setSource(null);
    }

    /**
     * Regenerates the converter mapping by type id from the
     * named converters.
     */
    private final void rebuildConverters() {
        if (converters != null) {
            converters = new Hashtable();
            Enumeration names = namedConverters.keys();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                Integer index = new Integer(((Number) nameIndex.get(name)).intValue());
                converters.put(index, namedConverters.get(name));
            }
        }
    }

    /**
     * Sets the value of the input vector at a given
     * position, filling any empty gaps with nulls.
     */
    private final void setAt(Vector vector, int position, Object value) {
        while (vector.size() <= position) {
            vector.addElement(null);
        }
        vector.setElementAt(value, position);
    }

    /**
     * If the source string continues at the parse position with the specified
     * separator, then the parse position is advanced past it and this method
     * returns true; otherwise, no action is performed and this method returns false.
     */
    private final boolean consume(String delim) {
        if (source.indexOf(delim, position) == position) {
            position += delim.length();
            return true;
        }
        return false;
    }

    /**
     * Reads and decodes the next token as a number, using
     * the given separator to break the source.
     */
    private final int readInt(String sep) {
        return Integer.parseInt(readToken(sep));
    }

    /**
     * Assigns a new source string and reset the parse
     * position to the starting index, 0.
     */
    private final void setSource(String input) {
        source = input;
        position = 0;
    }

    /**
     * Reads the next token from the source delimited
     * by the specified separator.
     */
    private final String readToken(String separator) {
        int index = source.indexOf(separator, position);
        if (index < 0) {
            return null;
        }
        String token = source.substring(position, index);
        position = index + separator.length();
        return token;
    }

    /**
     * Reads the next record from the given string data, keeping it
     * for later resolution if it still has pending values.
     */
    public DataRecord fromStream(String name, int value) {
        DataRecord record = readRecord(new StringDataInput(name, value));
        queuePending(record);
        return record;
    }

    /**
     * Reads the next record from an array of bytes, keeping it
     * for later resolution if it still has pending values.
     */
    public DataRecord fromBytes(byte[] array) {
        DataRecord record = readRecord(new DataInputStream(new ByteArrayInputStream(array)));
        queuePending(record);
        return record;
    }

    /**
     * Reads the type id and the fields of the next record from the data stream;
     * returns null if reading fails.
     */
    private final DataRecord readRecord(DataInput source) {
        DataRecord entry;
        try {
            int typeId = source.readShort();
            entry = forType(typeId);
            readFields(entry, source, typeId, entry);
        } catch (IOException t) {
            t.printStackTrace();
            entry = null;
        }
        return entry;
    }

    /**
     * Keeps the given record for later resolution if it still has
     * pending values.
     */
    private final void queuePending(DataRecord record) {
        if (record != null && !record.isResolved()) {
            if (children == null)
                children = new Vector();
            children.addElement(record);
        }
    }

    /**
     * Iterates through the records that have not yet been
     * resolved and calls applyPending, removing and returning
     * those that were resolved.
     */
    public Vector drainPending() {
        if (children == null || children.size() == 0) {
            return null;
        }
        Vector removed = new Vector();
        for (int i = children.size() - 1; i >= 0; i--) {
            DataRecord child = (DataRecord) children.elementAt(i);
            if (applyPending(child)) {
                removed.addElement(child);
                children.removeElementAt(i);
            }
        }
        return removed;
    }

    /**
     * If the string begins in a NULL-code character,
     * then this method strips the first character
     * and, if the string is empty afterward, it
     * converts it to null.
     */
    private static String stripNullMarker(String text) {
        if (text == null || text.length() == 0 || text.charAt(0) != 0) {
            return text;
        }
        if (text.length() == 1) {
            return null;
        }
        return text.substring(1);
    }

    /**
     * Doubles the leading marker of strings that begin with it;
     * null is written as the marker alone.
     */
    private static String escape(String text) {
        if (text == null) {
            return StringTable.getStringById(19475);
        }
        if (text.startsWith(StringTable.getStringById(19475))) {
            return StringTable.getStringById(19475) + text;
        }
        return text;
    }

    /**
     * Recursive routine which populates the values of the record with data
     * pulled from the data stream.  Primitive and string types are returned
     * as their data object.  Otherwise, all encountered values are added
     * to the dest record, or to a new record of the type if dest is null,
     * which is returned.
     */
    private final Object readFields(DataRecord root, DataInput source, int typeId, DataRecord dest) throws IOException {
        DataRecord values = dest;
        if (values == null) {
            values = forType(typeId);
        }

        final Vector types = (Vector) layouts.elementAt(typeId);
        for (int i = 0; i < types.size(); i++) {
            Integer fieldId = (Integer) types.elementAt(i);
            switch (fieldId.intValue()) {

                // Java Primitive Types
                case 0:
                    return new Byte(source.readByte());
                case 1:
                    return new Boolean(source.readByte() > 0);
                case 2:
                    return new Byte(source.readByte());
                case 3:
                    return new Short(source.readShort());
                case 4:
                    return new Integer(source.readInt());
                case 5:
                    return new Long(source.readLong());
                case 6:
                    return new Float(source.readFloat());
                case 7:
                    return new Double(source.readDouble());
                case 8:
                    return new Character(source.readChar());

                // Strings and composite types
                case 9:
                    return ClientApplet.normalizeText(stripNullMarker(source.readUTF()));
                case 10:
                    throw new RuntimeException(StringTable.getStringById(-24631));
                case 11: {
                    i++;
                    Integer arrType = (Integer) types.elementAt(i);
                    String key = (String) names.elementAt(arrType);
                    Vector array = new Vector();
                    values.putValue(key, array);
                    while (source.readByte() == 11) {
                        Object field = readFields(root, source, arrType.intValue(), null);
                        // Force immediate application of filters, which might set pending values when the return
                        // value is not yet ready.
                        array.addElement(applyConverter(root, arrType, field));
                    }
                    i++;
                    break;
                }
                case 12:
                    throw new RuntimeException(StringTable.getStringById(-24599));
                case 13:
                    return ClientApplet.normalizeText(readString(source));

                // Nested record types
                default:
                    // Force immediate application of filters, which might set pending values when the return
                    // value is not yet ready.
                    Object field = readFields(root, source, fieldId.intValue(), null);
                    values.putValue((String) names.elementAt(fieldId.intValue()), applyConverter(root, fieldId, field));
                    break;
            }
        }

        return values;
    }

    /**
     * Applies the converter defined for the field id, if any, and adds the field
     * to the pending elements of the root record if the converter returned null.
     */
    private final Object applyConverter(DataRecord root, Integer fieldId, Object field) {
        Object filter = (converters == null ? null : converters.get(fieldId));
        if (filter == null) {
            return field;
        }
        Object converted = ((ValueFilter) filter).convert(field);
        if (converted == null) {
            root.addPending(fieldId, field);
            return field;
        } else {
            return converted;
        }
    }

    /**
     * Tracks a pending field by storing both the field type id
     * and its value as a couplet.  The values are retried when
     * applyPending is called on this object.
     */
    private final void addPending(Integer fieldId, Object value) {
        if (pending == null) {
            pending = new Vector();
        }
        pending.addElement(fieldId);
        pending.addElement(value);
    }

    /**
     * Attempts to resolve the fields in a record which had scheduled
     * pending field values.  If any value could still not be resolved,
     * then this method returns false.
     */
    public boolean applyPending(DataRecord root) {
        if (!root.hasPending()) {
            return true;
        }

        Vector table = root.pending;
        root.pending = null;

        for (int i = 0; i < table.size(); i += 2) {
            applyConverter(root, (Integer) table.elementAt(i), table.elementAt(i + 1));
        }
        return !root.hasPending();
    }

    /**
     * Tests whether this record has no pending values.
     */
    public boolean isResolved() {
        return !hasPending();
    }

    /**
     * Checks whether this record contains any fields that could not yet be resolved
     * from its filters, and are still scheduled for deferred processing.
     */
    private final boolean hasPending() {
        return (pending != null && pending.size() > 0);
    }

    /**
     * Reads the next String value in the direct string format
     * from a data stream.
     */
    private final String readString(DataInput source) throws IOException {
        int length = source.readUnsignedByte();
        if (length == 0xFF) {
            return null;
        }

        if (length >= 128) {
            length = (((length - 128) << 16) | (source.readUnsignedByte() << 8) | (source.readUnsignedByte()));
        }

        StringBuffer buffer = new StringBuffer(length + 2);
        for (int i = 0; i < length; i++) {
            buffer.append(source.readChar());
        }

        return buffer.toString();
    }

    /**
     * Adds a value to this record at the given field as a byte
     * constant by looking up the numeric value of the associated name.
     * This method returns this DataRecord for easy method chaining.
     */
    public DataRecord putTyped(String key, String name) {
        int constant = ((Number) ((Hashtable) nameIndex.get(key)).get(name)).intValue();
        return putValue(key, new Byte((byte) constant));
    }

    /**
     * Adds the given value as a boolean to the specified key and returns
     * this DataRecord for easy method chaining.
     */
    public DataRecord putBoolean(String key, boolean value) {
        return putValue(key, new Boolean(value));
    }

    /**
     * Adds the given byte value to this record and returns it
     * for easy method chaining.
     */
    public DataRecord putByte(String key, int value) {
        return putValue(key, new Byte((byte) value));
    }

    /**
     * Adds the specified two-byte value to this record and returns
     * the DataRecord for easy method chaining.
     */
    public DataRecord putShort(String key, int value) {
        return putValue(key, new Short((short) value));
    }

    /**
     * Adds the specified four-byte value to this record and returns
     * the DataRecord for easy method chaining.
     */
    public DataRecord putInt(String key, int value) {
        return putValue(key, new Integer(value));
    }

    /**
     * Adds a long value to this record and returns it for easy method chaining.
     */
    public DataRecord putLong(String key, long value) {
        return putValue(key, new Long(value));
    }

    /**
     * Adds the specified string value into this DataRecord and returns it
     * for easy method chaining.
     * <p/>
     * <p>In order to simplify data collection, this method ignores null values,
     * and returns before adding anything to the record.
     */
    public DataRecord putString(String key, String value) {
        if (value != null) {
            putValue(key, value);
        }
        return this;
    }

    /**
     * Inserts the specified record into this record and returns
     * this record for easy method chaining.
     */
    public DataRecord putRecord(String key, DataRecord value) {
        putValue(key, value);
        return this;
    }

    /**
     * Inserts the given value into the hash of values, or removes the key
     * if the value is null.  If a value with the same key is added twice,
     * then only the last is assigned.
     */
    private final DataRecord putValue(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }

    /**
     * Adds the specified value to the collection of values for the given key.
     * This will either assign a Vector to that key for the value, or add the value
     * to the vector already assigned.
     */
    public DataRecord addValue(String key, Object value) {
        Vector collection = (Vector) values.get(key);
        if (collection == null) {
            collection = new Vector();
            values.put(key, collection);
        }
        collection.addElement(value);
        return this;
    }

    /**
     * Returns all of the values named by the given key in the order in which they
     * were added to this DataRecord.
     */
    public Vector getValues(String key) {
        Vector vector = (Vector) values.get(key);
        return (vector == null ? new Vector() : vector);
    }

    /**
     * Returns the raw value stored for a given key in this record.
     */
    private final Object getRaw(Object key) {
        return values.get(key);
    }

    /**
     * Checks whether the specified defined field in this record has been given a value.
     */
    public boolean hasKey(Object key) {
        return values.containsKey(key);
    }

    /**
     * Returns the nested record corresponding to the specified key.
     */
    public DataRecord getRecord(Object key) {
        return (DataRecord) values.get(key);
    }

    /**
     * Returns the boolean value for the specified key.
     */
    public boolean getBoolean(String key) {
        return ((Boolean) values.get(key)).booleanValue();
    }

    /**
     * Returns the boolean value for the specified key on this
     * record; if the field has not yet been populated, then the
     * defaultValue parameter is returned instead.
     */
    public boolean getBooleanOr(String key, boolean defaultValue) {
        if (hasKey(key)) {
            return getBoolean(key);
        }
        return defaultValue;
    }

    /**
     * Returns the value for the field given by the key; the field must
     * hold a Short, or this method will throw an exception.
     */
    public short getShort(String key) {
        return ((Short) values.get(key)).shortValue();
    }

    /**
     * Returns the value for the field given by the key; the field must
     * hold an Integer, or this method will throw an exception.
     */
    public int getInt(String key) {
        return ((Integer) values.get(key)).intValue();
    }

    /**
     * Returns the value for the field given by the key; the field must
     * hold a Byte, or this method will throw an exception.
     */
    public byte getByte(String key) {
        return ((Byte) values.get(key)).byteValue();
    }

    /**
     * Returns the value for the field given by the key; the field must
     * hold a Long, or this method will throw an exception.
     */
    public long getLong(String key) {
        return ((Long) values.get(key)).longValue();
    }

    /**
     * Returns the value for the field given by the key; the field must
     * hold a Float, or this method will throw an exception.
     */
    public float getFloat(String key) {
        return ((Float) values.get(key)).floatValue();
    }

    /**
     * Returns the string value for the given key.
     * If the key is not found, then the function will return null.
     */
    public String getString(String key) {
        return (String) values.get(key);
    }

    public byte getByteField(String key) {
        return getByte(key);
    }

    /**
     * Checks whether the field with type name key holds the constant named typeName.
     * <p/>
     * <p>If typeName is not a constant of the type, then this method call results
     * in a RuntimeException being thrown.
     */
    public boolean hasValueNamed(String key, String typeName) {
        Object value = ((Hashtable) nameIndex.get(key)).get(typeName);
        if (value == null) {
            throw new RuntimeException(StringTable.getStringById(-24543) + typeName + StringTable.getStringById(-24527) + key);
        }
        return value.equals(values.get(key));
    }

    /**
     * Returns the constant associated with a given type and
     * constant name.
     */
    public Byte getByteConstant(String key, String name) {
        return (Byte) ((Hashtable) nameIndex.get(key)).get(name);
    }

    /**
     * Returns the given record encoded as text.
     */
    public String toText(DataRecord root) {
        try {
            StringBuffer buffer = new StringBuffer();
            writeRecord(root, root.getTypeId(), new StringDataOutput(buffer));
            return buffer.toString();
        } catch (IOException t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the given record encoded as bytes.
     */
    public byte[] toBytes(DataRecord root) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            writeRecord(root, root.getTypeId(), new DataOutputStream(buffer));
            buffer.flush();
            return buffer.toByteArray();
        } catch (IOException t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a single record with the specified type and data values to the given DataOutput instance.
     */
    private final void writeRecord(DataRecord record, int typeId, DataOutput dest) throws IOException {
        if (header != null) {
            dest.write(header);
        }
        dest.writeShort(typeId);
        writeFields(record, typeId, dest);
    }

    /**
     * Writes the fields of a value of the given type to the specified data output.
     * This is the driver for {@link #writeRecord}.
     */
    private final void writeFields(Object instance, int typeId, DataOutput dest) throws IOException {
        Vector fields = (Vector) layouts.elementAt(typeId);
        for (int i = 0; i < fields.size(); i++) {
            int fieldId = ((Integer) fields.elementAt(i)).intValue();
            switch (fieldId) {
                case 0:
                    dest.writeByte(((Byte) instance).byteValue());
                    break;
                case 1:
                    dest.writeByte(((Boolean) instance).booleanValue() ? 1 : 0);
                    break;
                case 2:
                    dest.writeByte(((Byte) instance).byteValue());
                    break;
                case 3:
                    dest.writeShort(((Short) instance).shortValue());
                    break;
                case 4:
                    dest.writeInt(((Integer) instance).intValue());
                    break;
                case 5:
                    dest.writeLong(((Long) instance).longValue());
                    break;
                case 6:
                    dest.writeFloat(((Float) instance).floatValue());
                    break;
                case 7:
                    dest.writeDouble(((Double) instance).doubleValue());
                    break;
                case 8:
                    dest.writeShort(((Character) instance).charValue());
                    break;

                case 9:
                    dest.writeUTF(escape((String) instance));
                    break;
                case 10:
                    throw new RuntimeException(StringTable.getStringById(-24631));
                case 11: {
                    i++;
                    int nestType = ((Integer) fields.elementAt(i)).intValue();
                    String name = (String) names.elementAt(nestType);
                    Vector vector = (Vector) ((DataRecord) instance).getRaw(name);
                    if (vector != null) {
                        for (int j = 0; j < vector.size(); j++) {
                            dest.writeByte(11);
                            writeFields(vector.elementAt(j), nestType, dest);
                        }
                    }
                    dest.writeByte(12);
                    i++;
                    break;
                }
                case 12:
                    throw new Error(StringTable.getStringById(-24599));
                case 13:
                    writeString((String) instance, dest);
                    break;

                default:
                    writeFields(((DataRecord) instance).getRaw(names.elementAt(fieldId)), fieldId, dest);
                    break;
            }
        }
    }

    /**
     * Writes the given string to the data output using the direct
     * string format.
     */
    private final void writeString(String value, DataOutput dest) throws IOException {
        if (value == null) {
            dest.writeByte(0xFF);
        } else {
            int length = value.length();
            if (length < 128) {
                dest.writeByte(length);
            } else {
                if (length > 8388608) {
                    throw new IOException(StringTable.getStringById(-24648) + length);
                }

                dest.writeByte(((length >>> 16) | 0x0000080));
                dest.writeByte(((length >>> 8) & 0x000000FF));
                dest.writeByte((length) & 0x000000FF);
            }

            if (length > 0) {
                dest.writeChars(value);
            }
        }
    }


    /**
     * Collects the key and value strings of each entry record of the given
     * record into a Hashtable.
     */
    public Hashtable toHashtable(DataRecord record) {
        Hashtable results = new Hashtable();
        Vector entries = record.getValues(StringTable.getStringById(-24668));
        for (int i = 0; i < entries.size(); i++) {
            DataRecord entry = (DataRecord) entries.elementAt(i);
            results.put(entry.getString(StringTable.getStringById(-24658)), entry.getString(StringTable.getStringById(-24654)));
        }
        return results;
    }

    public String lookupTypeName() {
        return (String) names.elementAt(getTypeId());
    }

    public Object getEventKey() {
        return lookupTypeName();
    }

    /**
     * Converts field values as records are read.
     */
    public interface ValueFilter {
        /**
         * Converts the given value.  If this method returns null, then the record
         * keeps the value as pending for a later attempt.
         */
        public Object convert(Object value);
    }
}
