package app.book;

import app.ui.model.StringProperties;

/**
 * The settings that a chapter's timing file gives in "\key value" lines.
 * The keys are those of the app definition's audio element.
 */
public class ChapterConfig {
	
	private final Book chapter;
	private final StringProperties properties = new StringProperties();


	public ChapterConfig(Book chapter) {
		this.chapter = chapter;
	}
	

	public StringProperties getProperties() {
		return properties;
	}
	

	// Give the chapter audio the settings read
	public void apply() {
		
		String background = properties.get("background");
		if (background != null) {
			chapter.setStartAction(StartAction.fromKey(background));
		}
		
		String duration = properties.get("duration");
		if (duration != null) {
			chapter.setDurationText(duration);
		}
	}

}
