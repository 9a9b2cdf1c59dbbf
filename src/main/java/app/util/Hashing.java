package app.util;

/** Implementation of the MurmurHash2 algorithm for non-cryptographic hashing. */
public class Hashing {

	/** Hashes with a fixed default seed. */
	public static int hash(byte[] data, int length) {
		// Fixed seed, so the same input always gives the same hash.
		return hashWithSeed(data, length, -1756908916);
	}

	/** Generates 32 bit digest from the given byte array following the MurmurHash2 algorithm.
	 *
	 * @return 32 bit hash */
	public static int hashWithSeed(byte[] data, int length, int seed) {
		final int m = 0x5bd1e995;
		int h = seed ^ length;
		int length4 = length / 4;

		for (int i = 0; i < length4; i++) {
			final int i4 = i * 4;
			// Builds a little-endian int. The & 0xff stops signed bytes from sign-extending.
			int k = ((data[i4 + 0] & 0xff) + ((data[i4 + 1] & 0xff) << 8)
				+ ((data[i4 + 2] & 0xff) << 16) + ((data[i4 + 3] & 0xff) << 24));
			k *= m;
			k ^= k >>> 24;
			k *= m;
			h *= m;
			h ^= k;
		}

		// cases fall through on purpose
		switch (length % 4) {
			case 3:
				// length & ~3 is the first leftover byte's index, e.g. length 7 gives 4.
				h ^= (data[(length & ~3) + 2] & 0xff) << 16;
			case 2:
				h ^= (data[(length & ~3) + 1] & 0xff) << 8;
			case 1:
				h ^= (data[length & ~3] & 0xff);
				h *= m;
				break;

		}

		// Final mixing spreads the last bytes' effect across all bits.
		h ^= h >>> 13;
		h *= m;
		h ^= h >>> 15;

		return h;
	}
}
