/*
 * Keeps a string-keyed registry of markers, where each value is a MarkerEntry holding a Style and
 * an EnumSet of MarkerType tags. The three create methods build on one another: createEntry makes
 * and stores a bare entry, and the styled and full variants call it and then set the style, or the
 * style and tags, on that stored object. The map starts empty, so registerMarkers must run before
 * lookup, getTags, hasMarker or hasTag can find any of the fixed table's keys. getOrCreate adds
 * unknown markers later with only a style. takesNumber is a separate static string test that never
 * consults the map.
 */
package app.zalnolio.marker;

import app.ui.model.style.Style;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Map of USFM markers to their entries, each with a style and a set of tags.
 */
public class UsfmMarkerMap extends HashMap<String, MarkerEntry> {

    // Chapter, verse and page markers
    public static boolean takesNumber(String marker) {
        // Compares exact, case-sensitive strings, so "C" or "v1" give false, and a null marker
        // throws NullPointerException from the equals call. The test does not read the map:
        // registering a new entry does not make it count here, and "page" counts even though its
        // entry is tagged STORY rather than with a number tag.
        return marker.equals("c") || marker.equals("v") || marker.equals("page");
    }

    /**
     * Every other creation path ends here. Because put replaces by key, creating a key that
     * already exists discards the old entry and any style or tags set on it. The new object is
     * both stored and returned, so callers change the mapped entry directly.
     */
    public MarkerEntry createEntry(String key) {
        MarkerEntry e = new MarkerEntry(key);
        put(key, e);
        return e;
    }

    /**
     * No tags are set here, so the entry's tags are whatever the MarkerEntry constructor gives it;
     * entries made through getOrCreate take this path too.
     */
    public MarkerEntry createStyledEntry(String key, Style style) {
        MarkerEntry e = createEntry(key);
        e.setStyle(style);
        return e;
    }

    /**
     * Style and tags are set after the entry is already in the map, so if either setter throws,
     * the new, partly filled entry is still stored under the key. registerMarkers builds a fresh
     * EnumSet for each call, so no two of its entries are given the same set object.
     */
    public MarkerEntry createFullEntry(String key, Style style, EnumSet<MarkerType> tags) {
        MarkerEntry e = createEntry(key);
        e.setStyle(style);
        e.setTags(tags);
        return e;
    }

