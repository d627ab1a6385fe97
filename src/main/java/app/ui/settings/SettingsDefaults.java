/*
 * Holds the app's built-in setting values as key/value string pairs in four tables and copies them
 * into a Settings object. setAppDefaults registers every defaultSettings pair through setDefault
 * on the feature settings. Then, for a reduced app only, it writes the reducedSettings pairs with
 * setString so those keys take the reduced values. setTocDefaults and setReferenceDefaults each
 * register one further table the same way, on whatever Settings instance the caller passes. Every
 * value is a string, so booleans and numbers are stored as text such as "true" or "800".
 */
package app.ui.settings;

import app.reader.base.common.core.model.AudioDownloadMode;
import app.ui.model.DownloadMode;
import app.ui.model.Settings;

/**
 * Default settings
 */
public class SettingsDefaults
{

	/**
	 * Each row is {key, value}, and only index 0 and 1 are read. Rows are applied in array order.
	 * A few values come from enum getValue calls rather than literals, so those defaults follow
	 * the enum constants.
	 */
	private static final String[][] defaultSettings =
		{
			{"app-layout-direction", "ltr"},
			{"search", "true"},
			{"search-input-buttons", "true"},
			{"search-whole-words-show", "true"},
			{"search-whole-words-default", "true"},
			{"search-accents-show", "false"},
			{"search-accents-default", "false"},
			{"search-accents-to-remove", "\\u0300 \\u0301 \\u0302 á>a à>a è>e é>e"},
			{"editor", "false"},
			{"editor-folder", "Scripture Editor"},
			{"start-at-reference", ""},
			{"splash-screen", "false"},
			{"splash-screen-duration", "800"},
			{"splash-screen-ios", "false"},
			{"splash-screen-duration-ios", "800"},
			{"annotation-bookmarks", "true"},
			{"annotation-notes", "true"},
			{"annotation-highlights", "true"},
			{"annotation-share-email", ""},
			{"annotation-share-subject", ""},
			{"annotation-max-select", "20"},
			{"history", "true"},
			{"book-select", "list"},
			{"book-group-titles", "true"},
			{"book-show-glossary", "true"},
			{"book-swipe-between-books", "true"},
			{"pinch-zoom", "true"},
			{"text-size-min", "10"},
			{"text-size-max", "60"},
			{"full-screen-double-tap", "true"},
			{"audio-allow-turn-on-off", "true"},
			{"audio-turn-on-at-startup", "false"},
			{"audio-phrase-end-chars", ". ? ! : ; ,"},
			{"audio-goto-next-chapter", "true"},
			{"audio-goto-next-book", "false"},
			{"audio-pause-on-phone-call", "true"},
			{"audio-search-all", "true"},
			{"audio-no-media-file", "false"},
			{"audio-seekbar-style", AudioSeekbarStyle.SHOW_IF_NO_TIMING_INFO.getValue()},
			{"audio-highlight-phrase", "true"},
			{"audio-speed", "1.0"},
			{"audio-access-method", DownloadMode.DOWNLOAD.getValue()},
			{"audio-download-mode", AudioDownloadMode.ALWAYS_PROMPT.getValue()},
			{"text-select-play-audio", "true"},
			{"video-allow-fullscreen", "true"},
			{"video-show-titles", "true"},
			{"video-full-screen-width", "true"},
			{"video-youtube-related-same-channel", "true"},
			{"show-chapter-numbers", "true"},
			{"show-verse-numbers", "true"},
			{"chapter-number-format", "drop-cap"},
			{"verse-layout", "paragraphs"},
			{"show-red-letters", "true"},
			{"show-glossary-words", "true"},
			{"show-footnotes", "true"},
			{"show-cross-refs", "true"},
			{"show-illustrations", "false"},
			{"resize-illustrations", "true"},
			{"resize-illustrations-width", "480"},
			{"backgrounds-crop", "true"},
			{"backgrounds-resize", "true"},
			{"backgrounds-resize-width", "1080"},
			{"scripture-refs-display", "popup"},
			{"show-chapter-number-on-app-bar", "true"},
			{"show-chapter-selector", "true"},
			{"show-chapter-selector-after-book", "true"},
			{"show-verse-selector", "true"},
			{"hide-empty-verses", "true"},
			{"hide-empty-chapters", "true"},
			{"footnote-caller-type", "default"},
			{"footnote-caller-symbol", ""},
			{"crossref-caller-type", "default"},
			{"crossref-caller-symbol", ""},
			{"verse-of-the-day", "false"},
			{"verse-of-the-day-default", "false"},
			{"verse-of-the-day-time", "12:00"},
			{"verse-of-the-day-christmas-date", "default"},
			{"verse-of-the-day-easter-date", "western"},
			{"verse-of-the-day-book-collection", ""},
			{"verse-of-the-day-style", "default"},
			{"daily-reminder", "false"},
			{"daily-reminder-default", "false"},
			{"daily-reminder-time", "07:30"},
			{"text-on-image", "false"},
			{"text-on-image-video", "false"},
			{"text-on-image-watermark-width", "20"},
			{"text-on-image-watermark-margin", "1"},
			{"text-on-image-watermark-position", "bottom-right"},
			{"settings-app-layout-direction", "false"},
			{"settings-audio-download-mode", "true"},
			{"settings-audio-access-method", "true"},
			{"settings-book-selection", "true"},	
			{"settings-interface-language", "true"},
			{"settings-red-letters", "false"},
			{"settings-show-border", "true"},
			{"settings-verse-numbers", "true"},
			{"settings-verse-layout", "true"},
			{"settings-verse-selection", "true"},
			{"settings-glossary-links", "true"},
			{"settings-audio-highlight-phrase", "true"},
			{"settings-audio-speed", "true"},
			{"settings-audio-download-mode", "true"},
			{"settings-keep-screen-on", "true"},
			{"settings-share-usage-data", "true"},
			{"share-app-link", "false"},
			{"share-apk-file", "true"},
		};

