/*
 * Holds one book's metadata and its pages, building page objects on demand from a page-number
 * spec, a page filter, loaded frames and saved per-page data, and linking each page to a chapter
 * audio whose id equals its page number. Pages live in a list that a page-number map indexes
 * lazily, and an optional intro page stands for page 0. Header markers are routed into the intro
 * page, the last page, the cover section or the back matter. The filtered page list, the bookmark
 * lists of section headings and the timing values in the temp cache are derived lazily and kept
 * until clearPageCache, clearItems or clear drops them. Audio timing lays pages end to end with a
 * 1000 gap between them, or, in a single-file picture story, reads per-chapter timings from one
 * audio.
 */
package app.book;

import app.ui.model.AudioSource;
import app.ui.model.BookFile;
import app.ui.model.FrameList;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;
import app.ui.model.ObjectMap;
import app.ui.model.Settings;
import app.ui.model.StringProperties;
import app.ui.model.TableList;
import app.ui.settings.PageData;
import app.ui.settings.TextOptions;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.zalnolio.html.HtmlBuilder;
import app.main.core.engine.book.importer.html.PageHtmlImporter;
import app.zalnolio.marker.MarkerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Book2 {

    private String bookId;
    private String shortTitle;
    private String languageCode;
    private String creator;
    private String pageSpec;
    private String fullTitle;
    private String fallbackTitle;
    private String pageFilter;
    private String group;
    private String encodedTitle;
    private String encodedSubtitle;
    private String subgroup;
    private String bookLanguage;
    private String coverPath;
    private String subtitle;
    private String abbreviation;
    private String chapterNumbers;
    private String filename;

    private BookFormat bookFormat;
    private BookType bookType;

    private AudioSource audioSource;

    /**
     * Section-heading bookmarks in page order, built by getCachedItems; itemsByTitle holds the
     * same bookmarks sorted by label.
     */
    private BookmarkList pageItems;
    private BookmarkList itemsByTitle;

    private NodeList coverSection;
    private NodeList backMatter;

    private Group introPage;
    /**
     * Pages in insertion order until sortPages runs; pageMap may lag behind this list, so findPage
     * falls back to scanning it.
     */
    private List<Annotation> pages;
    /**
     * Derived from pages by getFilteredPages and kept until clearPageCache sets it back to null.
     */
    private List<Annotation> filteredPages;

    private List<String> tags;
    private List<Annotation> extraPages;
    private List<Book> audios;

    private TableList illustrations; // "illustration" rows

    private ObjectMap cache;
    private EpubContent epubContent;
    private Settings metadata;
    private ItemList sections;
    /**
     * Holds timing values under keys of the form "page-N" and "total-duration", emptied by clear.
     */
    private StringProperties tempCache;   // general purpose cache

    private TextOptions textOptions = new TextOptions();
    /**
     * Lazily filled index from page number to page; entries are added by addPage and by findPage
     * scans.
     */
    private Map<Integer, Annotation> pageMap;
    /**
     * Saved path, style and theme per page number; clear leaves it intact, so pages rebuilt later
     * get their settings back through addPage.
     */
    private Map<Integer, PageData> pageDataMap;

    private FrameList frames;

    private SplitMode splitMode;

    /**
     * Both counts stay at -1 until a setter or setPageSpec assigns them.
     */
    private int spanCount;
    private int pageCount;

    private HtmlBuilder htmlBuilder;
    private Concordance footer;


    /**
     * Starts as an SFM book of undefined type with split mode NONE, empty title and creator fields
     * and empty page maps; most collections are created later by their getters.
     */
    public Book2() {
        shortTitle = "";
        languageCode = "";
        creator = "";
        fullTitle = "";
        fallbackTitle = "";
        group = "";
        subgroup = "";
        cache = null;
        epubContent = null;
        metadata = null;
        sections = null;
        coverSection = null;
        backMatter = null;
        bookFormat = BookFormat.SFM;
        introPage = null;
        pages = null;
        filteredPages = null;
        tempCache = null;
        extraPages = null;
        tags = null;
        htmlBuilder = null;
        audioSource = null;
        audios = null;
        illustrations = null;
        textOptions.setEnabled(true);
        pageMap = new HashMap<>();
        pageDataMap = new HashMap<>();
        bookType = BookType.UNDEFINED;
        frames = null;
        splitMode = SplitMode.NONE;
        pageCount = -1;
        spanCount = -1;
        tempCache = new StringProperties();
        extraPages = null;
    }

    /**
     * Null-safe form: a null book counts as not a single-file story, and the two helpers below
     * treat null the same way.
     */
    public static boolean isSingleFileStory(Book2 book) {
        return book != null ? book.isSingleFileStory() : false;
    }

    public static boolean isSongBook(Book2 book) {
        return book != null && book.isSongBook();
    }

    public static boolean isPictureStory(Book2 book) {
        return book != null && book.isPictureStory();
    }

    public void setSplitMode(SplitMode mode) {
        splitMode = mode;
    }

    /**
     * Get short title
     *
     * @return Short book title
     */
    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String value) {
        shortTitle = value;
    }

    public SplitMode getSplitMode() {
        return splitMode;
    }


    /**
     * Start time of a page on the book's audio timeline; the two branches match how sumDuration
     * totals the same timeline.
     */
    private int computePageOffset(int page) {
        int offset = 0;
        if (isSingleFileStory()) {
            Book audio = getAudioOrDefault(null);
            if (audio != null) {
                // The chapter timing gives where this page begins inside the one audio; with no
                // timing found the start stays 0.
                VerseKey key = audio.getTimings().findByChapter(page);
                if (key != null) offset = key.getStartTime();
                // One 1000 gap is added per earlier page, so page 3 with a timing start of 8000
                // gives 8000 + 2000 = 10000.
                offset += (1000 * (page - 1));
            }
        } else {
            boolean matched = false;
            // Sums audio length plus the gap for every page before the target, so pages 1 and 2
            // lasting 4000 and 3000 put page 3 at 4000 + 1000 + 3000 + 1000 = 9000; pages without
            // audio still add their gap.
            for (Annotation pg : getPages()) {
                matched = (pg.getPageNumber() == page);
                if (matched) break;

                Book audio = pg.getAudio();
                if (audio != null)
                    offset += audio.getTotalDuration();
                // Each preceding page adds a gap of 1000
                offset += 1000;
            }
            // A page number not in the list gives 0, and so does the first page.
            return matched ? offset : 0;
        }
        return Math.max(0, offset);
    }

    public TextOptions getTextOptions() {
        return textOptions;
    }

    public StringProperties getTempCache() {
        return tempCache;
    }

    public AudioSource getAudioSource() {
        if (audioSource == null) audioSource = new AudioSource();
        return audioSource;
    }

    public Concordance getFooter() {
        // The footer is created on first request, so callers that must not create it use hasFooter
        // instead.
        if (footer == null) initFooter();
        return footer;
    }

    public boolean isGlossary() {
        return bookType == BookType.GLOSSARY;
    }

    /**
     * Get page name
     *
     * @param page Page index
     * @return Page name
     */
    public String getPageName(int page) {
        return buildPageName(page, false);
    }

    /**
     * Generate the internal name for the specified page
     *
     * @param page Page index
     * @return Page name
     */
    public String buildPageName(int page, boolean encoded) {
        String pageName = "";
        // The result stays empty whenever the chosen title has no text.
        String title = getTitleFor(encoded);
        if (PathUtils.hasText(title)) {
            StringBuilder sb = new StringBuilder();
            String pg = PathUtils.padNumber(page, 3);
            // Shift the digits alternately by 20 and 50, then reverse them
            for (int i = 0; i < pg.length(); i++) {
                int val = pg.charAt(i);
                val += i % 2 == 0 ? 0x14 : 0x32;
                sb.append((char) val);
            }
            // The shifted digits are reversed and the title appended, so names for one title
            // differ only in their leading characters.
            pageName = sb.reverse().append(title).toString();
        }
        return pageName;
    }

    public Annotation getPageByName(String pageName) {
        // A name that converts to 0 is treated as page 1, and the page is created if it does not
        // exist yet.
        int page = PathUtils.toInt(pageName);
        if (page == 0) page = 1;
        return getOrCreatePage(page);
    }

    public List<String> getTags() {
        if (tags == null) tags = new ArrayList<>();
        return tags;
    }

    public void setTrimMode(boolean mode) {
    }

    public BookType getBookType() {
        return bookType;
    }

    public String getEncodedTitle() {
        return encodedTitle;
    }

    public String getEncodedSubtitle() {
        return encodedSubtitle;
    }

    public boolean hasTags() {
        return (tags != null) && !tags.isEmpty();
    }


    /**
     * Makes the page list match the page spec: pages whose numbers are not in the spec are
     * dropped, and missing ones are appended, so kept pages hold their position and sortPages is
     * needed for number order.
     */
    public void reconcilePages() {
        List<Integer> pnums = parsePageNumbers();
        if (pages != null) {
            List<Annotation> discards = new ArrayList<>();
            for (Annotation p : pages) {
                if (pnums.indexOf(p.getPageNumber()) < 0)
                    discards.add(p);
            }
            pages.removeAll(discards);
        }
        clearPageCache();
        // Emptying the map stops it returning dropped pages; findPage rebuilds entries by scanning
        // the list.
        pageMap.clear();

        for (int n : pnums) {
            getOrCreatePage(n);
        }
    }

    public void clearItems() {
        if (pageItems != null) pageItems.clear();
        if (itemsByTitle != null) itemsByTitle.clear();
    }

    /**
     * Creates an element when tag or value has text and files it by marker type: an id tag sets
     * the short title, comments stay unplaced, introductions go to the intro page until a page
     * exists and then to the last page, book headers go to the cover section, and major titles go
     * to the last page, else a non-empty intro page, else the back matter. Other types are
     * returned unplaced. tag must not be null.
     */
    public Element addHeaderMarker(String tag, EnumSet<MarkerType> markerType, String value) {

        Element el = null;
        if (!tag.equals("") || !value.equals("")) {
            el = new Element(tag, "", value);

            if (tag.equals("id")) {
                parseShortTitle(value);
            } else if (!markerType.contains(MarkerType.COMMENT)) {
                if (markerType.contains(MarkerType.INTRODUCTION)) {
                    Annotation p;
                    if (!hasPages()) {
                        // getIntroPage creates the intro page on first use, so introduction
                        // markers before any page always have a home.
                        p = getIntroPage();
                    } else {
                        p = getLastPage();
                    }
                    p.addElement(el);
                } else if (markerType.contains(MarkerType.BOOK_HEADER)) {
                    NodeList list = getCoverSection();
                    list.add(el);
                } else if (markerType.contains(MarkerType.MAJOR_TITLE)) {
                    if (hasPages()) {
                        Annotation p = getLastPage();
                        p.addElement(el);
                    } else if (hasIntroPage()) {
                        Annotation p = getIntroPage();
                        p.addElement(el);
                    } else {
                        NodeList list = getBackMatter();
                        list.add(el);
                    }
                }
            }
        }
        return el;
    }

    public boolean hasAudioOfType(MediaType type) {
        if (audios != null) {
            for (Book audio : audios) {
                if (audio.hasType(type)) return true;
            }
        }
        return false;
    }

    /**
     * Counts audios that report an audio file, so chapter audios with only timings or metadata are
     * left out.
     */
    public int countAudioFiles() {
        int count = 0;
        if (audios != null) {
            for (Book audio : audios) {
                if (audio.hasAudioFile()) count++;
            }
        }
        return count;
    }

    public boolean hasTimings() {
        if (audios != null) {
            for (Book audio : audios) {
                if (audio.hasTimings()) return true;
            }
        }
        return false;
    }

    // Sort pages by page number
    public void sortPages() {
        if (pages != null) {
            // Sorts in place by ascending page number; other references to this list see the new
            // order.
            Collections.sort(pages, new PageComparator());
        }
    }

    public void setBookFormat(BookFormat format) {
        bookFormat = format;
    }

    public BookFormat getBookFormat() {
        return bookFormat;
    }

    public void setItems(BookmarkList items) {
        pageItems = items;
    }

    public void setItemsByTitle(BookmarkList items) {
        itemsByTitle = items;
    }

    /**
     * Check if a cover image is present
     *
     * @return Has cover image indicator
     */
    public boolean hasCoverImage() {
        return PathUtils.hasText(coverPath);
    }

    /**
     * Checks only the visible pages from getFilteredPages, so a hidden page can report false; with
     * no page list the answer is false.
     */
    public boolean hasPageNumber(int page) {
        List<Annotation> plist = getFilteredPages();
        if (plist != null) {
            for (Annotation p : plist) {
                if (p.getPageNumber() == page) return true;
            }
        }
        return false;
    }

    public NodeList getBackMatter() {
        if (backMatter == null) backMatter = new NodeList();
        return backMatter;
    }

    public boolean hasCreator() {
        return PathUtils.hasText(creator);
    }

    public void resetPages() {
        if (pages != null) {
            for (Annotation p : pages) p.reset();
        }
        if (introPage != null) introPage.reset();
    }

    // Sort pages by page number
    public static class PageComparator implements Comparator<Annotation> {
        /**
         * Compares instead of subtracting, so large page numbers cannot overflow; equal numbers
         * return 0 and keep their order, since Collections.sort is stable.
         */
        @Override
        public int compare(Annotation p1, Annotation p2) {
            if (p1.getPageNumber() > p2.getPageNumber())
                return 1;
            if (p1.getPageNumber() < p2.getPageNumber())
                return -1;
            return 0;
        }
    }

    /**
     * Runs only while the short title is empty: it takes the text before the first space and
     * removes commas and periods, so "GEN Genesis." gives "GEN". A value that starts with a space
     * or has none is used whole.
     */
    private void parseShortTitle(String value) {
        if (PathUtils.isEmpty(shortTitle)) {
            int idx = value.indexOf(" ");
            shortTitle = (idx > 0) ? value.substring(0, idx) : value;
            shortTitle = shortTitle.replace(",", "").replace(".", "");
        }
    }

    /**
     * Registers a new page in both the list and the map, attaches the audio whose id is the page
     * number, and restores any saved path, style and theme; index is the list position passed in
     * by the caller.
     */
    private Annotation addPage(int page, int index) {
        Annotation p = new Annotation(index, page);
        pages.add(p);
        pageMap.put(page, p);
        p.setAudio(findAudio(page));
        PageData pgData = getPageData(page);
        if (pgData != null) {
            p.setPath(pgData.getPath());
            p.setStyle(pgData.getStyle());
            p.setTheme(pgData.getTheme());
        }
        return p;
    }

    public void renderPages() {
        renderPages(null);
    }

    /**
     * Turns loaded frames into pages, then adds pages for saved page data and sorts everything by
     * number.
     */
    public void renderPages(MediaEntry entry) {
        for (BookFile frame : getFrames()) {
            if (frame.hasContent()) {
                String xml = frame.getContent();
                if (xml != null) {
                    // HTML frames that carry a format version are split into pages by the
                    // importer; any other frame becomes the content of one page found by the
                    // frame's name.
                    if (bookFormat == BookFormat.HTML && PageHtmlImporter.hasFormatVersion(xml)) {
                        PageHtmlImporter importer = new PageHtmlImporter(this);
                        importer.importPages(xml, entry);
                    } else {
                        Annotation p = getPageByName(frame.getName());
                        p.setContent(xml);
                    }
                }
            }
        }
        // Pages that have saved settings but no frame are created as well.
        for (PageData pdata : pageDataMap.values()) {
            getOrCreatePage(pdata.getPageNumber());
        }
        // Pages are added in frame order and then in map order, so this sort is what puts them in
        // number order.
        sortPages();
    }

    /**
     * Expands the page spec into numbers: "1-3 5" gives [1, 2, 3, 5]. The regex only picks up
     * digit runs, so any other separator is skipped. A reversed range such as "5-3" adds nothing,
     * and duplicates are kept.
     */
    private List<Integer> parsePageNumbers() {
        List<Integer> pnums = new ArrayList<>();

        if (PathUtils.hasText(pageSpec)) {
            Pattern p = Pattern.compile("(\\d+)(?:-(\\d+))?");
            Matcher m = p.matcher(pageSpec);
            while (m.find()) {
                String start = m.group(1);
                String end = m.group(2);
                boolean hasEnd = PathUtils.hasText(end);
                int page = PathUtils.toInt(start);

                if (hasEnd) {
                    int endPage = PathUtils.toInt(end);
                    while (page <= endPage) {
                        pnums.add(page);
                        page++;
                    }
                } else {
                    pnums.add(page);
                }
            }
        }
        return pnums;
    }

    public boolean hasAudio() {
        boolean found = false;

        // getPages creates an empty list if none exists, so this loop is safe before any page is
        // built.
        for (Annotation p : getPages()) {
            if (p.hasAudio()) {
                found = true;
                break;
            }
        }
        if (!found && hasIntroPage()) {
            found = getIntroPage().hasAudio();
        }
        return found;
    }

    /**
     * Copies each page's path, style and theme back into pageDataMap so they outlive the pages;
     * clear calls it just before emptying the list.
     */
    private void applyCacheEntries() {
        for (Annotation page : pages) {
            PageData data = getPageData(page.getPageNumber());
            // A data entry is created only when the page has a custom value, so pages using
            // defaults leave no entry.
            if (data == null && (page.hasCustomPath() || page.hasCustomStyle() || page.hasCustomTheme())) {
                data = getOrCreatePageData(page.getPageNumber());
            }
            if (data != null) {
                data.setPath(page.getPath());
                data.setStyle(page.getStyle());
                data.setTheme(page.getTheme());
            }
        }
    }

    public PageData getPageData(int page) {
        return pageDataMap.get(page);
    }

    public PageData getOrCreatePageData(int page) {
        PageData data = getPageData(page);
        if (data == null) {
            data = new PageData(page);
            pageDataMap.put(page, data);
        }
        return data;
    }

    /**
     * Linear search by id, where the id is the page number and 0 the intro page; the first match
     * wins, and null is returned when there is none.
     */
    public Book findAudio(int page) {
        if (audios != null) {
            for (Book audio : audios) {
                if (audio.getId() == page) {
                    return audio;
                }
            }
        }
        return null;
    }

    /**
     * The intro page adds one only when it has elements.
     */
    public int countPages() {
        int count = 0;
        if (pages != null) {
            count = pages.size();
        }
        if (hasIntroPage()) {
            count++;
        }
        return count;
    }

    public void setBookId(String value) {
        bookId = value;
    }

    public String getBookId() {
        return bookId;
    }

    public FrameList getFrames() {
        if (frames == null) {
            frames = new FrameList();
        }
        return frames;
    }

    public boolean hasFrames() {
        return frames != null && !frames.isEmpty();
    }

    /**
     * Spaces become underscores, so "Old Testament" gives "Book_Group_Old_Testament"; a name
     * without text gives "".
     */
    public String groupName(String name) {
        return (PathUtils.hasText(name)) ? "Book_Group_" + name.replace(" ", "_") : "";
    }

    /**
     * Return current page list
     *
     * @return Filtered page list
     */
    public List<Annotation> getFilteredPages() {
        // Built once and reused until clearPageCache; it stays null while no page list exists.
        if (filteredPages == null && pages != null) {
            if (PathUtils.hasText(pageFilter)) {
                // With a page filter set, the filtered list is the page list object itself, not a
                // copy.
                filteredPages = pages;
            } else {
                filteredPages = new ArrayList<>();
                for (Annotation p : pages) {
                    // Audio-only books keep pages with audio; other books keep pages that are not
                    // hidden, and Bloom player books keep hidden pages too.
                    boolean addPage = isAudioOnly() ? p.hasAudio() : (!p.isHidden() || isBloomPlayer());
                    if (addPage) {
                        filteredPages.add(p);
                    }
                }
            }
        }
        return filteredPages;
    }

    public List<Annotation> getPages() {
        if (pages == null) pages = new ArrayList<>();
        return pages;
    }

    public boolean hasFooter() {
        return footer != null;
    }

    public String getGroup() {
        return group;
    }

    public void setEncodedSubtitle(String value) {
        encodedSubtitle = FileBase.encode(value);
    }

    public String getPageSlug() {
        return BookCatalog.getShortName(shortTitle);
    }

    public EpubContent getEpubContent() {
        if (epubContent == null) epubContent = new EpubContent();
        return epubContent;
    }

    public HtmlBuilder getHtmlBuilder() {
        // The builder takes the short title only when it is created, and this class does not pass
        // on later title changes.
        if (htmlBuilder == null) htmlBuilder = new HtmlBuilder(getShortTitle());
        return htmlBuilder;
    }

    public boolean hasHtmlBuilder() {
        return htmlBuilder != null;
    }

    /**
     * Returns the page after the given one in list order, or null for a null page or the last
     * page.
     */
    public Annotation nextPage(Annotation page) {
        if (page != null) {
            int index = getPages().indexOf(page);
            if (index < pages.size() - 1) {
                return pages.get(index + 1);
            }
        }
        return null;
    }

    /**
     * Builds both bookmark lists while pageItems is empty, so a book with no headings rebuilds
     * them on every call.
     */
    public BookmarkList getCachedItems() {
        if (!hasPageItems()) {
            pageItems = collectItems(false);
            // The same items by title
            itemsByTitle = new BookmarkList();
            itemsByTitle.addAll(pageItems);
            // Case-insensitive label order, so "acts" and "Acts" sort together.
            Collections.sort(itemsByTitle, new Comparator<Bookmark>() {
                @Override
                public int compare(Bookmark b1, Bookmark b2) {
                    return b1.getLabel().compareToIgnoreCase(b2.getLabel());
                }
            });
        }
        return pageItems;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int value) {
        pageCount = value;
    }

    public NodeList getCoverSection() {
        if (coverSection == null) {
            coverSection = new NodeList();
        }
        return coverSection;
    }

    public boolean hasPages() {
        return (pages != null) && !pages.isEmpty();
    }

    public boolean hasAnyPage() {
        // Unlike hasIntroPage, this counts an intro page even when it has no elements.
        return ((pages != null) && !pages.isEmpty()) || introPage != null;
    }

    public void setSpanCount(int value) {
        spanCount = value;
    }

    /**
     * A new page gets the current list size as its index, so it goes at the end of the list.
     */
    public Annotation getOrCreatePage(int page) {
        Annotation p = findPage(page);
        if (p == null) {
            p = addPage(page, getPages().size());
        }
        return p;
    }

    /**
     * Get an existing page by looking through the current list
     *
     * @param page Page number
     * @return Page object, if found
     */
    public Annotation findPage(int page) {
        Annotation pg = null;
        // Numbers above 0 look in the map; 0 or below means the intro page, which may still be
        // null.
        if (page > 0) {
            pg = pageMap.get(page);
        } else {
            pg = introPage;
        }
        // On a miss the list is scanned and the hit is cached, which restores map entries after
        // reconcilePages or clear empties the map.
        if (pg == null && pages != null) {
            for (Annotation p : pages) {
                if (p.getPageNumber() == page) {
                    pg = p;
                    pageMap.put(page, p);
                    break;
                }
            }
        }
        return pg;
    }

    /**
     * Find a page object by the specified string
     *
     * @param value Page number
     * @return Page object, if found
     */
    public Annotation findPageByString(String value) {

        Annotation pg = null;
        if (PathUtils.isNumber(value)) {
            int page = PathUtils.toInt(value);
            pg = findPage(page);
        }
        return pg;
    }

    /**
     * Get the number of the first page
     *
     * @return First page number
     */
    public int getFirstPageNumber() {
        Annotation page = getFirstPage();
        return (page != null) ? page.getPageNumber() : 0;
    }

    /**
     * Retrieve the first page for the current book
     *
     * @return First Page object
     */
    public Annotation getFirstPage() {
        Annotation p = null;
        if (pages == null) return null;

        if (!pages.isEmpty()) {
            p = pages.get(0);
        }
        return p;
    }

    public Annotation getStartPage() {
        return hasIntroPage() ? getIntroPage() : getFirstPage();
    }

    /**
     * Retrieve the last page for the current book
     *
     * @return Page object
     */
    public Annotation getLastPage() {
        Annotation p = null;
        if (hasPages()) {
            p = pages.get(pages.size() - 1);
        }
        return p;
    }


    /**
     * Previous page in list order; null for the first page or for a page not in the list.
     */
    public Annotation getPreviousChapter(Annotation page) {

        int index = getPages().indexOf(page);
        return (index > 0) ? pages.get(index - 1) : null;
    }

    public Annotation getFirstVisiblePage() {
        List<Annotation> pages = getFilteredPages();
        return (pages != null) ? (!pages.isEmpty() ? pages.get(0) : null) : null;
    }

    public boolean isSingleFileStory() {
        return isPictureStory() && getSplitMode() == SplitMode.SINGLE_FILE;
    }

    /**
     * Calculate the total duration
     *
     * @return Book duration
     */
    private int sumDuration() {
        // In a single-file story the total is the first audio's main item duration; otherwise it
        // is the sum of every page audio's total duration.
        int total = 0;
        if (isSingleFileStory()) {
            Book audio = getAudioOrDefault(null);
            if (audio != null) total = audio.getMainItem().getDuration();
        } else {
            for (Annotation pg : getPages()) {
                Book audio = pg.getAudio();
                if (audio != null) {
                    total += audio.getTotalDuration();
                }
            }
        }

        if (total > 0) {
            // One 1000 gap between each pair of pages, added only when there is audio: three pages
            // lasting 4000, 3000 and 0 give 7000 + 2000 = 9000.
            total += (getPages().size() - 1) * 1000;
        }

        return total;
    }

    /**
     * Empties content but keeps pageDataMap, settings such as the titles, and the audio list.
     */
    public void clear() {
        if (coverSection != null) coverSection.clear();
        if (backMatter != null) backMatter.clear();
        if (introPage != null) {
            introPage.clear();
            introPage = null;
        }
        if (pages != null) {
            // Saves page settings before the pages go, so addPage can restore them when pages are
            // rebuilt.
            applyCacheEntries();
            pages.clear();
        }
        if (sections != null) {
            sections.clear();
        }
        if (cache != null) {
            cache.clear();
        }
        if (frames != null) {
            frames.reset();
        }
        pageMap.clear();
        // Drops cached start times and the total duration so they are computed again for the new
        // pages.
        tempCache.clear();

        clearPageCache();

        clearItems();
    }

    public void clearPageCache() {
        filteredPages = null;
    }

    public BookmarkList getItemsByTitle() {
        getCachedItems();
        return itemsByTitle;
    }

    public boolean hasBookId() {
        return PathUtils.hasText(bookId);
    }

    /**
     * Obtain the full title of the book
     *
     * @return Full title
     */
    public String getFullTitle() {
        return fullTitle;
    }

    /**
     * Set the full title of the book
     *
     * @param value Full title
     */
    public void setFullTitle(String value) {
        fullTitle = value;
    }

    /**
     * Get the title; the fallback title is used when encoded is requested outside the Bloom player.
     *
     * @param encoded Encoded title indicator
     * @return The title
     */
    public String getTitleFor(boolean encoded) {
        return (encoded && !isBloomPlayer()) ? fallbackTitle : fullTitle;
    }

    /**
     * Set attribution string for this book
     *
     * @param content Creator string
     */
    public void setCreator(String content) {
        creator = content;
    }

    public String getCreator() {
        return creator;
    }

    public void setSubgroup(String value) {
        subgroup = value;
    }


    public String getSubgroup() {
        return subgroup;
    }


    public boolean isBloomPlayer() {
        return getBookType() == BookType.BLOOM_PLAYER;
    }


    public void initFooter() {
        footer = new Concordance();
    }

    public boolean isAudioOnly() {
        return bookType == BookType.AUDIO_ONLY;
    }


    public String getLang() {
        return languageCode;
    }


    public void setEncodedTitle(String value) {
        encodedTitle = FileBase.encode(value);
    }

    public boolean hasIntroPage() {
        // Needs both an intro page and at least one element on it.
        return introPage != null && !introPage.getElements().isEmpty();
    }


    public void setBookLanguage(String value) {
        bookLanguage = value;
    }

    public String getBookLanguage() {
        return bookLanguage;
    }

    public boolean isSongBook() {
        return bookType == BookType.SONG_BOOK;
    }

    public void setLanguageCode(String code) {
        languageCode = code;
    }

    /**
     * Creates the intro page on first call and links it to the audio whose id is 0.
     */
    public Group getIntroPage() {
        if (introPage == null) {
            introPage = new Group();
            introPage.setAudio(findAudio(0));
        }
        return introPage;
    }

    public boolean hasBookLanguage() {
        return PathUtils.hasText(bookLanguage);
    }

    public void setGroup(String value) {
        group = value;
    }

    public boolean hasGroup() {
        return PathUtils.hasText(group);
    }

    public boolean hasPageChanges() {
        for (Annotation p : getPages()) {
            if (p.hasChanges()) return true;
        }
        return false;
    }

    /**
     * Collects bookmarks from section-heading elements (markers "s" and "zs") that have text, each
     * labelled with that text and placed by page number and path. With all false, each page stops
     * at its first heading element even when that element has no text.
     */
    public BookmarkList collectItems(boolean all) {
        BookmarkList items = new BookmarkList();
        if (pages != null) {
            for (Annotation p : pages) {
                for (Element el : p.getElements()) {
                    if (el.getMarker().equals("s") || el.getMarker().equals("zs")) {
                        String text = el.getText();
                        if (PathUtils.hasText(text)) {
                            Bookmark item = new Bookmark();
                            item.setPosition(p.getPageNumber());
                            item.setPath(p.getPath());
                            item.setLabel(text);
                            items.add(item);
                        }
                        if (!all) break;
                    }
                }
            }
        }
        return items;
    }

    public void setPageSpec(String spec) {
        pageSpec = spec;
        // The page count counts duplicates too, so "1-3 5" gives 4 and "2 2" gives 2.
        setPageCount(parsePageNumbers().size());
    }

    public void setExtraPages(List<Annotation> plist) {
        extraPages = plist;
    }

    public Settings getMetadata() {
        if (metadata == null) metadata = new Settings();
        return metadata;
    }

    public TableList getIllustrations() {
        if (illustrations == null) illustrations = new TableList("illustration");
        return illustrations;
    }

    public List<Book> getAudios() {
        if (audios == null) audios = new ArrayList<>();
        return audios;
    }

    public Book getFirstAudio() {
        List<Book> audios = getAudios();
        return (!audios.isEmpty()) ? audios.get(0) : null;
    }

    /**
     * Return appropriate chapter audio for the specified page
     *
     * @param page Page identifier
     * @return Chapter audio instance
     */
    public Book getAudioFor(Annotation page) {
        // A page's own audio wins; a single-file story falls back to the first audio, and any
        // other book returns null.
        Book audio = (page != null && page.hasAudio()) ? page.getAudio() : null;
        return (audio == null && isSingleFileStory()) ? getFirstAudio() : audio;
    }

    private boolean hasPageItems() {
        return pageItems != null && !pageItems.isEmpty();
    }

    public Book getAudioOrDefault(Annotation page) {
        // A single-file story always uses its first audio, whatever page is asked for.
        return isSingleFileStory() ? getFirstAudio() : getAudioFor(page);
    }

    public Book getAudio(int page) {
        return getOrAddAudio(page, "");
    }

    /**
     * Get the audio for the specified page, inserting a new one in page order if missing
     *
     * @param page Page number
     * @param name Name given to the chapter audio
     * @return Chapter audio instance
     */
    public Book getOrAddAudio(int page, String name) {
        // Keeps the audio list ordered by id: a match is returned, a new audio is inserted before
        // the first larger id, or appended when none is larger. With ids [1, 3], page 2 is
        // inserted at index 1.
        List<Book> list = getAudios();
        Iterator<Book> iterator = list.iterator();
        Book audio = null;
        int index = 0;
        while (iterator.hasNext()) {
            Book item = iterator.next();
            if (item.getId() == page) {
                audio = item;
                break;
            }
            if (item.getId() > page) {
                audio = new Book();
                list.add(index, audio);
                break;
            }
            index++;
        }
        if (audio == null) {
            audio = new Book();
            list.add(audio);
        }
        // The id and main item name are set on every path, so getAudio's empty name also replaces
        // the name of an existing audio.
        audio.setId(page);
        audio.getMainItem().setName(name);
        // Links the audio to the page only when that page already exists; addPage links later
        // pages through findAudio.
        Annotation p = findPage(page);
        if (p != null) {
            p.setAudio(audio);
        }
        return audio;
    }

    /**
     * Get the start time of the specified page
     *
     * @param page Page number
     * @return Time-frame value
     */
    public int getPageStartTime(int page) {

        // A cached 0 counts as not cached, so a page that starts at 0 is computed again on every
        // call.
        String key = "page-" + page;
        int startTime = getTempCache().getInt(key, 0);
        if (startTime == 0) {
            startTime = computePageOffset(page);
            getTempCache().putInt(key, startTime);
        }
        return startTime;
    }

    /**
     * Sum the amount of audio in the book.
     *
     * @return duration of entire book
     */
    public int getTotalDuration() {

        // Same caching rule as getPageStartTime: a total of 0 is computed again each time.
        int duration = getTempCache().getInt("total-duration", 0);
        if (duration == 0) {
            duration = sumDuration();
            getTempCache().putInt("total-duration", duration);
        }
        return duration;
    }

    /**
     * Assumes pages are numbered 1 to size and returns the last one starting at or before time;
     * with starts 0, 5000 and 9000, a time of 6000 gives 2. No pages gives 0.
     */
    public int getChapterNumberAt(int time) {
        int size = getPages().size();
        int pageNum = 0;
        for (int i = 1; i <= size; i++) {
            if (time >= getPageStartTime(i)) pageNum = i;
        }
        return pageNum;
    }

    /**
     * Retrieve the number of visible pages
     *
     * @return Visible page count
     */
    public int getVisiblePageCount() {
        List<Annotation> plist = getFilteredPages();
        return (plist != null) ? plist.size() : 0;
    }

    public int getSpanCount() {
        return spanCount;
    }


    public void clearMarker(String tag) {
        // No action
    }

    public void clearIgnored(String tag) {
        // No action
    }

    public void setBookType(BookType type) {
        bookType = type;
    }

    public String getPageFilter() {
        return pageFilter;
    }

    public void setPageFilter(String filter) {
        pageFilter = filter;
    }

    public boolean isPictureStory() {
        return bookType == BookType.PICTURE_STORY;
    }


    /**
     * Each space-separated token in the filter adds one page, or, when it contains a dash, every
     * page from its first to its last number; new pages are appended unsorted.
     */
    public void addPagesFromRange() {
        if (PathUtils.hasText(pageFilter)) {
            for (String token : PathUtils.split(pageFilter, ' ')) {
                if (token.contains("-")) {
                    int start = PathUtils.firstNumber(token);
                    int end = PathUtils.lastNumber(token);
                    while (start <= end) {
                        getOrCreatePage(start);
                        start++;
                    }
                } else {
                    int page = PathUtils.firstNumber(token);
                    getOrCreatePage(page);
                }
            }
        }
    }


    public List<Annotation> getExtraPages() {
        return extraPages;
    }

    public void setCoverPath(String path) {
        coverPath = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public void setAbbreviation(String value) {
        abbreviation = value;
    }

    // The chapter numbers to show instead of 1, 2, 3..., as written in the app definition
    public void setChapterNumbers(String value) {
        chapterNumbers = value;
    }

    // The source file of the book's text
    public String getFilename() {
        return filename;
    }

    public void setFilename(String value) {
        filename = value;
    }

    private String chapterLabel;

    // The page of a chapter read from the text, emptied of any text it had
    public Annotation addChapter(String number) {
        Annotation page = getPageByName(number);
        page.clear();
        return page;
    }

    // The word shown with each chapter number (\cl before the first chapter)
    public void setChapterLabel(String value) {
        chapterLabel = value;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    // The abbreviation names the book where it is given
    public boolean showAbbreviation() {
        return PathUtils.hasText(abbreviation);
    }

    // A picture story whose audio goes on from page to page
    public boolean hasContinuousAudio() {
        return isPictureStory() && !getAudios().isEmpty();
    }

    // The book's features may turn swiping between its pages off
    public boolean isSwipeDisabled() {
        return getMetadata().getBoolean("swipe-disabled");
    }
}
