package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * {@link DataOutput} that writes to a string buffer
 * based on behavior of java.io.DataOutputStream
 */
public class StringDataOutput implements DataOutput
{
	/**
	 * the string buffer to write to
	 */
	private final StringBuffer buffer;

	/**
	 * @param buff the buffer to write to
	 */
	public StringDataOutput(StringBuffer buff)
	{
		// The buffer reference is stored, so every write lands in the caller's StringBuffer and
		// shows up there at once.
		this.buffer = buff;
	}

	/** {@inheritDoc} */
	public void write(int b) {
		this.buffer.append(b&255);
	}

	/** {@inheritDoc} */
	public void write(byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	/** {@inheritDoc} */
	public void write(byte b[], int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			write(b[ off + i ]);
		}
	}

	/** {@inheritDoc} */
	public void writeByte(int v) throws IOException {
		// Each byte becomes one char from 0 to 255; for example -1 is masked to 255 and appended
		// as char 0xFF.
		this.buffer.append((char)(v&255));
	}

	/** {@inheritDoc} */
	public void writeBytes(String s) throws IOException {
		write(s.getBytes());
	}

	/** {@inheritDoc} */
	public void writeChar(int v) throws IOException {
		// The cast keeps only the low sixteen bits, giving one char per call.
		this.buffer.append((char)(v));
	}

	/** {@inheritDoc} */
	public void writeChars(String s) throws IOException {
		this.buffer.append(s);
	}

	/** {@inheritDoc} */
	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	/** {@inheritDoc} */
	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	/** {@inheritDoc} */
	public void writeInt(int v) throws IOException {
		// Bytes go most significant first, and writeByte masks each shifted value to its low byte;
		// for example 0x01020304 appends chars 1, 2, 3, 4.
		writeByte((v >>> 24));
		writeByte((v >>> 16));
		writeByte((v >>> 8));
		writeByte((v >>> 0));
	}

	/** {@inheritDoc} */
	public void writeLong(long v) throws IOException {
		// Same order as writeInt over eight bytes; the int cast keeps the low 32 bits, which
		// writeByte narrows to one byte.
		writeByte((int)(v >>> 56));
		writeByte((int)(v >>> 48));
		writeByte((int)(v >>> 40));
		writeByte((int)(v >>> 32));
		writeByte((int)(v >>> 24));
		writeByte((int)(v >>> 16));
		writeByte((int)(v >>> 8));
		writeByte((int)(v >>> 0));
	}

	/** {@inheritDoc} */
	public void writeShort(int v) throws IOException {
		writeByte((v >>> 8));
		writeByte((v >>> 0));
	}

	/** {@inheritDoc} */
	public void writeUTF(String str) throws IOException {
		// First pass sizes the encoding: 1 byte for 0x0001 to 0x007F, 3 above 0x07FF, else 2, so
		// char 0 takes 2 bytes.
		int strlen = str.length();
		int utflen = 0;

		for (int i = 0; i < strlen; i++) {
			int c = str.charAt(i);
			if ((c >= 0x0001) && (c <= 0x007F)) {
				utflen++;
			} else if (c > 0x07FF) {
				utflen += 3;
			} else {
				utflen += 2;
			}
		}

		// The length must fit the unsigned 16-bit prefix that writeShort writes; 30000 chars of
		// 0x0800 give 90000 and throw before anything is appended.
		if (utflen > 65535)
			throw new UTFDataFormatException(
					StringTable.get(-24576) + utflen + StringTable.get(-24550));

		writeShort(utflen);

		// Copies the leading run of one-byte chars and stops at the first wider char; i carries
		// into the next loop.
		int i = 0;
		for (i = 0; i < strlen; i++) {
			int c = str.charAt(i);
			if (!((c >= 0x0001) && (c <= 0x007F))) break;
			writeByte(c);
		}

		for (; i < strlen; i++) {
			int c = str.charAt(i);
			if ((c >= 0x0001) && (c <= 0x007F)) {
				writeByte(c);

			} else if (c > 0x07FF) {
				// Three-byte form holds 4, 6 and 6 bits; 0x20AC gives 0xE2 0x82 0xAC.
				writeByte(0xE0 | ((c >> 12) & 0x0F));
				writeByte(0x80 | ((c >> 6) & 0x3F));
				writeByte(0x80 | ((c >> 0) & 0x3F));
			} else {
				// Two-byte form holds 5 and 6 bits; char 0 gives 0xC0 0x80.
				writeByte(0xC0 | ((c >> 6) & 0x1F));
				writeByte(0x80 | ((c >> 0) & 0x3F));
			}
		}
	}

	/** {@inheritDoc} */
	public void writeBoolean(boolean v) throws IOException {
		write(v ? 1 : 0);
	}

}