	// Settings overridden for reduced apps
	private static final String[][] reducedSettings =
		{
			{"annotation-bookmarks", "false"},
			{"annotation-notes", "false"},
			{"annotation-highlights", "false"},
			{"history", "false"},
			{"text-select-play-audio", "false"},
			{"book-select", "list"},
			{"book-group-titles", "true"},
			{"book-show-glossary", "false"},
			{"book-swipe-between-books", "true"},
			{"show-chapter-numbers", "false"},
			{"show-verse-numbers", "false"},
			{"chapter-number-format", "none"},
			{"show-chapter-number-on-app-bar", "true"},
			{"show-chapter-selector", "true"},
			{"show-chapter-selector-after-book", "false"},
			{"show-verse-selector", "false"},
			{"hide-empty-verses", "false"},
			{"hide-empty-chapters", "true"},
			{"settings-red-letters", "false"},
			{"settings-verse-numbers", "false"},
			{"settings-verse-layout", "false"},
			{"settings-verse-selection", "false"},
		};

	// EPUB table of contents settings
	private static final String[][] tocSettings =
		{
			{"epub-toc-book-names", "true"},
			{"epub-toc-chapter-numbers", "true"},
			{"epub-toc-section-headings", "true"},
		};

	// Reference and book collection settings
	private static final String[][] referenceSettings =
		{
			{"show-scripture-refs", "true"},
			{"layout-show-config-button", "true"},
			{"ref-chapter-verse-separator", ":"},
			{"ref-verse-range-separator", "-"},
			{"ref-verse-list-separator", ","},
			{"ref-chapter-range-separator", "-"},
			{"ref-chapter-list-separator", ";"},
			{"numerals-type", "default"},
			{"bc-allow-single-pane", "true"},
			{"bc-allow-copy-text", "true"},
			{"bc-allow-long-press-select", "true"},
			{"bc-allow-share-text", "true"},
			{"bc-allow-text-on-image", "true"},
			{"bc-allow-verse-of-the-day", "true"},
			{"bc-allow-share-audio", "false"},
			{"bc-allow-share-video", "false"},
		};

	/**
	 * Set the default settings
	 */
	public static void setAppDefaults(AppSettings appSettings)
	{
		// Both tables are written into the features Settings held by appSettings, not into a
		// separate object.
		Settings settings = appSettings.getFeatures();
		
		// Defaults go in first for every app type. The reduced overrides below must run after this
		// loop so their values are the ones left in place.
		for (String[] setting : defaultSettings) settings.setDefault(setting[0], setting[1]);
		
		// Reduced rows use setString rather than setDefault, so in a reduced app a key such as
		// show-verse-numbers ends as "false" although its default row says "true". Standard apps
		// skip this loop and keep the defaults.
		if (appSettings.isReducedApp()) for (String[] setting : reducedSettings) settings.setString(setting[0], setting[1]);		
	}

	/**
	 * Registers the EPUB contents defaults on the given settings. Nothing here checks whether the
	 * app is reduced, so both app types get the same values.
	 */
	public static void setTocDefaults(Settings settings)
	{
		for (String[] setting : tocSettings)
		{
			settings.setDefault(setting[0], setting[1]);
		}
	}

	/**
	 * Same pattern as setTocDefaults, for the reference separator, numeral and book-collection
	 * permission keys. Only setDefault is used, with no reduced-app overrides.
	 */
	public static void setReferenceDefaults(Settings settings)
	{
		for (String[] setting : referenceSettings)
		{
			settings.setDefault(setting[0], setting[1]);
		}
	}

}
