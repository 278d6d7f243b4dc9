package com.alrilor.android.model;

/**
 * Where traffic matching a rule goes. The index is what rows and IPC packets carry.
 */
public enum TargetType {
	DUMMY(0),
	PROXY(1),
	DIRECT(2),
	REJECT(3);

	/**
	 * Any index that no constant has gives DUMMY.
	 */
	public static TargetType getType(int index) {
		for (TargetType type : values()) {
			if (type.index == index) {
				return type;
			}
		}
		return DUMMY;
	}

	private int index;

	TargetType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
