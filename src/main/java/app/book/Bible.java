/*
 * Holds one collection's books in insertion order, along with a lookup map keyed by upper-cased
 * short title and the notes, titles, options, search index and other per-collection objects. Books
 * enter only through addBook, which builds each one with createBook and registers it in both the
 * list and the map. Page positions are a running sum over the list: each book adds its page count
 * and its span count when they are non-negative. getBookOffset and getBookAt both walk that sum,
 * so their results agree.
 */
package app.book;

import app.ui.model.AudioSource;
import app.ui.model.Settings;
import app.ui.model.TranslationMap;
import app.ui.settings.SettingsDefaults;
import app.ui.settings.TextOptions;
import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bible {

    private String name;
    private BibleInfo info;
    private List<Book2> books;
    private Map<String, Book2> bookIndex;
    private SearchIndex searchIndex;
    private EpubContent epubContent;
    private Settings features;
    private Concordance footer;
    private AudioSource audioSource;
    private TranslationMap titles;
    private TranslationMap notes;
    private int pageCount;
    private TextOptions defaultOptions;
    private TranslationMap abbreviations = new TranslationMap();
    private String language;

    /**
     * Every collaborator is created here, so its getter never returns null. Info and language stay
     * null until set, and features start with the reference defaults.
     */
    public Bible(String name) {
        this.name = name;
        books = new ArrayList<>();
        bookIndex = new HashMap<>();
        titles = new TranslationMap();
        notes = new TranslationMap();
        epubContent = new EpubContent();
        features = new Settings();
        SettingsDefaults.setReferenceDefaults(features);
        footer = new Concordance();
        searchIndex = new SearchIndex();
        audioSource = new AudioSource();
        this.defaultOptions = new TextOptions();
        pageCount = 0;
    }

    /**
     * Keys are upper-cased on both store and lookup, so "gen" and "GEN" share one entry.
     */
    private void putBookIndex(String code, Book2 book) {
        bookIndex.put(code.toUpperCase(), book);
    }

    private void onBookAdded() {
    }

    /**
     * Only the exact code "GLO" becomes a glossary. Group and subgroup come from BookCatalog and
     * are empty strings for codes it does not list.
     */
    private Book2 createBook(String shortTitle) {
        Book2 book = new Book2();
        book.setShortTitle(shortTitle);
        if (shortTitle.equals("GLO")) {
            book.setBookType(BookType.GLOSSARY);
        }
        book.setGroup(BookCatalog.getCategory(shortTitle));
        book.setSubgroup(BookCatalog.getSubcategory(shortTitle));
        return book;
    }

    private Book2 lookupBook(String key) {
        return bookIndex.get(key.toUpperCase());
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public TranslationMap getTitles() {
        return titles;
    }

    /**
     * A current book absent from the list, including null, gives index -1 and so returns the first
     * book. The last book returns null.
     */
    public Book2 getNextBook(Book2 current) {
        int i = books.indexOf(current);
        Book2 next = null;
        if(i < books.size() - 1) next = books.get(i + 1);
        return next;
    }

    public int getPageCount() { return pageCount; }

    /**
     * Sums the page and span counts of every book before targetBook; the target's own counts are
     * left out because the loop breaks first. Example: with A (3 pages, 1 span) and B (2, 0)
     * before target C, the result is 3+1+2+0 = 6. A null target gives 0.
     */
    public int getBookOffset(Book2 targetBook) {

        int offset  = 0;
        if(targetBook != null) {

            for (Book2 book : books) {

                if (book == targetBook) {
                    break;
                } else if (book.getPageCount() >= 0) {
                    offset += book.getPageCount();
                }

                if (book.getSpanCount() >= 0) offset += book.getSpanCount();
            }
        }
        return offset;
    }

    /**
     * Returns null for the first book and for a book not in the list.
     */
    public Book2 getPreviousBook(Book2 current) {

        int i = books.indexOf(current);
        Book2 previous = null;
        if (i > 0) previous = books.get(i - 1);
        return previous;
    }

    public TextOptions getDefaultOptions() { return defaultOptions; }

    /**
     * A book's own options win only when they differ from the defaults. A null book falls back to
     * the collection defaults.
     */
    public TextOptions optionsFor(Book2 book) {
        return (book != null && !book.getTextOptions().isDefault()) ? book.getTextOptions() : defaultOptions;
    }

    public List<String> getSubgroups() {
        List<String> subgroups = new ArrayList<>();
        for (Book2 book : books) {
            String subgroup = book.getSubgroup();
            if (PathUtils.isNotEmpty(subgroup) && !subgroups.contains(subgroup)) subgroups.add(subgroup);
        }
        return subgroups;
    }

    public boolean hasBook(String shortTitle) {
        return findBook(shortTitle) != null;
    }

    /**
     * Compares by identity, not equals, so a different Book2 with the same short title does not
     * count.
     */
    public boolean containsBook(Book2 query) {
        for (Book2 book : books) {
            if (book == query) return true;
        }
        return false;
    }

    public boolean hasBooks() {
        return books.size() > 0;
    }

    public boolean hasInfo() {
        return info != null;
    }

    public boolean hasGlossary() {
        return getGlossaryBook() != null;
    }

    public boolean hasName() {
        return PathUtils.isNotEmpty(name);
    }

    /**
     * Zero or negative counts are ignored, so pageCount never decreases.
     */
    public void addPages(int pages) {
        if (pages > 0) this.pageCount += pages;
    }

    public boolean hasEnabledOptions() {
        return getDefaultOptions().isEnabled();
    }

    /**
     * The note is stored under the default key of notes, which getDisplayTitle prefers over
     * titles.
     */
    public void setNote(String note) {
        notes.setEntry(TranslationMap.DEFAULT_KEY, note);
    }

    public void onNoteAdded(String note) {
    }

    public void setInfo(BibleInfo bibleInfo) {
        this.info = bibleInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A duplicate short title adds a second list entry, but the map keeps only the newer book.
     * findBook then returns the newer one, while list-order lookups such as findBookByType still
     * see the older one first.
     */
    public Book2 addBook(String shortTitle) {
        Book2 book = createBook(shortTitle);
        books.add(book);
        putBookIndex(shortTitle, book);
        onBookAdded();
        return book;
    }

    public String lookupText(Book2 book, String key) {
        return optionsFor(book).lookup(key);
    }

    public TranslationMap getNotes() {
        return notes;
    }

    /**
     * A null or empty title returns null before any lookup.
     */
    public Book2 findBook(String shortTitle) {
        if (!PathUtils.isNotEmpty(shortTitle)) return null;
        Book2 book = lookupBook(shortTitle);
        if (book == null) {
            // Fall back to a case-insensitive scan and cache the match
            for (Book2 candidate : books) {
                if (candidate.getShortTitle().equalsIgnoreCase(shortTitle)) {
                    book = candidate;
                    putBookIndex(shortTitle, book);
                    break;
                }
            }
        }
        return book;
    }

    /**
     * Maps a zero-based position to the book whose running range covers it; last is the highest
     * position covered so far and starts at -1. Example: A (3 pages, 1 span) covers 0..3 and B (2,
     * 0) covers 4..5, which matches getBookOffset(B) = 4. Positions past the total give null, and
     * any negative position gives the first book.
     */
    public Book2 getBookAt(int position) {
        Book2 found = null;
        int last = -1;
        for (Book2 book : books) {
            if (book.getPageCount() >= 0) last += book.getPageCount();
            if (book.getSpanCount() >= 0) last += book.getSpanCount();
            if (position <= last) {
                found = book;
                break;
            }
        }
        return found;
    }

    public Book2 findBookByType(BookType bookType) {
        Book2 book = null;
        for (Book2 candidate : books) {
            if (candidate.getBookType() == bookType) {
                book = candidate;
                break;
            }
        }
        return book;
    }

    /**
     * Matches search case-insensitively against each book's language, its creator, its creator
     * followed by a period, and then its tags. Returns the short title of the first matching book
     * in list order. Search must be non-null.
     */
    public String findBookName(String search) {

        String shortTitle = null;
        List<Book2> books = getBooks();

        for(Book2 book : books){
            String lang = book.getLang();
            String creator = book.getCreator();
            if(search.equalsIgnoreCase(lang) || search.equalsIgnoreCase(creator) || search.equalsIgnoreCase(creator + ".")) {
                shortTitle = book.getShortTitle();
                break;
            }
            if(book.hasTags()) {
                for(String name : book.getTags()) {
                    if(search.equalsIgnoreCase(name)) {
                        return book.getShortTitle();
                    }
                }
            }
        }
        return shortTitle;
    }

    public int indexOfBook(String shortTitle) {
        Book2 target = findBook(shortTitle);
        return indexOfBookObject(target);
    }

    public int indexOfBookObject(Book2 target) {
        int i = -1;
        if(target != null) i = books.indexOf(target);
        return i;
    }

    /**
     * Every book's language and creator must be non-null. Matching values are collected with
     * duplicates kept, then sorted.
     */
    public List<String> findBookNamesEndingWith(String find) {

        List<String> names = new ArrayList<>();
        List<Book2> books = getBooks();

        for(Book2 book : books){
            String lang = book.getLang();
            if(lang.endsWith(find)) {
                names.add(lang);
            }
            String creator = book.getCreator();
            if(creator.endsWith(find)) {
                names.add(creator);
            }
            if(book.hasTags()) {
                for(String name : book.getTags()) {
                    if(name.endsWith(find)) {
                        names.add(name);
                    }
                }
            }
        }
        PathUtils.sort(names);
        return names;
    }

    /**
     * Counts each book at most once and ignores tags, so the result can be smaller than the list
     * findBookNamesEndingWith returns for the same suffix.
     */
    public int countBooksEndingWith(String find) {

        int count = 0;
        List<Book2> books = getBooks();
        for(Book2 book : books){
            String lang = book.getLang();
            String creator = book.getCreator();
            if(lang.endsWith(find) || creator.endsWith(find)) {
                count += 1;
            }
        }
        return count;
    }

    public List<Book2> getBooks() {
        return books;
    }

    public BibleInfo getInfo() {
        return info;
    }

    public EpubContent getEpubContent() {
        return epubContent;
    }

    public Settings getFeatures() {
        return features;
    }

    /**
     * Prefers the first non-empty note and falls back to the first non-empty title when there is
     * none.
     */
    public String getDisplayTitle() {
        String title = getNotes().firstNonEmptyValue();
        return PathUtils.isEmpty(title) ? getTitles().firstNonEmptyValue() : title;
    }

    /**
     * Skips front matter, back matter and unknown codes, and returns the first book that
     * BookCatalog classes as OT, NT or deuterocanonical, or null.
     */
    public Book2 findFirstCanonicalBook() {
        Book2 canonicalBook = null;
        for (Book2 book : getBooks()) {
            if (!BookCatalog.isBible(book.getShortTitle())) continue;
            canonicalBook = book;
            break;
        }
        return canonicalBook;
    }

    public Book2 getFirstBook() {
        return !books.isEmpty() ? books.get(0) : null;
    }

    public Concordance getFooter() {
        return footer;
    }

    public SearchIndex getSearchIndex() {
        return searchIndex;
    }

    public Book2 getGlossaryBook() {
        return findBookByType(BookType.GLOSSARY);
    }

    /**
     * Never returns null; an unset or empty name comes back as an empty string.
     */
    public String getName() {
        return PathUtils.isNotEmpty(name) ? name : "";
    }

    public TranslationMap getAbbreviations() {
        return abbreviations;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    // Whether the collection's text runs right to left
    public boolean isRightToLeft() {
        // Only the exact lowercase value "rtl" returns true; any other value, including a missing
        // one, returns false.
        return "rtl".equals(defaultOptions.lookup("text-direction"));
    }
}
