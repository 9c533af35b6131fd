/*
 * Keeps checkable drawables keyed by string id, together with a list that records their order, so
 * that an adapter can look entries up either by id or by position. add and remove change the order
 * list first and touch the map only when the list actually changed.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ViewManager {
	private HashMap<String, YtbListActivity.CheckableDrawable> mMapViews;

	private final LinkedList<String> mPositionsList;

	public ViewManager() {
		this.mMapViews = new HashMap<String, YtbListActivity.CheckableDrawable>();
		this.mPositionsList = new LinkedList<String>();
	}

	public int size() {
		return mPositionsList.size();
	}

	public YtbListActivity.CheckableDrawable getById(String id) {
		return mMapViews.get(id);
	}

	/**
	 * Positions at or past size() give null instead of an exception. Negative positions still
	 * reach LinkedList.get, which throws.
	 */
	public YtbListActivity.CheckableDrawable getValueByPos(int pos) {
		if(pos >= size()){
			return null;
		}
		String key = getIdByPos(pos);

		return getById(key);
	}

	
	public String getIdByPos(int pos) {
		return mPositionsList.get(pos);
	}

	/**
	 * Linear scan that returns the index of the first equal key, or -1 when the key is absent.
	 */
	public long getPos(String key) {
		long pos = 0;
		for (String val : mPositionsList) {
			if (val.equals(key)) {
				return pos;
			}
			pos++;
		}
		return -1;
	}

	public boolean add(String id, YtbListActivity.CheckableDrawable drawable) {
		boolean wasAdded = mPositionsList.add(id);
		if (wasAdded) {
			mMapViews.put(id, drawable);
		}
		return wasAdded;
	}

	public void remove(String id) {

		if(mPositionsList.remove(id)) {
			mMapViews.remove(id);
		}
	}

	/**
	 * The given map is stored by reference, not copied. Its keys are appended in HashMap iteration
	 * order, which is unspecified, so positions need not match the order in which entries were
	 * put.
	 */
	public void setData(
			HashMap<String, YtbListActivity.CheckableDrawable> mapData) {
		this.mMapViews = mapData;

		for (Map.Entry<String, YtbListActivity.CheckableDrawable> e : mMapViews
				.entrySet()) {
			mPositionsList.add(e.getKey());
		}

	}

}
