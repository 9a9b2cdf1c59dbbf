package app.collection;

import com.badlogic.gdx.utils.Array;

/**
 * A first-in first-out list of at most capacity objects that is walked with begin() and next().
 * Adding to a full queue drops its oldest entry.
 */
public class ObjectQueue<T> {

	public final Array<T> items;
	public final int capacity;
	public int cursor;

	public ObjectQueue(int capacity) {
		this.capacity = capacity;
		this.items = new Array<T>(true, Math.max(capacity, 1));
	}

	public void add(T item) {
		if (items.size >= capacity) {
			items.removeIndex(0);
		}
		items.add(item);
	}

	/** Rewinds the walk to the oldest entry. */
	public void begin() {
		cursor = 0;
	}

	/** @return the next entry of the walk, or null at its end */
	public T next() {
		return cursor < items.size ? items.get(cursor++) : null;
	}

	/** Removes the entry the last next() returned. */
	public void remove() {
		items.removeIndex(--cursor);
	}
}
