/*
 * Shows one chapter of a book as styled, scrollable text, and handles the verse selection,
 * highlights, bookmarks, notes and playback marks on it. render rebuilds the whole text from the
 * chapter's elements whenever annotations, colours or content change. Each verse and heading
 * carries a KeySpan recording its place, which findText searches to locate a verse, a phrase of a
 * verse or a heading. markText and removeMarks add and lift tagged Mark backgrounds for the
 * selection, the search match and the played phrase. Because that state is kept in fields, render
 * can lay the marks again after each rebuild, and every annotation edit changes the chapter's
 * list, rewrites its XML file and then renders again.
 */
package org.renvaren.app.android.scripture.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.annotation.io.AnnotationItem;
import app.annotation.io.AnnotationList;
import app.annotation.io.AnnotationParserFactory;
import app.annotation.io.AnnotationType;
import app.annotation.io.AnnotationXmlExporter;
import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;
import app.book.Element;
import app.book.VerseKey;
import app.core.BaseApplication;
import app.core.TextFormatter;
import app.render.TextRenderer;
import app.ui.model.ShadowSettings;
import app.ui.model.SizeUnit;
import app.ui.settings.AppSettings;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.utils.FileUtils;
import app.utils.FontSpec;
import app.utils.GraphicsUtils;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import ext.app.base.shared.scripture.search.TextLocation;

import org.renvaren.app.android.common.components.AppTextView;
import org.renvaren.app.android.common.components.PageView;
import org.renvaren.app.android.scripture.ScriptureApp;

/**
 * BookPageFragment.java
 *
 * A page of the reading screen: one chapter's text, built from its USFM elements, with its
 * bookmarks, highlights and notes. A tap selects a verse for the reading screen's selection bar;
 * the reading screen marks the audio's current phrase and search matches on it.
 *
 */
public class BookPageFragment extends Fragment {

    /**
     * The highlight colour chosen for the selected verse (a "div.hlp" style number), or none.
     */
    public interface SelectedTextListener {
        void onStyleSelected(int style);

        void onStyleCleared();
    }

    /**
     * The reading screen that shows the pages (BookFragment).
     */
    public interface PageHost {
        /**
         * Called from openSelectionMenu with whether the selected verse already has a bookmark, so
         * the bar can show the bookmark's state.
         */
        boolean showTextSelectBar(Bible bible, boolean bookmarked);

        /**
         * Called by endSelection, and by onPageChanged when this page has no selection.
         */
        void hideSelectionBars();

        /**
         * Receives this page's pane number when a verse is tapped, before the selection is marked.
         */
        void setCurrentPane(int pane);
    }

    /**
     * Background of the selected verse; its Mark carries the SELECTION tag.
     */
    private static final int SELECTION_COLOR = 0x5533B5E5;
    /**
     * Background of a search match; its Marks carry the FOUND tag.
     */
    private static final int FOUND_COLOR = 0x66FFC107;
    /**
     * Fallback background when a highlight's style colour or the played phrase's colour cannot be
     * parsed.
     */
    private static final int HIGHLIGHT_COLOR = 0xFFFFF176;
    // The colour of the selection bar's bookmark icon when set
    private static final int BOOKMARK_COLOR = 0xFFB20000;
    /**
     * Tags kept on Mark spans, so removeMarks lifts one kind of mark without touching the others.
     */
    private static final String SELECTION = "selection";
    private static final String FOUND = "found";
    private static final String PLAYING = "playing";
    // A verse or a phrase of it: "4", "4-6", "4a" or "4=a"
    private static final Pattern VERSE_PHRASE = Pattern.compile("(\\d+(?:-\\d+)?)=?([a-z]*)");

    /**
     * The app's library, taken from the application in onCreate; settings, bibles and the current
     * book and chapter come from it.
     */
    private AppContext session;
    private Bible bible;
    private Book2 book;
    /**
     * The shown page, or null when the bible, book or chapter number does not resolve; render then
     * shows empty text and annotations are not loaded.
     */
    private Annotation chapter;
    private int pane;
    private PageView pageView = null;
    private AppTextView textView = null;
    /**
     * The tapped verse's key as its KeySpan holds it, such as "4" or "4-6"; a non-null value is
     * what hasSelection tests.
     */
    private String selectedVerse = null;
    /**
     * The search match being shown, kept so render can mark it again after rebuilding the text.
     */
    private TextLocation foundLocation = null;
    /**
     * The played phrase's id, colour and phrase mode, kept so render and needsScroll can find its
     * mark again.
     */
    private String playedPhrase = null;
    private int playedColor;
    private boolean playedByPhrase;
    /**
     * True between onPlaybackStarted and onPlaybackStopped; refreshPlaybackPosition scrolls only
     * while it is set.
     */
    private boolean following = false;
    private boolean pagingLocked = false;

