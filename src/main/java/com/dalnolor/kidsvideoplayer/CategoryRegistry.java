/*
 * Holds a shared static raw HashMap and a small pair type that joins an int category id with a
 * long time value.
 */
package com.dalnolor.kidsvideoplayer;

import java.util.HashMap;

public abstract class CategoryRegistry {

	public static HashMap registry = new HashMap();

	public static class IdTimePair {
		public int categoryId;
		public long time;

		public IdTimePair(int id, long t) {
			this.categoryId = id;
			time = t;
		}
	}
}
