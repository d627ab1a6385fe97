package app.book;

import app.contents.ContentsModel;
import app.ui.model.AudioClip;
import app.ui.model.MediaEntry;
import app.ui.model.TranslationEntry;
import app.ui.settings.AppSettings;
import app.ui.settings.TextOptions;
import app.ui.util.PathUtils;
import lib.app.core.shared.base.config.SearchParams;
import lib.app.core.shared.scripture.book.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app definition and the reading session: the app settings and the book collections.
 */
public class AppContext {

    private final AppSettings settings = new AppSettings();
    private final List<Bible> bibles = new ArrayList<>();
    private final List<AudioClip> audioClips = new ArrayList<>();
    private final Bible linkedDictionary = new Bible("");
    private final BibleInfo extraInfo = new BibleInfo();
    // Set for a context that is not shown to the user
    private boolean isPrivate = false;

    public AppSettings getSettings() {
        return settings;
    }

    public List<Bible> getBibles() {
        return bibles;
    }

    public Bible addVolume(String id) {
        Bible bible = new Bible(id);
        bibles.add(bible);
        return bible;
    }

    public boolean hasVolume(String id) {
        for (Bible bible : bibles) {
            if (bible.getName().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find a book collection by its id, else by one of its names.
     */
    public Bible findBible(String key) {
        // A match on an id anywhere wins over a match on a title, even in an earlier collection.
        for (Bible bible : bibles) {
            if (bible.getName().equals(key)) {
                return bible;
            }
        }
        for (Bible bible : bibles) {
            for (TranslationEntry title : bible.getTitles()) {
                if (key.equals(title.getValue())) {
                    return bible;
                }
            }
        }
        return null;
    }

    public boolean hasSingleBook() {
        int count = 0;
        for (Bible bible : bibles) {
            count += bible.getBooks().size();
        }
        // Exactly one book across all collections. An app with no books is not single, so
        // showBackButton returns true.
        return count == 1;
    }

    /**
     * The collection whose reference settings apply to a linked dictionary.
     */
    public Bible getLinkedDictionary() {
        return linkedDictionary;
    }

    public BibleInfo getExtraInfo() {
        return extraInfo;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public AudioClip createAudioClip(String name) {
        AudioClip clip = new AudioClip();
        clip.setName(name);
        audioClips.add(clip);
        return clip;
    }

    /**
     * Called when the app definition is loaded: makes the pages given by each book's page spec.
     */
    public void onLoaded() {
        for (Bible bible : bibles) {
            for (Book2 book : bible.getBooks()) {
                book.reconcilePages();
            }
        }
    }

    // Whether importing a book records the features its text uses in the settings
    public boolean shouldTrackFeatures() {
        // A private context leaves the settings' feature list untouched.
        return !isPrivate;
    }

    private final ContentsModel contentsModel = new ContentsModel();
    private final List<SearchResult> searchResults = new ArrayList<>();

    public ContentsModel getContentsModel() {
        return contentsModel;
    }

    public List<SearchResult> getSearchResults() {
        return searchResults;
    }

    private Book2 currentBook = null;
    private Annotation startAnnotation = null;
    private Annotation endAnnotation = null;

    // The folder, in the app's own storage, that the app writes its files to
    public String getDataDir() {
        return "data";
    }

    // The book collection being read: the first one
    public Bible getBible() {
        return bibles.isEmpty() ? null : bibles.get(0);
    }

    // The folder prefix ("en/") of the book's language, else of its collection's; "" when neither is known
    public static String getLanguagePrefix(Bible bible, Book2 book) {
        String language = book.hasBookLanguage() ? book.getBookLanguage() : bible.getLanguage();
        // The book's language wins even when the collection's differs. "en" gives "en/".
        return PathUtils.hasText(language) ? language + "/" : "";
    }

    /**
     * The reference as it is shown: the book's name, the chapter and the verse ("John 3:16").
     * The book id stands for the name when the collection lacks the book or names it not.
     */
    public String getReferenceText(Bible bible, BookRef ref) {
        Book2 book = (bible != null) ? bible.findBook(ref.getBookId()) : null;
        // Book "JHN" with no full title gives "JHN 3:16", and "JHN 3" when the reference has no
        // verse.
        String name = (book != null && PathUtils.hasText(book.getFullTitle())) ? book.getFullTitle() : ref.getBookId();
        return name + " " + ref.getChapter() + (ref.hasVerse() ? ":" + ref.getVerse() : "");
    }

    public Book2 getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(Book2 book) {
        currentBook = book;
    }

    // The ends of the selected passage
    public Annotation getStartAnnotation() {
        return startAnnotation;
    }

    public Annotation getEndAnnotation() {
        return endAnnotation;
    }

    // The audio source of a clip
    public MediaEntry getMediaEntryFor(AudioClip clip) {
        return settings.getMediaList().getEntry(clip.getSource());
    }

    private SearchParams searchParams = null;

    // The search the user asked for last
    public SearchParams getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(SearchParams params) {
        searchParams = params;
    }

    public boolean hasSearchResults() {
        return !searchResults.isEmpty();
    }

    // Drops the hits of the last search, before a new one
    public void reset() {
        // The last search parameters are kept.
        searchResults.clear();
    }

    private Annotation currentChapter = null;
    private String pendingVerse = "";
    private String selectedText = "";

    // The chapter being read: the one set, else the first shown of the current book
    public Annotation getCurrentChapter() {
        // The fallback is not stored, so it is worked out on each call and follows the current
        // book and features.
        if (currentChapter == null && currentBook != null) {
            List<Annotation> chapters = getVisibleChapters(currentBook);
            return chapters.isEmpty() ? null : chapters.get(0);
        }
        return currentChapter;
    }

    public void setCurrentChapter(Annotation chapter) {
        currentChapter = chapter;
    }

    // The chapters shown as pages: the empty ones left out when "hide-empty-chapters" is set
    public List<Annotation> getVisibleChapters(Book2 book) {
        // A book without pages always gives getPages, whatever the feature says.
        return book.hasPages() && settings.getFeatures().getBoolean("hide-empty-chapters")
                ? book.getFilteredPages() : book.getPages();
    }

    // The collection that holds the book
    public Bible getBible(Book2 book) {
        for (Bible bible : bibles) {
            if (bible.containsBook(book)) {
                return bible;
            }
        }
        return null;
    }

    // Makes the book's pages ready for reading: which pages show is worked out again from its text
    public void loadBook(Book2 book) {
        book.clearPageCache();
    }

    // Works out again which pages of every book show
    public void resetLayout() {
        for (Bible bible : bibles) {
            for (Book2 book : bible.getBooks()) {
                loadBook(book);
            }
        }
    }

    public int getPageCount(Book2 book) {
        return getVisibleChapters(book).size();
    }

    // The pages a book takes in its collection's pager: its introduction and the chapters shown when "hide-empty-chapters"
    // leaves some of its text's chapters out, else its <count>
    private int getPagerCount(Book2 book) {
        // Math.max keeps a negative count from lowering the offsets of later books. 5 pages and 2
        // spans take 7 positions.
        return book.hasPages() && settings.getFeatures().getBoolean("hide-empty-chapters") ? getPageCount(book) + (book.hasIntroPage() ? 1 : 0)
                : Math.max(book.getPageCount(), 0) + Math.max(book.getSpanCount(), 0);
    }

    // The pager position of the book's first page when swiping between books; all the collection's pages when no book is given
    public int getBookOffset(Bible bible, Book2 book) {
        int offset = 0;
        for (Book2 other : bible.getBooks()) {
            // Compared by identity. A null book, or one not in the collection, never matches, so
            // the sum covers every book.
            if (other == book) {
                break;
            }
            offset += getPagerCount(other);
        }
        return offset;
    }

    // The pages of the collection's pager when swiping between books
    public int getPageCount(Bible bible) {
        return getBookOffset(bible, null);
    }

    // The book at a position of the collection's pager when swiping between books
    public Book2 getBookAt(Bible bible, int position) {
        for (Book2 book : bible.getBooks()) {
            // With books of 3 and 5 pages, position 4 leaves 1 after the first and -4 after the
            // second, so it is the second. A position past the end gives null.
            position -= getPagerCount(book);
            if (position < 0) {
                return book;
            }
        }
        return null;
    }

    // The chapter after the given one: the next shown in the book, else the first of a following book
    public Anchor getNextChapter(Bible bible, Book2 book, Annotation chapter) {
        List<Annotation> chapters = getVisibleChapters(book);
        // A chapter not shown gives -1, so the book's first shown chapter is returned.
        int index = chapters.indexOf(chapter);
        if (index + 1 < chapters.size()) {
            return new Anchor(bible, book, chapters.get(index + 1));
        }
        // Books with no shown chapters are skipped, not returned empty.
        for (Book2 next = bible.getNextBook(book); next != null; next = bible.getNextBook(next)) {
            chapters = getVisibleChapters(next);
            if (!chapters.isEmpty()) {
                return new Anchor(bible, next, chapters.get(0));
            }
        }
        return null;
    }

    // The chapter before the given one: the previous shown in the book, else the last of a book before
    public Anchor getPreviousChapter(Bible bible, Book2 book, Annotation chapter) {
        List<Annotation> chapters = getVisibleChapters(book);
        // A chapter not shown gives -1 and goes straight to the books before.
        int index = chapters.indexOf(chapter);
        if (index > 0) {
            return new Anchor(bible, book, chapters.get(index - 1));
        }
        for (Book2 previous = bible.getPreviousBook(book); previous != null; previous = bible.getPreviousBook(previous)) {
            chapters = getVisibleChapters(previous);
            if (!chapters.isEmpty()) {
                return new Anchor(bible, previous, chapters.get(chapters.size() - 1));
            }
        }
        return null;
    }

    // Whether the audio goes on to the next chapter (a book's own feature first)
    public boolean isContinuousPlay(Book2 book) {
        String name = "audio-goto-next-chapter";
        // A book that has the key uses its value, even false, over the app's.
        return book.getMetadata().has(name) ? book.getMetadata().getBoolean(name) : settings.getFeatures().getBoolean(name);
    }

    // Whether the audio goes on from the current chapter to a next one in the book
    public boolean hasNextChapter(Book2 book) {
        List<Annotation> chapters = getVisibleChapters(book);
        // A current chapter not in the list gives -1 + 1 = 0, so any book with shown chapters
        // answers true.
        return isContinuousPlay(book) && chapters.indexOf(getCurrentChapter()) + 1 < chapters.size();
    }

    // The verse to play from once the chapter's audio is ready
    public boolean hasPendingVerse() {
        return PathUtils.isNotEmpty(pendingVerse);
    }

    public String getPendingVerse() {
        return pendingVerse;
    }

    public void setPendingVerse(String verse) {
        pendingVerse = verse;
    }

    // The features may turn swiping between pages off
    public boolean isSwipeDisabled() {
        return settings.getFeatures().getBoolean("swipe-disabled");
    }

    // Full-screen pages offer a way back when the app has other books
    public boolean showBackButton() {
        return !hasSingleBook();
    }

    // The language settings of the collection being read
    public TextOptions getLanguageSettings() {
        return getBible().getDefaultOptions();
    }

    public void setSelectedText(String text) {
        selectedText = text;
    }

    public AudioClip getAudioClip(String id) {
        for (AudioClip clip : audioClips) {
            if (id.equals(clip.getId())) {
                return clip;
            }
        }
        return null;
    }
}