    /**
     * The page of a chapter (its number; 0 is the introduction, -1 none) of a book, in a pane of the screen.
     */
    public static BookPageFragment newInstance(String bibleId, String bookId, int chapter, int pane) {
        // The argument keys must match those read back in onCreate and resolveChapter.
        BookPageFragment fragment = new BookPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bible-id", bibleId);
        bundle.putString("book-id", bookId);
        bundle.putInt("chapter", chapter);
        bundle.putInt("pane", pane);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must be set before resolveChapter, which looks the bible up in it.
        session = ((ScriptureApp) requireContext().getApplicationContext()).getLibrary();
        pane = requireArguments().getInt("pane");
        resolveChapter();
        // Annotations are read once here, before the view exists, so the first render, reached
        // through applyColors in onCreateView, already shows them.
        loadAnnotations();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        pageView = new PageView(context);
        textView = new AppTextView(context);
        int padding = GraphicsUtils.dpToPx(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        // Without LinkMovementMethod, taps never reach KeySpan.onClick, and verses could not be
        // selected.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the pressed colour of clickable spans; the selection is shown by a Mark instead.
        textView.setHighlightColor(Color.TRANSPARENT);
        // With an unknown bible id the text keeps the view's default typeface and direction.
        if (bible != null) {
            textView.setTypeface(TextFormatter.INSTANCE.getTypeface(context, session, bible.getDefaultOptions().getFontFamily()));
            textView.setTextDirection(bible.isRightToLeft() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
        pageView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // applyColors comes last because it calls render, which fills the text into the view
        // created just above.
        setTextSize((int) session.getSettings().getFontSize());
        applyColors();
        return pageView;
    }

    @Override
    public void onDestroyView() {
        // The views are dropped, but the selection, search and playback fields stay, so the marks
        // come back when a new view is rendered; host calls made meanwhile find null views and
        // skip drawing.
        super.onDestroyView();
        pageView = null;
        textView = null;
    }

    /**
     * Each lookup depends on the one before: a missing bible gives a null book, and a missing book
     * or a chapter number below 0 gives a null chapter.
     */
    private void resolveChapter() {
        Bundle args = requireArguments();
        bible = session.findBible(args.getString("bible-id"));
        book = bible != null ? bible.findBook(args.getString("book-id")) : null;
        int number = args.getInt("chapter", -1);
        chapter = book != null && number >= 0 ? book.findPage(number) : null;
    }

    // Builds the page's text from the chapter's elements, with its annotations and marks
    private void render() {
        // Calls made before onCreateView or after onDestroyView do nothing.
        if (textView == null) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (chapter != null) {
            AppSettings settings = session.getSettings();
            UsfmMarkerMap markers = settings.getMarkerMap();
            TextRenderer renderer = new TextRenderer();
            boolean numbers = settings.getFeatures().getBoolean("show-verse-numbers");
            // The verse in force for each element, so paragraph elements after a verse number
            // still count as that verse; a heading resets it.
            String verse = null;
            // Counts the page's headings: each key is the marker passed through
            // PathUtils.stripDigits followed by the running count (1 for the first heading), so
            // two headings with the same marker still get different keys.
            int headings = 0;
            for (Element element : chapter.getElements()) {
                EnumSet<MarkerType> types = markers.getTags(element.getMarker());
                // Elements without text contribute an empty string, which the branches below skip
                // or append as nothing.
                String content = element.isText() ? renderer.formatText(element.getText()).trim() : "";
                if (types.contains(MarkerType.VERSE_NUMBER)) {
                    verse = element.getNumber();
                    // The number is shown when the feature is on or when the verse is bookmarked,
                    // so the bookmark colour stays visible; with the feature off and no bookmark,
                    // verse "5" gets an empty number and a KeySpan whose textStart is 0.
                    appendVerse(text, verse, numbers || isBookmarked(verse) ? verse + " " : "", content);
                } else if (types.contains(MarkerType.SECTION_HEADING) || types.contains(MarkerType.MAJOR_TITLE)) {
                    verse = null;
                    startParagraph(text);
                    int start = text.length();
                    text.append(content);
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), 0);
                    // A textStart of -1 marks a heading: findText skips it for verse keys, and
                    // KeySpan.onClick ignores taps on it.
                    text.setSpan(new KeySpan(PathUtils.stripDigits(element.getMarker()) + ++headings, -1), start, text.length(), 0);
                    text.append('\n');
                } else {
                    // Any other element starts a new line; text continuing a verse gets a further
                    // KeySpan under the same key with no number, so a verse split over paragraphs
                    // has several places in findText.
                    startParagraph(text);
                    if (verse != null && !content.isEmpty()) {
                        appendVerse(text, verse, "", content);
                    } else if (!content.isEmpty()) {
                        text.append(content).append(' ');
                    }
                }
            }
        }
        // The SPANNABLE buffer type lets markText and removeMarks cast getText() to Spannable and
        // change its spans in place.
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // setText replaced every span, so the selection, search and playback marks are laid again
        // from the saved fields.
        if (selectedVerse != null) {
            markText(SELECTION, findText(selectedVerse, false), SELECTION_COLOR);
        }
        if (foundLocation != null) {
            markFound();
        }
        if (playedPhrase != null) {
            markText(PLAYING, findText(playedPhrase, playedByPhrase), playedColor);
        }
    }

    /**
     * Adds a line break only when the text does not already end with one, so the page gets neither
     * a leading blank line nor doubled breaks.
     */
    private void startParagraph(SpannableStringBuilder text) {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }

    // A verse's number (superscript, red when bookmarked) and text, coloured when highlighted, underlined with a note
    private void appendVerse(SpannableStringBuilder text, String verse, String number, String content) {
        // Example: number "12 " appended at offset 40 gives textStart 43; the KeySpan covers 40 to
        // the end with a number length of 3, the size span covers 40–43, and highlight and
        // underline start at 43.
        int start = text.length();
        int textStart = start + number.length();
        text.append(number).append(content);
        text.setSpan(new KeySpan(verse, number.length()), start, text.length(), 0);
        if (!number.isEmpty()) {
            text.setSpan(new RelativeSizeSpan(0.7f), start, textStart, 0);
            if (isBookmarked(verse)) {
                text.setSpan(new ForegroundColorSpan(BOOKMARK_COLOR), start, textStart, 0);
            }
        }
        // The highlight's colour value picks a "div.hlp" style whose background colour is read for
        // the current theme.
        AnnotationItem highlight = findItem(AnnotationType.HIGHLIGHT, verse);
        if (highlight != null) {
            String color = session.getSettings().getStyleProperty("div.hlp" + highlight.getColor(), "background-color",
                    session.getSettings().getCurrentTheme());
            text.setSpan(new BackgroundColorSpan(GraphicsUtils.parseColorOr(color, HIGHLIGHT_COLOR)), textStart, text.length(), 0);
        }
        if (findItem(AnnotationType.NOTE, verse) != null) {
            text.setSpan(new UnderlineSpan(), textStart, text.length(), 0);
        }
        // The trailing space separates verses; findPhrase relies on a space after a phrase-ending
        // character.
        text.append(' ');
    }

    // The places in the text of a verse, of a phrase of a verse ("4b", when by phrase) or of a heading ("s1")
    private List<int[]> findText(String key, boolean byPhrase) {
        // Example: "4b" matches VERSE_PHRASE with group 1 "4" and group 2 "b", so it is looked up
        // as a verse; "s1" starts with a letter, fails the match, and is compared with span keys
        // exactly.
        List<int[]> places = new ArrayList<>();
        Spanned text = (Spanned) textView.getText();
        Matcher matcher = VERSE_PHRASE.matcher(key);
        boolean isVerse = matcher.matches();
        for (KeySpan span : text.getSpans(0, text.length(), KeySpan.class)) {
            // For a verse, VerseKey decides whether the span's key matches the number or range,
            // and headings (textStart -1) are left out; each place starts after the verse number,
            // so marks cover only the text.
            if (isVerse ? span.textStart >= 0 && new VerseKey(span.key).matches(matcher.group(1)) : key.equals(span.key)) {
                places.add(new int[]{text.getSpanStart(span) + Math.max(0, span.textStart), text.getSpanEnd(span)});
            }
        }
        // Narrowing to a phrase happens only when asked for and when the key has letters; if that
        // phrase is not found, the whole verse is returned instead.
        if (isVerse && byPhrase && !matcher.group(2).isEmpty()) {
            List<int[]> phrase = findPhrase(text, places, getPhraseIndex(matcher.group(2)));
            if (!phrase.isEmpty()) {
                return phrase;
            }
        }
        return places;
    }

    // The part of a verse's text between the phrase ends ("audio-phrase-end-chars") with this index
    private List<int[]> findPhrase(Spanned text, List<int[]> verse, int index) {
        String ends = session.getSettings().getFeatures().getString("audio-phrase-end-chars");
        // Spaces in the setting are removed, so a space never counts as a phrase end.
        ends = ends != null ? ends.replace(" ", "") : "";
        List<int[]> places = new ArrayList<>();
        int phrase = 0;
        for (int[] place : verse) {
            int start = place[0];
            for (int i = place[0]; i < place[1]; i++) {
                // An end character counts only at the end of a place or before a space, so one
                // inside a word does not split a phrase.
                if (ends.indexOf(text.charAt(i)) >= 0 && (i + 1 == place[1] || text.charAt(i + 1) == ' ')) {
                    // The counter runs on across all places of the verse, so phrase numbers
                    // continue from one paragraph to the next.
                    if (phrase++ == index) {
                        places.add(new int[]{start, i + 1});
                    }
                    // The next phrase begins after the end character and its following space,
                    // clamped to the end of the place.
                    start = Math.min(i + 2, place[1]);
                }
            }
            // Example with end characters ",." and index 1: in "In the beginning, God created."
            // the comma ends phrase 0, and the final full stop ends phrase 1, which is added; a
            // tail with no end character does not advance the counter, so a phrase running into
            // the verse's next paragraph is marked in both.
            if (phrase == index && start < place[1]) {
                places.add(new int[]{start, place[1]});
            }
        }
        return places;
    }

    // "a" gives 0, "b" 1 and "aa" 26, as VerseKeyList.getLabel names the phrases of a verse
    private static int getPhraseIndex(String label) {
        // Letters are read as a base-26 number with digits 1 to 26: "ab" gives 0*26+1 = 1, then
        // 1*26+2 = 28, and minus 1 gives index 27.
        int index = 0;
        for (char c : label.toCharArray()) {
            index = index * 26 + c - 'a' + 1;
        }
        return index - 1;
    }

    // Marks the places with a background colour, under a tag that removes them again
    private void markText(String tag, List<int[]> places, int color) {
        // The cast holds because render sets the text as SPANNABLE; each place gets its own Mark,
        // since one span object can be attached at only one range.
        Spannable text = (Spannable) textView.getText();
        for (int[] place : places) {
            text.setSpan(new Mark(tag, color), place[0], place[1], 0);
        }
    }

    /**
     * Only Mark spans with this tag are removed; KeySpans and the highlight, bookmark and note
     * styling stay.
     */
    private void removeMarks(String tag) {
        if (textView != null) {
            Spannable text = (Spannable) textView.getText();
            for (Mark mark : text.getSpans(0, text.length(), Mark.class)) {
                if (mark.tag.equals(tag)) {
                    text.removeSpan(mark);
                }
            }
        }
    }

    // The found text in the verse of the search match, else the whole verse
    private void markFound() {
        // Earlier match marks are removed first, so only one search result is marked at a time.
        removeMarks(FOUND);
        List<int[]> places = findText(Integer.toString(foundLocation.getReference().getVerse()), false);
        if (foundLocation.getReference().getVerse() == 0) {
            // A match outside any verse (verse 0, as in a glossary) is looked for in the whole page
            places.add(new int[]{0, textView.length()});
        }
        List<int[]> found = new ArrayList<>();
        // Both the word and the page text are lowercased with Locale.ROOT, so the search ignores
        // case.
        String word = foundLocation.getText().toLowerCase(Locale.ROOT);
        String text = textView.getText().toString().toLowerCase(Locale.ROOT);
        for (int[] place : places) {
            // Each occurrence that starts at or after the place's start and ends within it is
            // collected; an empty word collects none, so the whole verse gets the mark, as
            // scrollToVerse relies on.
            for (int i = text.indexOf(word, place[0]); !word.isEmpty() && i >= 0 && i + word.length() <= place[1];
                    i = text.indexOf(word, i + 1)) {
                found.add(new int[]{i, i + word.length()});
            }
        }
        markText(FOUND, found.isEmpty() ? places : found, FOUND_COLOR);
    }

    // The height in the page of the first line of a verse, phrase or heading, or -1 before the text is laid out
    private int findY(String key, boolean byPhrase) {
        // A null layout means the text is not laid out yet; the result is then -1, the same as
        // when nothing is found.
        Layout layout = textView != null ? textView.getLayout() : null;
        List<int[]> places = layout != null ? findText(key, byPhrase) : new ArrayList<>();
        return places.isEmpty() ? -1
                : textView.getTop() + textView.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(places.get(0)[0]));
    }

