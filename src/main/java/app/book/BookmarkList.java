/*
 * Builds bookmarks from text rows, one per row that matches, appending them in row order.
 */
package app.book;

import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarkList extends ArrayList<Bookmark> {

	public void parseBookmarks(List<String> rows) {
		
		// A row is a position, an optional '|' and path, a tab, then the label. For example,
		// "12|a/b\tIntro" gives position 12, path a/b and label Intro. Rows with no tab don't
		// match and are skipped.
		String bookmarkPattern = "(.*?)(?:\\|(.*))?\\t(.*)";
		Matcher matcher;
		Pattern pattern = Pattern.compile(bookmarkPattern);
		
		for (String row : rows) {

			matcher = pattern.matcher(row);

			if (matcher.find()) {

				Bookmark bookmark = new Bookmark();

				bookmark.setPosition(PathUtils.toInt(matcher.group(1)));

				if (PathUtils.hasText(matcher.group(2))) {
					bookmark.setPath(matcher.group(2));
				}

				bookmark.setLabel(matcher.group(3));

				add(bookmark);
			}
		}
	}
	
}
