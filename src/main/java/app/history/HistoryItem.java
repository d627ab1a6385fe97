/*
 * One history entry: a date and a book reference, either of which may be null. hasDate and hasRef
 * let writers skip a missing part.
 */
package app.history;

import app.book.BookRef;

import java.util.Date;

public class HistoryItem {
	
	private Date date;
	private BookRef ref;
	
	
	public Date getDate() {
		return date;
	}
	
	
	public BookRef getRef() {
		return ref;
	}

	
	public boolean hasDate() {
		return date != null;
	}
	
	
	public boolean hasRef() {
		return ref != null;
	}
	
	
	public void setDate(Date date) {
		this.date = date;
	}


	public void setRef(BookRef ref) {
		this.ref = ref;
	}
	
}
