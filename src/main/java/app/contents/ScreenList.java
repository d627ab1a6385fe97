/*
 * Keeps screens in insertion order and gives a screen that arrives without an identifier the
 * lowest free numeric one.
 */
package app.contents;

import java.util.ArrayList;

public class ScreenList extends ArrayList<ContentsScreen> {

	/**
	 * Tries "1", "2" and so on until findScreen finds no match; with screens "1" and "3" present,
	 * the result is "2".
	 */
	private String nextFreeId() {
		boolean isUsed = true;
		
		int id = 1;
		while(isUsed) {
			isUsed = (findScreen(Integer.toString(id)) != null);
			if(isUsed) {
				++id;
			}
		}
		
		return Integer.toString(id);
	}
	
	public ContentsScreen addScreen(String screenId) {
		ContentsScreen newScreen = new ContentsScreen(screenId);
		this.add(newScreen);
		return newScreen;
	}
	
	@Override
	public boolean add(ContentsScreen screen) {
		// Assign the ID before adding, so the lookup never meets a screen without ID
		if(!screen.hasScreenId()) {
			screen.setScreenId(nextFreeId());
		}
		super.add(screen);
		// Returns true in every case; screens with a duplicate non-empty identifier are kept as
		// they are.
		return true;
	}
	
	public ContentsScreen findScreen(String screenId) {
		for(ContentsScreen screen : this) {
			// Matching ignores case, so "Main" finds a screen stored as "main".
			if(screen.getScreenId().equalsIgnoreCase(screenId)) {
				return screen;
			}
		}
		return null;
	}
	
}
