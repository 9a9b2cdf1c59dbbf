package collections;

import java.util.Arrays;

/**
 * A growable list of ints, such as column indexes or item quantities. count is the number of
 * values; setting it to 0 empties the list. size mirrors count after each add.
 */
public class ColumnIndexList {

	public int[] items = new int[8];
	public int count;
	public int size;

	public void add(int value) {
		if (count == items.length) {
			items = Arrays.copyOf(items, count * 2);
		}
		items[count++] = value;
		size = count;
	}

	public int get(int index) {
		if (index >= count) {
			throw new IndexOutOfBoundsException("index can't be >= count: " + index + " >= " + count);
		}
		return items[index];
	}
}
