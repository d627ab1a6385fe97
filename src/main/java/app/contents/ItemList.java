package app.contents;

import java.util.ArrayList;

public class ItemList extends ArrayList<ContentsItem> {

	/**
	 * Smallest positive number not yet used as an id; with "1" and "3" taken it gives "2".
	 */
	private String nextFreeId() {
		boolean isUsed = true;
		
		int id = 1;
		while(isUsed) {
			isUsed = (findItem(Integer.toString(id)) != null);
			if(isUsed) {
				++id;
			}
		}
		
		return Integer.toString(id);
	}
	
	private boolean hasId(String itemId) {
		return findItem(itemId) != null;
	}
	
	public ContentsItem addItem(String itemId) {
		ContentsItem newItem = new ContentsItem(itemId);
		this.add(newItem);
		return newItem;
	}
	
	@Override
	public boolean add(ContentsItem item) {
		// Empty ids and ids already present, ignoring case, are replaced in place by a free
		// number, so ids stay unique.
		if(!item.hasItemId() || hasId(item.getItemId())) {
			item.setItemId(nextFreeId());
		}
		
		return super.add(item);
	}
	
	/**
	 * Finds a contents item by its identifier.
	 * @param id The item identifier.
	 * @return The contents item, or <code>null</code> if no item with that ID was found.
	 */
	public ContentsItem findItem(String id) {
		for(ContentsItem item : this) {
			// Matching ignores case and relies on every stored id being non-null, which add
			// ensures.
			if(item.getItemId().equalsIgnoreCase(id)) {
				return item;
			}
		}
		return null;
	}
	
}