    // Scrolls the verse, phrase or heading to the top of the page once the page is laid out
    private void scrollToText(String key, boolean byPhrase) {
        if (pageView != null) {
            // post runs the lookup after pending layout, so a page just rendered has its layout;
            // pageView is checked again because the view may be destroyed by then.
            pageView.post(() -> {
                int y = findY(key, byPhrase);
                if (y >= 0 && pageView != null) {
                    pageView.smoothScrollTo(0, y);
                }
            });
        }
    }

    private void onVerseTapped(String verse) {
        // While paging is locked, taps are ignored entirely, so neither selecting nor clearing
        // happens.
        if (pagingLocked) {
            return;
        }
        // Tapping the selected verse again clears the selection and hides the bars.
        if (verse.equals(selectedVerse)) {
            endSelection();
        } else {
            PageHost host = getPageHost();
            if (host != null) {
                // The host learns which pane is active before the selection bar is shown for it.
                host.setCurrentPane(pane);
            }
            removeMarks(SELECTION);
            selectedVerse = verse;
            markText(SELECTION, findText(verse, false), SELECTION_COLOR);
            openSelectionMenu();
        }
    }

    // Clears the selection and hides the reading screen's selection bars
    private void endSelection() {
        clearSelection();
        PageHost host = getPageHost();
        if (host != null) {
            host.hideSelectionBars();
        }
    }

