/*
 * Serializable description of one page of a category's videos: an index range plus grid settings.
 */
package com.dalnolor.kidsvideoplayer;

import java.io.Serializable;

public class VideoPage implements Serializable {
	
	private static final long serialVersionUID = 1748251353506564237L;
	public int startIndex;
	public int endIndex;
	public long categoryId;	
	public float thumbSize;
	public int maxRows;
	public int maxCols;
	
	/**
	 * Sets only the range and category; the grid fields stay 0 until assigned.
	 */
	public VideoPage(int startPosition, int endPosition, long catId)
	{
		startIndex = startPosition;
		endIndex = endPosition;
		categoryId = catId;
	}
}
