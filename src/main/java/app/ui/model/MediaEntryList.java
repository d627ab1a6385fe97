/*
 * The default is the first entry; getDefaultSource gives its id, or "" when the list is empty.
 */
package app.ui.model;

import java.util.ArrayList;

/**
 * The audio sources of the app; the first is the default.
 */
public class MediaEntryList extends ArrayList<MediaEntry> {

    public MediaEntry getDefaultEntry() {
        return isEmpty() ? null : get(0);
    }

    public String getDefaultSource() {
        MediaEntry entry = getDefaultEntry();
        return (entry != null) ? entry.getId() : "";
    }

    public MediaEntry getEntry(String id) {
        for (MediaEntry entry : this) {
            // Exact id match; the first of any duplicates wins, and no match gives null.
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }
}