    /**
     * Null when this page is not nested in a fragment that implements PageHost; callers then skip
     * the host step.
     */
    private PageHost getPageHost() {
        Fragment parent = getParentFragment();
        return parent instanceof PageHost ? (PageHost) parent : null;
    }

    private ScriptureAudioFragment getScreen() {
        Fragment parent = getParentFragment();
        return parent instanceof ScriptureAudioFragment ? (ScriptureAudioFragment) parent : null;
    }

    /**
     * Needs a resolved bible, book and chapter; the key is reduced by PathUtils.getNumericVerse
     * before being joined into the dotted reference.
     */
    private BookRef getVerseRef(String verse) {
        return new BookRef(bible.getName() + "." + book.getShortTitle() + "." + chapter.getPageNumber() + "."
                + PathUtils.getNumericVerse(verse));
    }

    /**
     * Joins the verse's places, without the number, with spaces, so a verse spread over paragraphs
     * comes out on one line.
     */
    private String getVerseText(String verse) {
        List<String> parts = new ArrayList<>();
        CharSequence text = textView.getText();
        for (int[] place : findText(verse, false)) {
            parts.add(text.subSequence(place[0], place[1]).toString());
        }
        return PathUtils.join(parts, " ");
    }

    // The selected verse's reference and text
    private String getSelectedText() {
        return session.getReferenceText(bible, getSelectedVerse()) + "\n" + getVerseText(selectedVerse);
    }

