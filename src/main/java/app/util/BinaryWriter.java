package app.util;

import java.nio.ByteBuffer;

import com.badlogic.gdx.files.FileHandle;

/** Used for structured binary storage. */
public class BinaryWriter extends BinaryData {

	public FileHandle file;

	/**
	 * While true, writes change only the in-memory array until endBatch saves it.
	 */
	public boolean batching = false;

	public BinaryWriter(FileHandle file) {
		this.file = file;
		if (file.exists()) {
			// Existing contents are loaded, so writes overwrite bytes in place and keep the rest.
			data = file.readBytes();
		} else {
			data = new byte[0];
		}
	}

	/** Starts a batch of write operations, which allows for multiple write operations without saving after each one.
	 * Always call {@link #endBatch()} afterwards. */
	public void startBatch() {
		batching = true;
	}

	/** Clears the data, replacing it with a zero-filled array of the same length. */
	public void clear() {
		// Keeps the length so offsets stay valid. Nothing is saved until the next write or
		// endBatch.
		data = new byte[data.length];
	}

	public void endBatch() {
		batching = false;
		// Saves the whole array, not just the changed bytes.
		file.writeBytes(data, false);
	}

	/** Ensures that the data array is large enough to write the input at the given location. */
	public final void ensureCapacity(byte[] input, int location) {
		if (data.length < input.length + location) {
			// Grows to exactly location + input.length, zero-filling any gap. E.g. 10 bytes, int
			// at 8: length 12.
			data = ArrayHelper.copyOf(data, location + input.length);
		}
	}

	/** Write a single byte. */
	public void writeByte(int byteOffset, byte value) {
		// ByteBuffer defaults to big-endian, matching what BinaryReader reads back.
		byte[] input = ByteBuffer.allocate(1).put(value).array();
		writeBytes(input, byteOffset);
	}

	/** Write an int. */
	public void writeInt(int byteOffset, int value) {
		byte[] input = ByteBuffer.allocate(4).putInt(value).array();
		writeBytes(input, byteOffset);
	}

	/** Write a long. */
	public void writeLong(int byteOffset, long value) {
		byte[] input = ByteBuffer.allocate(8).putLong(value).array();
		writeBytes(input, byteOffset);
	}

	/** Write a boolean. */
	public void writeBoolean(int byteOffset, boolean value) {
		// 1 and 0 match readBoolean's "> 0" test.
		writeByte(byteOffset, (byte) (value ? 1 : 0));
	}

	/** Shared method to write an amount of bytes to an index. Saves unless a batch is running. */
	public final void writeBytes(byte[] input, int byteOffset) {
		ensureCapacity(input, byteOffset);
		for (int i = 0; i < input.length; i++) {
			data[byteOffset + i] = input[i];
		}

		if (!batching) {
			// Outside a batch, every single write saves the full file.
			endBatch();
		}
	}
}
