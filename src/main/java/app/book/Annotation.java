package app.book;

import app.annotation.io.AnnotationItem;
import app.ui.model.ImageMotionRange;
import app.ui.util.PathUtils;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import common.data.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a book: a chapter of a Bible book, or a page of a picture story.
 */
public class Annotation {

    private int index;
    private int pageNumber;
    private Book audio;
    private String path;
    private String style;
    private String theme;
    private String content;
    private String background;
    private ImageMotionRange motion;
    private boolean modified;
    /**
     * getElements hands out this list itself, so a caller's changes to it change the page.
     */
    private final List<Element> elements = new ArrayList<>();

    public Annotation(int index, int pageNumber) {
        this.index = index;
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Book getAudio() {
        return audio;
    }

    public void setAudio(Book audio) {
        this.audio = audio;
    }

    public boolean hasAudio() {
        return audio != null;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean hasCustomPath() {
        return PathUtils.hasText(path);
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public boolean hasCustomStyle() {
        return PathUtils.hasText(style);
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean hasCustomTheme() {
        return PathUtils.hasText(theme);
    }

    public boolean hasBackground() {
        return PathUtils.hasText(background);
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean hasMotion() {
        return motion != null;
    }

    public void setMotion(ImageMotionRange motion) {
        this.motion = motion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    // A page with no text yet: at most its chapter marker (\c)
    public boolean isHidden() {
        // && binds tighter than ||, so the size and "c" tests form one group. Content must also be
        // null. [\c 3] alone is hidden; [\c 3, \v 1] is shown.
        return (elements.isEmpty() || elements.size() == 1 && elements.get(0).getMarker().equals("c")) && content == null;
    }

    public boolean hasChanges() {
        return modified;
    }

    // Accept the changes made to the page
    public void reset() {
        // Only the flag is cleared; the elements and content stay as they are.
        modified = false;
    }

    // Drop the text of the page
    public void clear() {
        // Keeps the modified flag, audio, timings and annotation items.
        elements.clear();
        content = null;
    }

    private String publishedNumber;
    private TimeRange timeRange;

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // The chapter number as the text shows it (\cp)
    public void setPublishedNumber(String publishedNumber) {
        this.publishedNumber = publishedNumber;
    }

    public String getNumberText() {
        // Always the plain page number as digits: page 3 gives "3".
        return Integer.toString(pageNumber);
    }

    public boolean hasTimeRange() {
        return timeRange != null;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public Element addMarker(String code, String number, String text) {
        Element element = new Element(code, number, text);
        addElement(element);
        return element;
    }

    /**
     * Returned as this list itself, as getElements is.
     */
    private final ArrayList<AnnotationItem> annotationItems = new ArrayList<>();

    // The bookmarks, highlights and notes of the page
    public ArrayList<AnnotationItem> getAnnotationItems() {
        return annotationItems;
    }

    // The page number with leading zeros to the given digits
    public String formatNumber(int digits) {
        return PathUtils.padNumber(pageNumber, digits);
    }

    // The position of the page in its book
    public int getIndex() {
        return index;
    }

    public boolean isIntroduction() {
        return pageNumber == 0;
    }

    // Whether a verse of the page can be shared as audio: its audio file has timings
    public boolean isMediaShareable() {
        // && stops at a missing audio before audio is dereferenced.
        return hasAudio() && audio.hasAudioFile() && audio.hasTimings();
    }

    public boolean hasVerses() {
        return PathUtils.isNotEmpty(getFirstVerse());
    }

    // The number of the first verse (\v), "" when the page has none
    public String getFirstVerse() {
        for (Element element : elements) {
            if (element.getMarker().equals("v")) {
                // The first \v in element order wins, and its number text comes back as written,
                // e.g. "3-4" for a range.
                return element.getNumber();
            }
        }
        return "";
    }

    // The numbers of the verses, as the marker map tells verse markers
    private List<String> getVerses(UsfmMarkerMap markers) {
        List<String> verses = new ArrayList<>();
        for (Element element : elements) {
            // Unlike getFirstVerse, which looks only for "v", any marker that the map tags as a
            // verse number counts here.
            if (markers.hasTag(element.getMarker(), MarkerType.VERSE_NUMBER)) {
                verses.add(element.getNumber());
            }
        }
        return verses;
    }

    // The index of the verse number ("3-4") that holds the verse ("4", "4=a"), -1 if none
    private static int indexOfVerse(List<String> verses, String verse) {
        int number = PathUtils.getNumericVerse(verse);
        for (int i = 0; i < verses.size(); i++) {
            // The first range that covers the number wins. Verse "4" falls in "3-4" because 3 <= 4
            // <= 4.
            if (number >= PathUtils.getRangeStart(verses.get(i)) && number <= PathUtils.getRangeEnd(verses.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public String getLastVerse(UsfmMarkerMap markers) {
        List<String> verses = getVerses(markers);
        return verses.isEmpty() ? "" : verses.get(verses.size() - 1);
    }

    // The verse before the one that holds the verse, "" for the first
    public String getPreviousVerse(String verse, UsfmMarkerMap markers) {
        List<String> verses = getVerses(markers);
        int index = indexOfVerse(verses, verse);
        // Index 0 (the first verse) and -1 (no verse holds it) both give "".
        return index > 0 ? verses.get(index - 1) : "";
    }

    // The id of the first timing of the verse after the one that holds the verse, the first verse's before any verse
    // (a heading), "" for the last
    public String getNextPhraseId(String verse, UsfmMarkerMap markers) {
        List<String> verses = getVerses(markers);
        int index = indexOfVerse(verses, verse);
        // Index -1 gives verses.get(0). With no verses, 0 < -1 fails and the result is "".
        return index < verses.size() - 1 ? getPhraseId(verses.get(index + 1)) : "";
    }

    // The id of the verse's first timing in the page's audio, "" when it has none
    public String getPhraseId(String verse) {
        // With no audio, the timings are never touched and the result is "".
        VerseKey key = hasAudio() ? audio.getTimings().findByVerse(verse) : null;
        return key != null ? key.getKey() : "";
    }
}
