// Stand-in for AndEngine (GLES2): a pool of reusable items, plus dumpPoolItems(), which the
// project's patched engine had (GameObjectPool.destroy): it drops the pooled items.
package org.andengine.util.adt.pool;

import java.util.ArrayList;

public abstract class GenericPool<T> {
	private final ArrayList<T> mAvailableItems = new ArrayList<T>();

	protected abstract T onAllocatePoolItem();

	public synchronized T obtainPoolItem() {
		if (mAvailableItems.isEmpty()) {
			return onAllocatePoolItem();
		}
		return mAvailableItems.remove(mAvailableItems.size() - 1);
	}

	public synchronized void recyclePoolItem(final T pItem) {
		if (pItem == null) {
			throw new IllegalArgumentException("Cannot recycle null item!");
		}
		mAvailableItems.add(pItem);
	}

	public synchronized void dumpPoolItems() {
		mAvailableItems.clear();
	}
}
