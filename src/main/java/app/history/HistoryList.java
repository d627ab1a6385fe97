package app.history;

import app.book.BookRef;
import app.reader.lib.core.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HistoryList extends ArrayList<HistoryItem> {
	
	/**
	 * Oldest entries are at index 0 and are dropped once the size exceeds this limit.
	 */
	private int maxSize = 100;
	private boolean enabled = false;
	
	
	public void addEntry(Date date, BookRef ref) {
		HistoryItem item = new HistoryItem();
		item.setDate(date);
		item.setRef(ref);
		add(item);
		trimToLimit();
	}
	
	private void trimToLimit() {
		// Removes from the front, so the newest entries survive.
		while (size() > getMaxSize()) {
			remove(0);
		}
	}
	
	public void recordAccess(BookRef ref) {
		Date now = new Date();
		HistoryItem lastItem = getLastItem();
		boolean addNew = false;
		
		if (lastItem != null) {
			
			// Do not add a new entry if the new reference is the same as the last one
			if (ref.equals(lastItem.getRef()) == false) {
				
				addNew = true;
				
				Date lastDate = lastItem.getDate();
				
				// A new reference within 5 seconds of the last entry replaces that entry.
				if (lastDate != null && TimeUtils.elapsed(lastDate, now, TimeUnit.SECONDS) < 5) {
					removeLastItem();
				}
			}

		} else addNew = true;
		
		if (addNew) {
			addEntry(now, ref);
		}
		
	}

	public void removeLastItem() {
		if (isEmpty() == false) remove(size() - 1);
	}

	public HistoryItem getLastItem() {
		if (isEmpty()) return null;
		return get(size() - 1);
	}

	public int getMaxSize() {
		return maxSize;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