    /**
     * Returns the first item of the type whose section equals the verse key, which is how addItem
     * stores it; needs a non-null chapter.
     */
    private AnnotationItem findItem(AnnotationType type, String verse) {
        for (AnnotationItem item : chapter.getAnnotationItems()) {
            if (item.getType() == type && verse.equals(item.getSection())) {
                return item;
            }
        }
        return null;
    }

    private boolean isBookmarked(String verse) {
        return findItem(AnnotationType.BOOKMARK, verse) != null;
    }

    /**
     * Removes only the first matching item.
     */
    private void removeItem(AnnotationType type, String verse) {
        AnnotationItem item = findItem(type, verse);
        if (item != null) {
            chapter.getAnnotationItems().remove(item);
        }
    }

    // A bookmark, highlight or note of a verse: the chapter is its reference, the verse its section
    private AnnotationItem addItem(AnnotationType type, String verse, String text) {
        // The item is only added to the chapter's list here; callers save the file and render
        // again themselves.
        AnnotationItem item = new AnnotationItem(type);
        BookRef ref = new BookRef(bible.getName(), book.getShortTitle(), chapter.getPageNumber());
        ref.setSection(verse);
        item.setReference(ref);
        item.setSection(verse);
        item.setText(text);
        item.setDate(new Date());
        chapter.getAnnotationItems().add(item);
        return item;
    }

    // The chapter's annotation file in the app's data folder
    static File getAnnotationFile(Context context, Bible bible, Book2 book, Annotation chapter) {
        ScriptureApp app = (ScriptureApp) context.getApplicationContext();
        return new File(app.getAppLibrary().resolveDir(app.getLibrary().getDataDir()), AnnotationXmlExporter.buildFileName(bible, book, chapter));
    }

    private void loadAnnotations() {
        if (chapter != null) {
            loadAnnotations(requireContext(), bible, book, chapter);
        }
    }

