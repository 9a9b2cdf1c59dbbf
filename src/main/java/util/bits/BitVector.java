/*
 * Stores a growable bit sequence packed 32 to an int, with bit i in word i/32 at position i%32.
 * Bits are added at the end one at a time: appendBits and append build on appendBit, and
 * ensureCapacity grows the array before writes. copyToBytes reads them back out most significant
 * bit first in each byte. size, not the array length, marks how many bits are valid.
 */
package util.bits;

import java.util.Arrays;

/** A vector of bits. **/

public final class BitVector implements Cloneable {

	// -----------------------------------------------------------------------------------------------
	public int[] words;
	public int size;

	public BitVector() {
		size = 0;
		words = allocWords(1);
	}

	public BitVector(int[] words1, int size1) {
		words = words1;
		size = size1;
	}

	public int size() {
		return size;
	}

	public void appendBit(boolean value) {
		ensureCapacity(size + 1);
		if (value) {
			// Bit 37 goes to word 1 (37>>5) at bit 5 (37&31); a false bit leaves the word
			// unchanged.
			words[size >> 5] |= 1 << (size & 0x1F);
		}
		size++;
	}

	public void append(BitVector bitVector) {
		int otherSize = bitVector.size;

		ensureCapacity(size + otherSize);

		for (int i = 0; i < otherSize; i++) {
			appendBit(bitVector.getBit(i));
		}
	}

	public void appendBits(int value, int numBits) {
		if (numBits < 0 || numBits > 32) {
			throw new IllegalArgumentException("Num bits must be between 0 and 32");
		}
		ensureCapacity(size + numBits);
		for (int numBitsLeft = numBits; numBitsLeft > 0; --numBitsLeft) {
			// Takes the low numBits bits of value, highest first: appendBits(5, 3) appends 1, 0,
			// 1.
			appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
		}
	}

	public int sizeInBytes() {
		// Rounds up to whole bytes: 9 bits need 2 bytes.
		return (size + 7) / 8;
	}

	public boolean getBit(int i) {
		return (words[i / 32] & (1 << (i & 0x1F))) != 0;
	}

	/**
	 * Packs this BitVector into the provided array, most significant bit first in
	 * each byte. The provided byte[] must have room for numBytes starting from
	 * position.
	 **/
	public void copyToBytes(int bitOffset, byte[] array, int position, int numBytes) {
		for (int i = 0; i < numBytes; ++i) {
			int currentByte = 0;
			for (int j = 0; j < 8; ++j) {
				if (getBit(bitOffset++)) {
					// Bit j of the byte goes to position 7-j, so the first bit read becomes the
					// top bit.
					currentByte |= 1 << (7 - j);
				}
			}
			array[position + i] = (byte) currentByte;
		}
	}

	@Override
	public BitVector clone() {
		return new BitVector(words.clone(), size);
	}

	@Override
	public int hashCode() {
		return (31 * size) + Arrays.hashCode(words);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BitVector)) {
			return false;
		}

		BitVector other = (BitVector) o;
		return size == other.size && Arrays.equals(words, other.words);
	}

	public final void ensureCapacity(int size) {
		// Grows only when the requested bit count exceeds the current word capacity, and then to
		// exactly the words needed: 33 bits need 2 words.
		if (size > (words.length << 5)) {
			int[] newArray = allocWords(size);
			System.arraycopy(words, 0, newArray, 0, words.length);
			words = newArray;
		}
	}

	public static int[] allocWords(int size) {
		return new int[(size + 31) / 32];
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(size + size / 8 + 1);
		for (int i = 0; i < size; i++) {
			// A space comes before every group of eight bits, including the first.
			if ((i & 0x07) == 0) {
				result.append(' ');
			}
			result.append(getBit(i) ? 'X' : '.');
		}
		return result.toString();
	}

	public void xor(BitVector other) {
		if (size != other.size) {
			throw new IllegalArgumentException("Sizes don't match");
		}
		for (int i = 0; i < words.length; i++) {
			words[i] ^= other.words[i];
		}
	}
	// -----------------------------------------------------------------------------------------------
}
