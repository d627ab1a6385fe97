/*
 * Tests the reading history list: how visits are recorded and trimmed, how the list is saved as
 * XML and parsed back, and how it is rendered as an HTML page. Parsing goes through a handler
 * factory that fills a list it was given from a stream, so the helper sets the target list before
 * it parses.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppDefinitions;
import app.book.AppContext;
import app.book.BookRef;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class HistoryTest {

    /**
     * Encodes the text as UTF-8 and lets the factory fill a new list, which it returns.
     */
    private static HistoryList load(String xml) throws Exception {
        HistoryList history = new HistoryList();
        HistoryHandlerFactory factory = new HistoryHandlerFactory();
        factory.setHistory(history);
        factory.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return history;
    }

    @Test
    public void recordsVisitsSkippingRepeatsReplacingQuickOnesAndKeepingTheLast100() {
        HistoryList history = new HistoryList();
        history.recordAccess(new BookRef("C01.JHN.3"));
        // Repeating the last reference adds nothing.
        history.recordAccess(new BookRef("C01.JHN.3"));
        assertEquals(1, history.size());

        // Another place within 5 s replaces the last visit
        history.recordAccess(new BookRef("C01.JHN.4"));
        assertEquals(1, history.size());
        assertEquals(new BookRef("C01.JHN.4"), history.getLastItem().getRef());

        // Backdating the last visit by 6 s puts it outside the 5 s window, so the next visit is
        // appended rather than replacing it.
        history.getLastItem().setDate(new Date(System.currentTimeMillis() - 6000));
        history.recordAccess(new BookRef("C01.JHN.3"));
        assertEquals(2, history.size());

        // Before the loop there are 2 items, and 150 more make 152. Only the newest 100 stay, so
        // the 2 earlier items and entries 1 to 50 are dropped and index 0 holds entry 51.
        for (int i = 1; i <= 150; i++) {
            history.addEntry(new Date(i), new BookRef("C01.JHN." + i));
        }
        assertEquals(100, history.size());
        assertEquals("C01.JHN.51", history.get(0).getRef().toRefString());
    }

    @Test
    public void savedHistoryLoadsBackAndDropsUndatedItems() throws Exception {
        HistoryList history = new HistoryList();
        history.addEntry(new Date(1700000000000L), new BookRef("C01.JHN.3.16"));
        history.addEntry(new Date(1700000060000L), new BookRef("A01.2"));

        String xml = new HistoryXmlWriter().toXml(history);
        // Appends two items to the saved XML, one with no date and one whose date does not parse.
        // Both are dropped on load, leaving only the two saved items.
        HistoryList loaded = load(xml.replace("</history>", "<history-item ref=\"C01.JHN.1\"/><history-item date=\"soon\" ref=\"C01.JHN.2\"/></history>"));

        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(history.get(i).getRef(), loaded.get(i).getRef());
            assertEquals(history.get(i).getDate(), loaded.get(i).getDate());
        }
        // The dotted reference splits into parts, so C01.JHN.3.16 gives book JHN and verse 16.
        assertEquals("JHN", loaded.get(0).getRef().getBookId());
        assertEquals(16, loaded.get(0).getRef().getVerse());
    }

    @Test
    public void historyPageListsTheNewestFirstWithClosedItemsAndItsStylesInTheHead() {
        AppContext app = AppDefinitions.load();
        app.addVolume("C02");
        HistoryList history = new HistoryList();
        history.addEntry(new Date(1700000000000L), new BookRef("C01.JHN.3"));
        history.addEntry(new Date(1700000060000L), new BookRef("C01.JHN.1"));

        String html = new HistoryHtmlWriter(app).toHtml(history);

        // The item added last (id 1) comes before id 0, so the page lists the newest first.
        assertTrue(html.indexOf("<div id=\"1\"") < html.indexOf("<div id=\"0\""));
        // Each item shows the collection's label, then a reference div whose classes name the
        // collection and the collection with its book.
        assertTrue(html.contains("<span class=\"history-item-book-collection\">WEB</span>\n"
                + "<div class=\"history-item-reference history-item-reference-C01 history-item-reference-C01-JHN\">\nJohn 1\n</div>"));
        // Equal counts of opening and closing div tags show that every item is closed.
        assertEquals(html.split("<div").length, html.split("</div>").length);
        int style = html.indexOf("<style");
        int rule = html.indexOf("div.history-item-reference-C01 {");
        // The style block sits inside the head and holds the per-collection rule, and the head
        // closes before the body starts.
        assertTrue(style > html.indexOf("<head>") && style < rule && rule < html.indexOf("</style>"));
        assertTrue(html.indexOf("</style>") < html.indexOf("</head>") && html.indexOf("</head>") < html.indexOf("<body"));
    }
}
