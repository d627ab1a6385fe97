/*
 * A plain holder for one bookmark: a numeric position, an optional path and a label. BookmarkList
 * fills these in, and hasPath reports whether the path has text.
 */
package app.book;

import app.ui.util.PathUtils;

public class Bookmark {

	private int position;
	private String path;
	private String label;


	public int getPosition() {
		return position;
	}


	public String getPath() {
		return path;
	}


	public String getLabel() {
		return label;
	}


	public boolean hasPath() {
		return PathUtils.hasText(path);
	}


	public void setPosition(int value) {
		position = value;
	}


	public void setPath(String value) {
		path = value;
	}


	public void setLabel(String value) {
		label = value;
	}

}