    // Reads the chapter's bookmarks, highlights and notes from its file, when it has one
    static void loadAnnotations(Context context, Bible bible, Book2 book, Annotation chapter) {
        // A missing file leaves the chapter's items as they are.
        File file = getAnnotationFile(context, bible, book, chapter);
        if (file.exists()) {
            AnnotationList items = new AnnotationList();
            AnnotationParserFactory parser = new AnnotationParserFactory();
            parser.setAnnotations(items);
            try (InputStream in = new FileInputStream(file)) {
                parser.parse(in);
                // Items are parsed into a fresh list and replace the chapter's items only after
                // parsing succeeds, so a failed read keeps the current items and is only logged.
                chapter.getAnnotationItems().clear();
                chapter.getAnnotationItems().addAll(items);
            } catch (Exception e) {
                Log.e("BookPage", "Cannot read " + file, e);
            }
        }
    }

    private void saveAnnotations() {
        // requireContext throws when the fragment is not attached, so this is reached only from
        // user actions on an attached page.
        saveAnnotations(requireContext(), bible, book, chapter);
    }

    // Writes the chapter's bookmarks, highlights and notes to its file
    static void saveAnnotations(Context context, Bible bible, Book2 book, Annotation chapter) {
        File file = getAnnotationFile(context, bible, book, chapter);
        // The folder is created first; the whole file is then rewritten with every item of the
        // chapter, and a write failure is only logged.
        FileBase.makeDirs(file.getParent());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(new AnnotationXmlExporter().toXml(bible, book, chapter));
        } catch (IOException e) {
            Log.e("BookPage", "Cannot write " + file, e);
        }
    }

    private void saveNote(String verse, String text) {
        // The old note is always removed; a new one is added only when PathUtils.hasText accepts
        // the text, so a blank entry deletes the note.
        removeItem(AnnotationType.NOTE, verse);
        if (PathUtils.hasText(text)) {
            addItem(AnnotationType.NOTE, verse, text);
        }
        saveAnnotations();
        render();
    }

    public void copyText() {
        ScriptureAudioFragment screen = getScreen();
        if (hasSelection() && screen != null) {
            screen.copyToClipboard(requireContext(), getSelectedText());
        }
        // The selection ends even when nothing was copied.
        endSelection();
    }

    public void toggleBookmark() {
        if (hasSelection()) {
            // After the change, render lays the selection mark again, because selectedVerse is
            // kept, and the bar is reopened so its bookmark icon follows.
            if (isBookmarked(selectedVerse)) {
                removeItem(AnnotationType.BOOKMARK, selectedVerse);
            } else {
                addItem(AnnotationType.BOOKMARK, selectedVerse, getVerseText(selectedVerse));
            }
            saveAnnotations();
            render();
            openSelectionMenu();
        }
    }

    // Asks for the text of the selected verse's note; an empty text removes it
    public void addNote() {
        if (hasSelection()) {
            // The verse is held in a local because endSelection below clears selectedVerse before
            // the dialog's OK button can run.
            String verse = selectedVerse;
            AnnotationItem note = findItem(AnnotationType.NOTE, verse);
            EditText entry = new AppCompatEditText(requireContext());
            entry.setText(note != null ? note.getText() : "");
            new AlertDialog.Builder(requireContext())
                    .setTitle(session.getReferenceText(bible, getVerseRef(verse)))
                    .setView(entry)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> saveNote(verse, entry.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        endSelection();
    }

    // Shares the selected verse drawn on a picture
    public void showTextOnImage() {
        String path = hasSelection() ? drawTextOnImage(selectedVerse) : null;
        if (path != null) {
            Context context = requireContext();
            Uri uri = FileUtils.getProviderUri(context, new File(path));
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The read permission lets the chosen app open the cached picture through the provider
            // URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, null));
        }
        endSelection();
    }

    // The verse's text and reference drawn on a picture of even size (as video takes it), saved in the cache; null when not saved
    public String drawTextOnImage(String verse) {
        Context context = requireContext();
        String text = getVerseText(verse);
        String reference = session.getReferenceText(bible, getVerseRef(verse));
        app.core.TextRenderer renderer = ((BaseApplication) context.getApplicationContext()).getTextRenderer();
        ShadowSettings settings = new ShadowSettings();
        int width = GraphicsUtils.dpToPx(context, 360);
        settings.setWidth(width);
        settings.setThickness(SizeUnit.PIXELS, GraphicsUtils.dpToPx(context, 24));
        settings.setSpread(SizeUnit.PIXELS, GraphicsUtils.dpToPx(context, 24));
        FontSpec font = TextFormatter.INSTANCE.createFontSpec(context, session, session.getSettings().getDefaultFontName());
        // The first call, without a canvas, gives the height the bitmap is sized by; the second
        // call draws onto it.
        int height = renderer.drawText(null, settings, font, text, reference);
        // Odd sizes are rounded up by one pixel, so a width of 945 becomes 946 and an even one
        // stays as it is.
        Bitmap image = Bitmap.createBitmap(width + width % 2, height + height % 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.DKGRAY);
        renderer.drawText(canvas, settings, font, text, reference);
        File file = new File(context.getCacheDir(), "text-on-image.jpg");
        // Each call overwrites the same cache file, saved at JPEG quality 95.
        return GraphicsUtils.saveBitmap(image, file.getPath(), 95) ? file.getPath() : null;
    }

    // Sends the selected verse's reference and text to an app the user chooses
    public void shareText() {
        if (hasSelection()) {
            sendText(this, getSelectedText());
            ScriptureAudioFragment screen = getScreen();
            if (screen != null) {
                // The share is reported with the verse reference once the text has been sent.
                screen.trackShareContent("text", getSelectedVerse());
            }
        }
        endSelection();
    }

    // Sends the text to an app the user chooses
    static void sendText(Fragment fragment, String text) {
        // Intent.createChooser with a null title shows the system chooser with its default title.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        fragment.startActivity(Intent.createChooser(send, null));
    }

    public void shareSelection() {
        shareText();
    }

    // The selected verse, or null
    public BookRef getSelectedVerse() {
        // Null without a selection; otherwise this needs a resolved bible, book and chapter.
        return selectedVerse != null ? getVerseRef(selectedVerse) : null;
    }

    /**
     * Unlike endSelection, this leaves the host's selection bars as they are.
     */
    public void clearSelection() {
        selectedVerse = null;
        removeMarks(SELECTION);
    }

    public void clearAllSelections() {
        clearSelection();
        clearSearchResult();
    }

    public boolean hasSelection() {
        return selectedVerse != null;
    }

    // The reading screen's selection bar for the selected verse
    public void openSelectionMenu() {
        PageHost host = getPageHost();
        if (hasSelection() && host != null) {
            // Nothing is shown without a selection or without a host.
            host.showTextSelectBar(bible, isBookmarked(selectedVerse));
        }
    }

    public void onSelectionAction() {
        openSelectionMenu();
    }

    // The host activity's SelectedTextListener passes the chosen colour on to the page
    public void onStyleSelected(int style) {
        if (hasSelection()) {
            // Any previous highlight of the verse is replaced; the style number is stored as the
            // item's colour and read back by appendVerse as a "div.hlp" style.
            removeItem(AnnotationType.HIGHLIGHT, selectedVerse);
            addItem(AnnotationType.HIGHLIGHT, selectedVerse, getVerseText(selectedVerse)).setColor(Integer.toString(style));
            saveAnnotations();
            // The selection is cleared before render, so the new highlight is not covered by the
            // selection mark.
            clearSelection();
            render();
        }
    }

    public void onStyleCleared() {
        if (hasSelection()) {
            // Clearing saves the file even when the verse had no highlight.
            removeItem(AnnotationType.HIGHLIGHT, selectedVerse);
            saveAnnotations();
            clearSelection();
            render();
        }
    }

    // While the audio plays the page keeps its current phrase on the screen
    public void onPlaybackStarted() {
        following = true;
        // Scrolls right away when the current phrase is off the screen.
        refreshPlaybackPosition();
    }

    public void onPlaybackResumed() {
        onPlaybackStarted();
    }

    public void onPlaybackStopped() {
        // Leaves the playback mark in place and only stops the page from following it.
        following = false;
    }

    public void refreshPlaybackPosition() {
        // Scrolls only while playback is followed and the phrase is laid out but off the screen.
        if (following && needsScroll()) {
            scrollToCurrent();
        }
    }

    // The page shown after a swipe: the first pane's chapter becomes the current one
    public void onPageChanged() {
        updateChapter();
        PageHost host = getPageHost();
        if (!hasSelection() && host != null) {
            // A page arriving with a selection keeps its bars.
            host.hideSelectionBars();
        }
    }

    public void updateChapter() {
        // Only the first pane sets the session's current book and chapter; pages in other panes
        // never change them.
        if (pane == 0 && chapter != null) {
            session.setCurrentBook(book);
            session.setCurrentChapter(chapter);
        }
    }

    // While paging is locked a tap selects no verse
    public void onPagingLocked() {
        pagingLocked = true;
    }

    public void onPagingUnlocked() {
        pagingLocked = false;
    }

    public void applyColors() {
        if (textView != null) {
            // An unparseable text colour falls back to black, and render rebuilds the text so the
            // new settings take effect.
            textView.setTextColor(GraphicsUtils.parseColorOr(session.getSettings().getTextColor(), Color.BLACK));
            render();
        }
    }

    public void refreshLayout() {
        render();
    }

    // The chapter's text, read again from its book
    public void refreshContent() {
        // The chapter object is looked up again, but its annotations are not reloaded here; reload
        // does both.
        resolveChapter();
        render();
    }

    public void refreshAnnotations() {
        loadAnnotations();
        render();
    }

    public void reload() {
        resolveChapter();
        // refreshAnnotations loads the file into the newly resolved chapter and then renders.
        refreshAnnotations();
    }

    // Whether the audio's current phrase is off the screen
    public boolean needsScroll() {
        // The result is -1, so no scroll is needed, when there is no played phrase, no view or no
        // layout yet.
        int y = playedPhrase != null && pageView != null ? findY(playedPhrase, playedByPhrase) : -1;
        return y >= 0 && !pageView.isOnScreen(y);
    }

    public void scrollToCurrent() {
        if (playedPhrase != null) {
            scrollToText(playedPhrase, playedByPhrase);
        }
    }

    public void scrollToVerse(String verse, boolean highlight) {
        // With highlight set, the verse is shown as a search result with empty text, so markFound
        // marks the whole verse and showSearchResult scrolls to it.
        if (highlight && chapter != null) {
            showSearchResult(new TextLocation(getVerseRef(verse), ""));
        } else {
            scrollToText(verse, false);
        }
    }

    public void scrollTo(int position) {
        if (pageView != null) {
            // smoothScrollTo animates; jumpTo below moves at once.
            pageView.smoothScrollTo(0, position);
        }
    }

    public void jumpTo(int position) {
        if (pageView != null) {
            pageView.scrollTo(0, position);
        }
    }

    public void setTextSize(int textSize) {
        if (textView != null) {
            // Sized in dp, not sp, so the system font scale does not apply.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    // Keeps the end of the text clear of the bars shown over the page
    public void setBottomPadding(int padding) {
        if (pageView != null) {
            // Only the bottom is padded; any other padding of the page view is set to 0.
            pageView.setPadding(0, 0, 0, padding);
        }
    }

    /**
     * Marks the audio's current phrase (a verse, a phrase of a verse, a heading or a clip id) in the colour,
     * only the phrase's part of its verse when by phrase; an empty colour clears it. A mode above 0 keeps
     * the phrase on the screen.
     */
    public void highlightPhrase(String phraseId, String color, int mode, boolean byPhrase) {
        // Only an empty colour clears; a null colour goes on to parseColorOr and yields its
        // fallback colour.
        if (color != null && color.isEmpty()) {
            // The clear applies only to the phrase currently marked, so a late clear for an
            // earlier phrase does not remove a newer mark.
            if (phraseId.equals(playedPhrase)) {
                removeMarks(PLAYING);
                playedPhrase = null;
            }
            return;
        }
        removeMarks(PLAYING);
        // The state is saved even when the view is gone, so the next render marks the phrase
        // again.
        playedPhrase = phraseId;
        playedColor = GraphicsUtils.parseColorOr(color, HIGHLIGHT_COLOR);
        playedByPhrase = byPhrase;
        if (textView != null) {
            markText(PLAYING, findText(phraseId, byPhrase), playedColor);
        }
        if (mode > 0 && needsScroll()) {
            scrollToCurrent();
        }
    }

    public void clearSearchResult() {
        foundLocation = null;
        removeMarks(FOUND);
    }

    public void showSearchResult(TextLocation location) {
        // With no view, only the location is kept; render marks it later. The scroll is posted and
        // skipped when there is no page view.
        foundLocation = location;
        if (textView != null) {
            markFound();
        }
        scrollToText(Integer.toString(location.getReference().getVerse()), false);
    }

    public PageView getPageView() {
        return pageView;
    }

    // The place of a verse (its number and text) or a heading in the page; a tap on a verse selects it
    private class KeySpan extends ClickableSpan {
        private final String key;
        // The length of the verse number before the text; -1 for a heading
        private final int textStart;

        KeySpan(String key, int textStart) {
            this.key = key;
            this.textStart = textStart;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Taps on headings, whose textStart is -1, do nothing.
            if (textStart >= 0) {
                onVerseTapped(key);
            }
        }

        /**
         * Left empty so the clickable text keeps its own colour and gets no link underline.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
        }
    }

    /**
     * A subclass of its own lets removeMarks tell these marks, by type and tag, apart from the
     * highlight backgrounds set in appendVerse.
     */
    private static class Mark extends BackgroundColorSpan {
        private final String tag;

        Mark(String tag, int color) {
            super(color);
            this.tag = tag;
        }
    }
}
