package lib.app.core.shared.scripture.search;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;
import app.book.Element;
import app.ui.util.PathUtils;
import app.zalnolio.marker.MarkerEntry;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import lib.app.core.shared.base.config.SearchParams;
import lib.app.core.shared.scripture.book.SearchResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The search engine: walks the books and chapters of the collection that the callbacks give,
 * matches each verse against the pattern of the session's search, and publishes the verses that match.
 * Text before a chapter's first verse (such as a glossary's entries) is matched paragraph by paragraph;
 * headings are not searched.
 */
public class SearchWorker {

    // A USFM character marker left in the text: "\k", "\k*", "\+nd"
    private static final String INLINE_MARKER = "\\\\\\+?\\w+[* ]?";

    private final SearchCallbacks callbacks;
    private AppContext context;
    private volatile boolean cancelled = false;
    private Matcher matcher;
    private Map<String, String> accentRules = null;

    public SearchWorker(SearchCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setContext(AppContext context) {
        this.context = context;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    // Stopped by setCancelled, or by an interrupt of the thread the search runs on
    private boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }

    public void run() {
        SearchParams params = context.getSearchParams();
        Bible bible = callbacks.getSearchContext().getBible();
        // With accents kept, the rules stay null and removeAccents returns text as it is.
        accentRules = params.isAccents() ? null : readAccentRules();
        // The rules are applied to the pattern as well as to each verse, so both sides match
        // without accents. UNICODE_CASE extends case folding beyond ASCII. One matcher is reset
        // for every text, not made anew.
        matcher = Pattern.compile(removeAccents(params.getPattern()),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher("");

        for (Book2 book : bible.getBooks()) {
            if (!hasText(book)) {
                callbacks.onTextLoaded(bible, book);
            }
            for (Annotation page : book.getPages()) {
                // Checked once per chapter. match also checks, so a cancelled search stops
                // publishing within a chapter.
                if (isCancelled()) {
                    return;
                }
                if (!page.isHidden()) {
                    callbacks.onPassageLoaded(bible, book, page);
                    searchPage(bible, book, page);
                }
            }
        }
    }

    private boolean hasText(Book2 book) {
        for (Annotation page : book.getPages()) {
            if (!page.isHidden()) {
                return true;
            }
        }
        return false;
    }

    // Each verse with the paragraphs that continue it, and each paragraph before the first verse
    private void searchPage(Bible bible, Book2 book, Annotation page) {
        UsfmMarkerMap markers = context.getSettings().getMarkerMap();
        StringBuilder text = new StringBuilder();
        int verse = 0;

        for (Element element : page.getElements()) {
            boolean isVerse = element.getMarker().equals("v");
            // Before the first verse (verse 0), every element closes the text before it, so each
            // paragraph is matched alone. A verse marker closes the previous verse and its
            // continuing paragraphs.
            if (isVerse || verse == 0) {
                // The first call of a chapter gets empty text, which match skips.
                match(bible, book, page, verse, text.toString());
                text.setLength(0);
            }
            if (isVerse) {
                // Set after the match, so the text just closed keeps the number of its own verse.
                verse = PathUtils.getNumericVerse(element.getNumber());
            }
            if (element.isText() && !MarkerEntry.getTypes(markers.get(element.getMarker()))
                    .contains(MarkerType.SECTION_HEADING)) {
                // Paragraphs of one verse are joined with single spaces. Section headings are left
                // out.
                text.append(text.length() > 0 ? " " : "").append(element.getText().replaceAll(INLINE_MARKER, ""));
            }
        }
        // The last verse of the chapter, which no later verse marker closes.
        match(bible, book, page, verse, text.toString());
    }

    private void match(Bible bible, Book2 book, Annotation page, int verse, String text) {
        // Empty text is never matched or published.
        if (!text.isEmpty() && !isCancelled() && matcher.reset(removeAccents(text)).find()) {
            // For example, collection "ABC", book "JHN", chapter 3, verse 16 gives "ABC.JHN.3.16".
            // Text before the first verse gives "ABC.JHN.3".
            BookRef reference = new BookRef(bible.getName() + "." + book.getShortTitle() + "."
                    + page.getPageNumber() + (verse > 0 ? "." + verse : ""));
            callbacks.publishResult(new SearchResult(reference, text));
        }
    }

    // The app's search-accents-to-remove: a character to drop, or "á>a" for one to replace
    private Map<String, String> readAccentRules() {
        // Linked, so the rules apply in the order the setting lists them.
        Map<String, String> rules = new LinkedHashMap<>();
        String setting = context.getSettings().getFeatures().getString("search-accents-to-remove");
        for (String rule : PathUtils.split(PathUtils.isNotEmpty(setting) ? setting.trim() : "", ' ')) {
            // The limit of 2 keeps any later '>' in the replacement: "a>b>c" replaces "a" with
            // "b>c".
            String[] parts = PathUtils.unescape(rule).split(">", 2);
            // A rule with nothing before '>' is ignored.
            if (!parts[0].isEmpty()) {
                rules.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return rules;
    }

    private String removeAccents(String text) {
        if (accentRules != null) {
            for (Map.Entry<String, String> rule : accentRules.entrySet()) {
                text = text.replace(rule.getKey(), rule.getValue());
            }
        }
        return text;
    }
}
