package ext.app.base.shared.scripture.phrases;

import app.book.AppContext;
import app.book.Book2;
import app.zalnolio.export.ExportSettings;

import java.util.List;

/**
 * PhraseSettings.java
 *
 * How a chapter's text is split into the phrases its audio timings show: the export settings
 * of the verse text, set from the reading screen.
 *
 */
public class PhraseSettings extends ExportSettings {

    /**
     * The export settings are prepared from the book's own settings.
     */
    public void setBook(Book2 book) {
        prepare(book);
    }

    public void setSession(AppContext session) {
        setProject(session);
    }

    // Whether verses are split into phrases at the phrase-end characters
    public void setEnabled(boolean enabled) {
        setSplitPhrases(enabled);
    }

    // The ids of the timings' section headings: with any, the headings get their text too
    public void setSeparators(List<String> separators) {
        // Only whether the list is empty counts; the ids themselves are not kept.
        setSectionHeadings(!separators.isEmpty());
    }
}
