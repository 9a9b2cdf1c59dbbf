package app.util;

public class BinaryData {

	public byte[] data;

	/** Calculate a checksum of the binary data from startIndex on. */
	public long checksum(int startIndex, int salt) {
		long c = 0;
		for (int i = startIndex; i < data.length; i++) {
			// Bytes are signed, so values 0x80 and above add negative terms.
			c += data[i] * (data[i] ^ i ^ salt);
		}
		return c;
	}
}