    /**
     * Fills the map with the fixed marker table, one createFullEntry per key. Calling it again
     * replaces every listed entry with a new object and drops edits made to the old ones. Keys
     * added elsewhere, for instance by getOrCreate, that are not in the table are kept. INLINE
     * does not imply a character style: footnote and cross-reference entries are INLINE with
     * Style.NONE.
     */
    public void registerMarkers() {
        // ---- Book identification / headers ----
        createFullEntry("id", Style.NONE, EnumSet.of(MarkerType.ID));
        // Header entries share Style.NONE with the comment, blank-line, footnote and
        // cross-reference groups, so style alone cannot tell these groups apart and their tags
        // must be used. "id" alone is tagged ID; the other six here are BOOK_HEADER.
        createFullEntry("h", Style.NONE, EnumSet.of(MarkerType.BOOK_HEADER));
        createFullEntry("h1", Style.NONE, EnumSet.of(MarkerType.BOOK_HEADER));
        createFullEntry("h2", Style.NONE, EnumSet.of(MarkerType.BOOK_HEADER));
        createFullEntry("toc1", Style.NONE, EnumSet.of(MarkerType.BOOK_HEADER));
        createFullEntry("toc2", Style.NONE, EnumSet.of(MarkerType.BOOK_HEADER));
        createFullEntry("toc3", Style.NONE, EnumSet.of(MarkerType.BOOK_HEADER));

// ---- Titles ----
        createFullEntry("mt", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE));
        // Each title entry is PARAGRAPH_STYLE and MAJOR_TITLE. Numbered variants are separate
        // keys, so an unlisted number such as "mt5" is not found by lookup.
        createFullEntry("mt1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE));
        createFullEntry("mt2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE));
        createFullEntry("mt3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE));
        createFullEntry("mt4", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE));
        createFullEntry("st", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE));
        // The ending forms add ENDING on top of MAJOR_TITLE. A test for MAJOR_TITLE alone matches
        // both "mt" and "mte", so ENDING has to be checked to tell them apart.
        createFullEntry("mte", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE, MarkerType.ENDING));
        createFullEntry("mte1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE, MarkerType.ENDING));
        createFullEntry("mte2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.MAJOR_TITLE, MarkerType.ENDING));

// ---- Intro markers ----
        createFullEntry("ip", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        // Introduction entries pair INTRODUCTION with the same structural tag the body groups use:
        // PARAGRAPH, SECTION_HEADING, LIST or POETRY. So hasTag(key, PARAGRAPH) is true for both
        // "p" and "ip", and only INTRODUCTION separates them.
        createFullEntry("ipi", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("im", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("imi", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("ipq", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("imq", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("ipr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("iot", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("io", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("io1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("io2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("io3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("iex", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH, MarkerType.INTRODUCTION));
        createFullEntry("imt", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION));
        createFullEntry("imt1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION));
        createFullEntry("imt2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION));
        createFullEntry("is", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION));
        createFullEntry("is1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION));
        createFullEntry("is2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION));
        // As with the titles, ENDING is added on top of the heading and introduction tags, giving
        // these keys three tags each.
        createFullEntry("imte", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION, MarkerType.ENDING));
        createFullEntry("imte1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION, MarkerType.ENDING));
        createFullEntry("imte2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.INTRODUCTION, MarkerType.ENDING));
        createFullEntry("ili", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST, MarkerType.INTRODUCTION));
        createFullEntry("ili1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST, MarkerType.INTRODUCTION));
        createFullEntry("ili2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST, MarkerType.INTRODUCTION));
        createFullEntry("ili3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST, MarkerType.INTRODUCTION));
        createFullEntry("iq", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        createFullEntry("iq1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        createFullEntry("iq2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        createFullEntry("iq3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        createFullEntry("iq4", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        createFullEntry("iqc", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        createFullEntry("iqr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY, MarkerType.INTRODUCTION));
        // Unlike the rest of the introduction group, this entry is CHARACTER_STYLE and INLINE. It
        // shares REFERENCE with "mr", "r" and "rq", so a REFERENCE query alone does not say
        // whether a marker is paragraph-level or inline.
        createFullEntry("ior", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.INTRODUCTION, MarkerType.REFERENCE, MarkerType.INLINE));

// ---- Body paragraphs ----
        createFullEntry("p", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        // Body paragraph entries carry only PARAGRAPH. Together with "lh" and "lf" from the list
        // group, these are the keys for which hasTag(key, PARAGRAPH) is true and hasTag(key,
        // INTRODUCTION) is false.
        createFullEntry("m", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("po", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("lit", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pc", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("cls", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pmo", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pm", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pmc", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pmr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pi", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pi1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("pi2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        createFullEntry("mi", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));

// ---- Section headings ----
        createFullEntry("ms", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("ms1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("ms2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        // REFERENCE is added here and on "r", so these two headings also answer a REFERENCE query.
        createFullEntry("mr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.REFERENCE));
        createFullEntry("s", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("s1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("s2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("s3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("s4", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("sr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("r", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING, MarkerType.REFERENCE));
        // This entry is CHARACTER_STYLE and INLINE, with no SECTION_HEADING tag, even though it
        // sits among the headings.
        createFullEntry("rq", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.INLINE, MarkerType.REFERENCE));
        createFullEntry("d", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));
        createFullEntry("sp", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.SECTION_HEADING));

// ---- Lists ----
        createFullEntry("lh", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));
        // Only the "li" keys in this group carry LIST. "lh" and "lf" are tagged PARAGRAPH, so a
        // LIST query skips them.
        createFullEntry("li", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST));
        createFullEntry("li1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST));
        createFullEntry("li2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST));
        createFullEntry("li3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST));
        createFullEntry("li4", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.LIST));
        createFullEntry("lf", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.PARAGRAPH));

// ---- Poetry ----
        createFullEntry("q", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        // Poetry entries are PARAGRAPH_STYLE with POETRY. The last two keys of this group are
        // CHARACTER_STYLE inline entries without POETRY, so hasTag(key, POETRY) is false for them.
        createFullEntry("q1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("q2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("q3", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("q4", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qc", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qr", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qa", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qm", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qm1", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qm2", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qd", Style.PARAGRAPH_STYLE, EnumSet.of(MarkerType.POETRY));
        createFullEntry("qac", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.INLINE));
        createFullEntry("qs", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));

// ---- Comments ----
        createFullEntry("rem", Style.NONE, EnumSet.of(MarkerType.COMMENT));
        // Comment-group entries are Style.NONE and tagged COMMENT only.
        createFullEntry("sts", Style.NONE, EnumSet.of(MarkerType.COMMENT));
        createFullEntry("usfm", Style.NONE, EnumSet.of(MarkerType.COMMENT));
        createFullEntry("ide", Style.NONE, EnumSet.of(MarkerType.COMMENT));
        createFullEntry("restore", Style.NONE, EnumSet.of(MarkerType.COMMENT));
        createFullEntry("periph", Style.NONE, EnumSet.of(MarkerType.COMMENT));

// ---- Blank lines ----
        createFullEntry("b", Style.NONE, EnumSet.of(MarkerType.BLANK_LINE));
        // Of the blank-line entries, "ib" alone also carries INTRODUCTION.
        createFullEntry("ib", Style.NONE, EnumSet.of(MarkerType.BLANK_LINE, MarkerType.INTRODUCTION));
        createFullEntry("sd", Style.NONE, EnumSet.of(MarkerType.BLANK_LINE));
        createFullEntry("sd1", Style.NONE, EnumSet.of(MarkerType.BLANK_LINE));
        createFullEntry("sd2", Style.NONE, EnumSet.of(MarkerType.BLANK_LINE));

// ---- Chapter / verse ----
        createFullEntry("c", Style.NONE, EnumSet.of(MarkerType.CHAPTER_NUMBER));
        // "c" and "v" are two of the keys takesNumber names, but that method and this map do not
        // read each other, so changing one leaves the other as it was.
        createFullEntry("v", Style.NONE, EnumSet.of(MarkerType.VERSE_NUMBER));
        // This entry sits with chapter and verse, yet it is CHARACTER_STYLE and inline. It is
        // tagged like the bold and italic entries, not with VERSE_NUMBER.
        createFullEntry("va", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("cp", Style.NONE, EnumSet.of(MarkerType.CHAPTER_CHARACTER));
        createFullEntry("cl", Style.NONE, EnumSet.of(MarkerType.CHAPTER_LABEL));

// ---- Footnotes ----
        createFullEntry("f", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        // Every footnote entry, including "ef" further down, is FOOTNOTE plus INLINE with
        // Style.NONE, so the key is the only thing that tells them apart.
        createFullEntry("fe", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fr", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fk", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fq", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fqa", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fl", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fp", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fv", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("ft", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fdc", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fm", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("fw", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));

// ---- Cross-references ----
        createFullEntry("x", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        // Cross-reference entries match the footnotes, with CROSS_REF in place of FOOTNOTE, and
        // "ex" below has the same tags.
        createFullEntry("xo", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xk", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xq", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xt", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xta", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xot", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xnt", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));
        createFullEntry("xdc", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));

// ---- End footnotes / cross-refs ----
        createFullEntry("ef", Style.NONE, EnumSet.of(MarkerType.FOOTNOTE, MarkerType.INLINE));
        createFullEntry("ex", Style.NONE, EnumSet.of(MarkerType.CROSS_REF, MarkerType.INLINE));

// ---- Inline character markers ----
        createFullEntry("w", Style.NONE, EnumSet.of(MarkerType.GLOSSARY, MarkerType.INLINE));
        // These three are inline but keep Style.NONE, each with its own single category tag
        // besides INLINE.
        createFullEntry("rb", Style.NONE, EnumSet.of(MarkerType.RUBY, MarkerType.INLINE));
        createFullEntry("fig", Style.NONE, EnumSet.of(MarkerType.ILLUSTRATION, MarkerType.INLINE));
        // From here to "wa", every entry is CHARACTER_STYLE with SPECIAL_TEXT and INLINE. "qs" in
        // the poetry group has the same tag pair, so a SPECIAL_TEXT query also matches it.
        createFullEntry("add", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("bk", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("dc", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("k", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("nd", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("ord", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("pn", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("png", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("qt", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("sig", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("sls", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("tl", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("vp", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("wj", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("wg", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("wh", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        createFullEntry("wa", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.SPECIAL_TEXT, MarkerType.INLINE));
        // The styling entries use CHARACTER_STYLING instead of SPECIAL_TEXT, and "va" in the
        // chapter group shares this tag pair.
        createFullEntry("em", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("bd", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("it", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("bdit", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("no", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("sc", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("sup", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));
        createFullEntry("ul", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.CHARACTER_STYLING, MarkerType.INLINE));

// ---- Tables ----
        createFullEntry("tr", Style.NONE, EnumSet.of(MarkerType.TABLE));
        // The row entry above is Style.NONE and TABLE only, while every cell entry here is
        // CHARACTER_STYLE, TABLE and INLINE, so INLINE separates cells from the row.
        createFullEntry("th1", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("th2", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("th3", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("th4", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("thr1", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("thr2", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("thr3", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("thr4", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tc1", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tc2", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tc3", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tc4", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tcr1", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tcr2", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tcr3", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));
        createFullEntry("tcr4", Style.CHARACTER_STYLE, EnumSet.of(MarkerType.TABLE, MarkerType.INLINE));

// ---- Custom z markers ----
        createFullEntry("zhr", Style.NONE, EnumSet.of(MarkerType.HORIZONTAL_LINE));
        // This custom entry has INLINE as its only tag, so queries for SPECIAL_TEXT,
        // CHARACTER_STYLING or any other category tag return false for it.
        createFullEntry("zbr", Style.NONE, EnumSet.of(MarkerType.INLINE));
        createFullEntry("zs", Style.NONE, EnumSet.of(MarkerType.INVISIBLE));
        // Both numbered list-item families use LIST_ITEM, not LIST. hasTag(key, LIST) is false for
        // them and true only for the "li" and "ili" keys.
        createFullEntry("zoli1", Style.NONE, EnumSet.of(MarkerType.LIST_ITEM));
        createFullEntry("zoli2", Style.NONE, EnumSet.of(MarkerType.LIST_ITEM));
        createFullEntry("zoli3", Style.NONE, EnumSet.of(MarkerType.LIST_ITEM));
        createFullEntry("zuli1", Style.NONE, EnumSet.of(MarkerType.LIST_ITEM));
        createFullEntry("zuli2", Style.NONE, EnumSet.of(MarkerType.LIST_ITEM));
        createFullEntry("zuli3", Style.NONE, EnumSet.of(MarkerType.LIST_ITEM));

// ---- Pages, images and video ----
        createFullEntry("page", Style.NONE, EnumSet.of(MarkerType.STORY));
        // The page and image entries share STORY, while "video" gets its own VIDEO tag. Of these,
        // takesNumber recognises only "page".
        createFullEntry("img", Style.NONE, EnumSet.of(MarkerType.STORY));
        createFullEntry("imgms", Style.NONE, EnumSet.of(MarkerType.STORY));
        createFullEntry("imgme", Style.NONE, EnumSet.of(MarkerType.STORY));
        createFullEntry("video", Style.NONE, EnumSet.of(MarkerType.VIDEO));
    }

    /**
     * Plain HashMap.get: it returns null for an unknown key and does no case folding or trimming,
     * so " p" or "P" are not found.
     */
    public MarkerEntry lookup(String marker) {
        return get(marker);
    }

    /**
     * An existing entry is returned as it is, even when its style differs from the one passed:
     * after registerMarkers, getOrCreate("p", Style.NONE) returns the PARAGRAPH_STYLE entry
     * unchanged. Only a missing key creates and stores a new styled entry, so repeat calls for the
     * same unknown marker return the same object.
     */
    public MarkerEntry getOrCreate(String marker, Style style) {
        MarkerEntry e = lookup(marker);
        return (e != null) ? e : createStyledEntry(marker, style);
    }

    /**
     * Uses get directly rather than lookup. For an unknown marker it passes a null entry to
     * MarkerEntry.getTypes, so callers receive whatever that method returns for null.
     */
    public EnumSet<MarkerType> getTags(String marker) {
        MarkerEntry e = get(marker);
        return MarkerEntry.getTypes(e);
    }

    /**
     * True for any key stored by registerMarkers, a create method or getOrCreate. It is false for
     * a key that exists but maps to a null value, because lookup cannot tell that case from a
     * missing key.
     */
    public boolean hasMarker(String marker) {
        return lookup(marker) != null;
    }

    /**
     * Guards the null case, so when getTags yields null the answer is false instead of a
     * NullPointerException. For example, hasTag("ib", MarkerType.INTRODUCTION) checks the tags
     * getTags yields for the "ib" entry, which registerMarkers built as BLANK_LINE and
     * INTRODUCTION.
     */
    public boolean hasTag(String marker, MarkerType tag) {
        EnumSet<MarkerType> tags = getTags(marker);
        return tags != null && tags.contains(tag);
    }
}
