package ext.app.base.shared.scripture.phrases;

import app.book.Annotation;
import app.book.Book2;
import app.zalnolio.export.VerseTextExtractor;
import app.zalnolio.marker.UsfmMarkerMap;

/**
 * PhraseBuilder.java
 *
 * Gives each audio timing of a chapter the text it reads, as the verse text extractor finds it.
 *
 */
public class PhraseBuilder extends VerseTextExtractor {

    public PhraseBuilder(PhraseSettings settings, UsfmMarkerMap markers) {
        super(settings, markers);
    }

    public void buildPhrases(Book2 book, Annotation chapter) {
        applyVerseText(book, chapter);
    }
}
