/*
 * Tests annotations against the shipped app definition: saving a chapter's annotations to XML and
 * parsing them back, rendering them as HTML and plain text, and filtering and sorting them. The
 * helper item builds fixtures. describe compares items field by field, and labels checks which
 * items a list holds and in what order, by their texts.
 */
package app.annotation.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.AppDefinitions;
import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class AnnotationIoTest {

    private final AppContext app = AppDefinitions.load();

    private static AnnotationItem item(AnnotationType type, String ref, String section, String text, long time) {
        AnnotationItem item = new AnnotationItem(type);
        // The verse is the reference's section, as the reading screen gives it
        item.setReference(new BookRef(ref));
        item.getReference().setSection(section);
        item.setSection(section);
        item.setText(text);
        // A time of zero or less leaves the date null, as for the note in the round-trip test.
        item.setDate(time > 0 ? new Date(time) : null);
        return item;
    }

    /**
     * Joins every field the export carries, so one equality compares type, reference, verse,
     * colour, title, text and date together.
     */
    private static String describe(AnnotationItem item) {
        return item.getType() + "|" + item.getReference().toRefString() + "|" + item.getSection() + "|" + item.getColor()
                + "|" + item.getTitle() + "|" + item.getText() + "|" + item.getDate();
    }

    /**
     * Texts in list order, separated by spaces, so one assertion checks both the filtering and the
     * ordering.
     */
    private static String labels(List<AnnotationItem> items) {
        StringBuilder sb = new StringBuilder();
        for (AnnotationItem item : items) {
            sb.append(item.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void savedAnnotationsLoadBackEqual() throws Exception {
        Bible bible = app.getBibles().get(0);
        Book2 john = bible.findBook("JHN");
        Annotation chapter = john.findPage(3);
        // Angle brackets, an ampersand and a newline in the text, and quotes in the title, check
        // that the export escapes what the parser restores.
        AnnotationItem bookmark = item(AnnotationType.BOOKMARK, "C01.JHN.3", "16", "For God <so> loved\nthe world & all", 1700000000000L);
        bookmark.setTitle("Love \"first\"");
        AnnotationItem highlight = item(AnnotationType.HIGHLIGHT, "C01.JHN.3", "5", "water", 1700000005000L);
        highlight.setColor("3");
        // A blank verse and no date check that empty fields survive. The CRLF line break comes
        // back as a bare newline.
        AnnotationItem note = item(AnnotationType.NOTE, "C01.JHN.3", "", "line 1\r\nline 2", 0);
        chapter.getAnnotationItems().addAll(Arrays.asList(bookmark, highlight, note));

        // The chapter is padded to three digits: chapter 3 of JHN in C01 gives a-C01-JHN-003.xml.
        assertEquals("a-C01-JHN-003.xml", AnnotationXmlExporter.buildFileName(bible, john, chapter));
        String xml = new AnnotationXmlExporter().toXml(bible, john, chapter);

        AnnotationList loaded = new AnnotationList();
        AnnotationParserFactory parser = new AnnotationParserFactory();
        parser.setAnnotations(loaded);
        parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // Items load back in the order they were added to the chapter.
        assertEquals(3, loaded.size());
        assertEquals(describe(bookmark), describe(loaded.get(0)));
        assertEquals(describe(highlight), describe(loaded.get(1)));
        // The parsed note has LF line endings, so the expected text is changed to match before
        // comparing.
        note.setText("line 1\nline 2");
        assertEquals(describe(note), describe(loaded.get(2)));
    }

    @Test
    public void rendersTheListPageTheNotePageAndPlainText() {
        AnnotationItem bookmark = item(AnnotationType.BOOKMARK, "C01.JHN.3", "16", "For God", 0);
        bookmark.setTitle("Love");
        AnnotationItem note = item(AnnotationType.NOTE, "C01.JHN.1", "1", "a~b <i>\nc", 0);
        AnnotationList list = new AnnotationList();
        list.addAll(Arrays.asList(bookmark, note));
        AnnotationHtmlRenderer renderer = new AnnotationHtmlRenderer(app);

        String html = renderer.renderAnnotations(list);
        // Only the note gets an edit link, named by its list index 1. The bookmark at index 0 gets
        // none.
        assertTrue(html.contains("<a href=\"E-1\">Annotation_Menu_Edit</a>"));
        assertFalse(html.contains("E-0"));
        assertTrue(html.contains("<div class=\"annotation-item-reference annotation-item-reference-C01 annotation-item-reference-C01-JHN\">\nJohn 3:16\n"));
        // In note text a tilde becomes a non-breaking space, markup is escaped and a newline
        // becomes a line break.
        assertTrue(html.contains("a&nbsp;b &lt;i&gt;<br/>c"));
        assertTrue(html.contains("span.hl { color: #C00000; }"));
        // The collection's font reaches the text style of its items, while the interface rule
        // ui.song.title is not copied into the page.
        assertTrue(html.contains("div.annotation-item-text-C01 { font-family: 'Gentium Plus'; direction: ltr; }"));
        assertFalse(html.contains("ui.song.title"));
        // Equal counts of opening and closing div tags show that the markup is balanced.
        assertEquals(html.split("<div").length, html.split("</div>").length);

        String page = renderer.renderNoteEditor(note);
        assertTrue(page.contains("<a href=\"A-0\">") && page.contains("John 1:1") && page.contains("a&nbsp;b"));

        // Plain text puts the reference, the title and the text on separate lines. With the flag
        // false there is no blank line in front.
        assertEquals("John 3:16\nLove\nFor God", renderer.getPlainText(bookmark, false));
        // With the flag true each item starts with an empty line. The note has no title line, and
        // its text stays raw, without HTML escaping.
        assertEquals(Arrays.asList("", "John 3:16", "Love", "For God", "", "John 1:1", "a~b <i>\nc"), renderer.getPlainTexts(list, true));
    }

    @Test
    public void filtersByTypeAndSortsByReferenceOrNewestFirst() {
        AnnotationList list = new AnnotationList();
        list.add(item(AnnotationType.NOTE, "C01.A01.1", "2", "story", 1706745600000L));
        list.add(item(AnnotationType.NOTE, "C01.JHN.3", "16", "john3", 1704153600000L));
        list.add(item(AnnotationType.BOOKMARK, "C01.JHN.1", "1", "mark", 1710000000000L));
        list.add(item(AnnotationType.NOTE, "C01.JHN.1", "20", "john1:20", 0));
        list.add(item(AnnotationType.NOTE, "C01.JHN.1", "5", "john1:5", 1709251200000L));
        AnnotationHtmlRenderer renderer = new AnnotationHtmlRenderer(app);

        // By reference, verse 5 sorts before verse 20, so verses compare as numbers, not strings.
        // The story book A01 comes after John, and the bookmark is filtered out.
        assertEquals("john1:5 john1:20 john3 story",
                labels(renderer.getSortedAnnotations(list, AnnotationType.NOTE, AnnotationSortMode.BY_REFERENCE)));
        // Newest first: 1709251200000 (john1:5), 1706745600000 (story), 1704153600000 (john3). The
        // undated john1:20 comes last.
        assertEquals("john1:5 story john3 john1:20",
                labels(renderer.getSortedAnnotations(list, AnnotationType.NOTE, AnnotationSortMode.BY_DATE)));
        // Filtering and sorting leave all five items in the source list.
        assertEquals(5, list.size());
    }
}
