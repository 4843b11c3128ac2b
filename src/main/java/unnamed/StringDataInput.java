package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * {@link DataInput} that reads from a string, the reverse of
 * {@link StringDataOutput}: one char is one byte, except for
 * {@link #readChar()}, which takes a whole char.
 */
public class StringDataInput implements DataInput
{
	/**
	 * the string to read
	 */
	private final String data;

	/**
	 * the read position in the string
	 */
	private int position;

	/**
	 * @param data the string to read
	 * @param offset the position to start reading at
	 */
	public StringDataInput(String data, int offset)
	{
		this.data = data;
		this.position = offset;
	}

	/**
	 * @return the next char of the string
	 * @throws EOFException at the end of the string
	 */
	private char next() throws EOFException {
		if (this.position >= this.data.length()) {
			throw new EOFException();
		}
		return this.data.charAt(this.position++);
	}

	/** {@inheritDoc} */
	public void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	/** {@inheritDoc} */
	public void readFully(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			b[off + i] = readByte();
		}
	}

	/** {@inheritDoc} */
	public int skipBytes(int n) {
		int skipped = Math.max(0, Math.min(n, this.data.length() - this.position));
		this.position += skipped;
		return skipped;
	}

	/** {@inheritDoc} */
	public boolean readBoolean() throws IOException {
		return readUnsignedByte() != 0;
	}

	/** {@inheritDoc} */
	public byte readByte() throws IOException {
		return (byte) next();
	}

	/** {@inheritDoc} */
	public int readUnsignedByte() throws IOException {
		return next() & 255;
	}

	/** {@inheritDoc} */
	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	/** {@inheritDoc} */
	public int readUnsignedShort() throws IOException {
		return (readUnsignedByte() << 8) | readUnsignedByte();
	}

	/** {@inheritDoc} */
	public char readChar() throws IOException {
		return next();
	}

	/** {@inheritDoc} */
	public int readInt() throws IOException {
		return (readUnsignedShort() << 16) | readUnsignedShort();
	}

	/** {@inheritDoc} */
	public long readLong() throws IOException {
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	/** {@inheritDoc} */
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	/** {@inheritDoc} */
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/** {@inheritDoc} */
	public String readLine() throws IOException {
		if (this.position >= this.data.length()) {
			return null;
		}
		int end = this.data.indexOf('\n', this.position);
		if (end < 0) {
			end = this.data.length();
		}
		String line = this.data.substring(this.position, end);
		this.position = Math.min(end + 1, this.data.length());
		return line;
	}

	/** {@inheritDoc} */
	public String readUTF() throws IOException {
		return DataInputStream.readUTF(this);
	}
}
