/*
 * Holds one book's audio setup: a main clip, an ordered list of clips, an alternate clip, an
 * optional explicit duration, a location and source, a start action and verse timings. The getters
 * create clips, lists and config on first use. The has* methods read the fields directly, so
 * checking never creates anything. getTotalDuration uses the explicit duration when it is set;
 * otherwise it sums the list clips, then falls back to the main clip, then to a fixed 5000 ms.
 */
package app.book;

import app.ui.model.AudioClip;
import app.ui.model.MediaType;
import app.ui.util.PathUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Book {
	
	private int id;
	
	/**
	 * These three stay null until their getters run; after getMainItem or getAltItem has been
	 * called once, hasMainItem or hasAltItem returns true even if nothing was set on the clip.
	 */
	private AudioClip mainItem = null;
	private List<AudioClip> items = null;
	/**
	 * Milliseconds; zero or negative counts as unset, which makes getTotalDuration measure the
	 * clips instead.
	 */
	private int durationMs = 0;
	private AudioClip altItem = null;
	
	// Location information
	private String location;
	private MediaType source;
	private StartAction startAction = StartAction.NONE;
	
	private VerseKeyList timings = null;


	public Book() {
		setSource(MediaType.ASSETS);
	}
	

	public void setDurationSeconds(double value) {
		// The cast truncates toward zero: 2.5 gives 2500, while 0.0004 gives 0, which then reads
		// as unset.
		durationMs = (int)(1000 * value);
	}
	

	public void setDurationText(String value) {
		setDurationSeconds(parseDuration(value));
	}
	

	public void setLocation(String value) {
		location = value;
	}
	

	public void setSource(MediaType value) {
		source = value;
	}
	
	
	public AudioClip addItem() {
		return newItem(null);
	}
	

	public AudioClip newItem(String name) {
		AudioClip item = new AudioClip();
		item.setName(name);
		// Adding through getItems creates the list if needed, so hasItems is true afterwards.
		getItems().add(item);
		return item;
	}
	

	public VerseKey addTiming(String startText, String endText) {
		
		VerseKey timing  = new VerseKey(startText, endText);
		
		getTimings().add(timing);
		
		return timing;
	}
	

	public AudioClip getMainItem() {
		if (mainItem == null) mainItem = new AudioClip();
		return mainItem;
	}
	

	public List<AudioClip> getItems() {
		if (items == null) items = new ArrayList<AudioClip>();
		return items;
	}
	

	public AudioClip getAltItem() {
		if (altItem == null) altItem = new AudioClip();
		return altItem;
	}
	

	public StartAction getStartAction() {
		return startAction;
	}
	

	public int getId() {
		return id;
	}
	

	public double parseDuration(String value) {
		
		double duration = 0;
		
		// A comma picks a comma-decimal locale, so "1,5" parses as 1.5; without a comma the dot is
		// the decimal mark.
		Locale locale = value.contains(",")
			? Locale.FRANCE     // Uses comma to separate the decimal portion
			: Locale.UK;
		
		NumberFormat format = NumberFormat.getInstance(locale);
		
		try {
			// NumberFormat.parse reads a leading number and ignores what follows it, so "12s"
			// gives 12. Text with no leading number throws, and 0 is returned, which
			// setDurationText stores as unset.
			duration = format.parse(value).doubleValue();
		} catch (ParseException e) {
			// Ignore invalid values
		}
		
		return duration;
	}
	

	public int getDurationMs() {
		return durationMs;
	}


	public AudioClip getPrimaryItem() {
		// A list clip wins over the main clip; with neither present, getMainItem creates an empty
		// main clip and returns it.
		return hasItems() ? getItems().get(0) : getMainItem();
	}


	public String getLocation() {
		return location;
	}


	public MediaType getSource() {
		return source;
	}

	
	public VerseKeyList getTimings() {
		if (timings == null) timings = new VerseKeyList();
		return timings;
	}
	

	public int getTotalDuration() {
		
		int total = 0;
		
		// Example: with no duration set and list clips of 3000 and 4000, the total is 7000. Once
		// 2500 has been set, 2500 is returned whatever the clips say.
		if (isDurationUnset()) {
			
			if (hasItems()) {
				
				for (AudioClip item : getItems()) {
					total += item.getDuration();
				}
				
			} else if (hasMainItem()) {
				
				total = getMainItem().getDuration();
				
			} else {
				// No clip to measure: use a fixed default duration.
				total = 5000;
			}
			
		} else {
			total = getDurationMs();
		}
		
		return total;
	}
	

	public boolean hasMainItem() {
		return (mainItem != null);
	}
	

	public boolean isFirstItemLooping() {
		
		AudioClip firstItem;
		
		if (hasItems()) {
			firstItem = getItems().get(0);
		} else if (hasMainItem()) {
			firstItem = getMainItem();
		} else {
			// Nothing loops if there's no clip
			return false;
		}
		
		return firstItem.isLooping();
	}
	
	
	public boolean hasItems() {
		return ((items != null) && (items.isEmpty() == false));
	}
	

	public boolean hasType(MediaType type) {
		
		// Only the main and alternate clips are checked; clips in the list are not.
		boolean found = (hasMainItem() && getMainItem().getType() == type);
		
		if (found == false) {
			
			if (hasAltItem() && getAltItem().getType() == type) {
				found = true;
			}
		}
		
		return found;
	}
	

	public boolean hasAudioFile() {
		// Any clip in the list counts, with or without a filename; the main clip counts only when
		// its filename has text.
		return (hasMainItem() && PathUtils.hasText(getMainItem().getFilename())) || hasItems();
	}
	

	public boolean hasAltItem() {
		return (altItem != null);
	}
	

	public boolean isAltItemLooping() {
		return hasAltItem() ? getAltItem().isLooping() : false;
	}
	

	public boolean hasLocation() {
		return PathUtils.hasText(location);
	}
	

	public boolean hasTimings() {
		return ((timings != null) && (timings.isEmpty() == false));
	}
	

	public boolean isDurationUnset() {
		return durationMs <= 0;
	}
	
	
	public void setStartAction(StartAction action) {
		startAction = action;
	}
	

	public void setId(int id) {
		this.id = id;
	}

	private ChapterConfig config = null;
	

	public ChapterConfig getConfig() {
		// Built once with this book, then the same instance is returned on each call.
		if (config == null) config = new ChapterConfig(this);
		return config;
	}

	// A chapter with no audio file and no length: it plays a default silence
	public boolean isSilent() {
		return !hasAudioFile() && isDurationUnset();
	}


	// Whether every timing has its end time
	public boolean hasFullTimings() {
		// Absent or empty timings give false, not a vacuous true.
		if (!hasTimings()) return false;
		for (VerseKey key : getTimings()) {
			if (!key.hasEndTime()) return false;
		}
		return true;
	}
}
