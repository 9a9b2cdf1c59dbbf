package app.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import com.badlogic.gdx.files.FileHandle;

public class BinaryReader extends BinaryData {

	public BinaryReader(FileHandle file) {
		if (file.exists()) {
			// A missing file reads as empty, so every *Or read returns its default.
			data = file.readBytes();
		} else {
			data = new byte[0];
		}
	}

	/** Read the number of bytes the file contains. */
	public int size() {
		return data.length;
	}

	/** Read a boolean at the given byte offset. */
	public boolean readBoolean(int byteOffset) {
		// Only bytes 1 to 127 read as true. Zero and bytes 0x80 and above read false.
		return ByteBuffer.wrap(data, byteOffset, 1).get() > 0;
	}

	/** Read a boolean at the given byte offset. If the value doesn't exist, use the default. */
	public boolean readBooleanOr(int byteOffset, boolean defaultValue) {
		// Only an offset at or past the end falls back to the default.
		if (byteOffset >= data.length) {
			return defaultValue;
		}
		return readBoolean(byteOffset);
	}

	/** Read an int at the given byte offset, or 0 if it doesn't exist. */
	public int readInt(int byteOffset) {
		return readIntOr(byteOffset, 0);
	}

	/** Read an int at the given byte offset. If the value doesn't exist, use the default. */
	public int readIntOr(int byteOffset, int defaultValue) {
		if (byteOffset >= data.length) {
			return defaultValue;
		}
		// Big-endian, matching BinaryWriter.writeInt. All 4 bytes must lie inside data, or wrap
		// throws.
		return ByteBuffer.wrap(data, byteOffset, 4).getInt();
	}

	/** Read a long at the given byte offset. */
	public long readLong(int byteOffset) {
		// No default here. Reading past the end throws IndexOutOfBoundsException.
		return ByteBuffer.wrap(data, byteOffset, 8).getLong();
	}

	/** Read a fixed-length string at the given position, cut off at the first zero character. */
	public String readString(int byteOffset, int length) {
		// wrap throws IndexOutOfBoundsException if the field runs past the end of data.
		ByteBuffer buf = ByteBuffer.wrap(data, byteOffset, length);
		try {
			buf.get(new byte[length]); //advance buffer
			String str = new String(data, byteOffset, length, "UTF-8");
			if (str.indexOf(0) > -1) {
				return str.substring(0, str.indexOf(0));
			}
			return str;
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is a charset every Java platform must support.
			throw new RuntimeException(ex);
		}
	}
}
