package app.zalnolio.marker;

import app.ui.model.style.Style;

import java.util.EnumSet;

/**
 * A USFM marker with its style and its tags.
 */
public class MarkerEntry {

    private final String marker;
    private Style style = Style.NONE;
    private EnumSet<MarkerType> tags = EnumSet.noneOf(MarkerType.class);

    public MarkerEntry(String marker) {
        this.marker = marker;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setTags(EnumSet<MarkerType> tags) {
        this.tags = tags;
    }

    // The tags of the entry, none when there is no entry (an unknown marker)
    public static EnumSet<MarkerType> getTypes(MarkerEntry entry) {
        return (entry != null) ? entry.tags : EnumSet.noneOf(MarkerType.class);
    }

    // A character marker, kept within the text it marks
    public static boolean isInline(MarkerEntry entry) {
        return getTypes(entry).contains(MarkerType.INLINE);
    }
}
