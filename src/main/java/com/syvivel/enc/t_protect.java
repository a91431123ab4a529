package com.syvivel.enc;

import java.util.Random;

/**
 * A number kept masked in memory; both getters give back what was last stored.
 */
public class t_protect {
	private final long mKey = new Random().nextLong();
	private long mMasked;

	public t_protect(long value) {
		SetValue(value);
	}

	public void SetValue(long value) {
		mMasked = value ^ mKey;
	}

	public int GetValue() {
		return (int) GetDisplayValue();
	}

	public long GetDisplayValue() {
		return mMasked ^ mKey;
	}
}
