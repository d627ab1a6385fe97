/*
 * Runs SearchWorker on the test thread against a one-volume context, with callbacks that log each
 * step into calls. A book's text is imported only inside onTextLoaded, so the first search logs a
 * load and a later search on the same text does not. stopAfter counts published results down and
 * cancels the worker when it reaches zero.
 */
package lib.app.core.shared.scripture.search;

import static org.junit.Assert.assertEquals;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.zalnolio.marker.UsfmSerializer;
import lib.app.core.shared.base.config.SearchParams;
import lib.app.core.shared.scripture.book.SearchResult;
import lib.app.core.shared.scripture.render.SearchContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SearchWorkerTest {

    private final AppContext session = new AppContext();
    private final Bible bible = session.addVolume("B1");
    private final List<String> calls = new ArrayList<>();
    /**
     * Starting at -1, the count only moves further below zero, so no cancel happens.
     */
    private int stopAfter = -1;

    private final SearchWorker worker = new SearchWorker(new SearchCallbacks() {
        @Override
        public SearchContext getSearchContext() {
            return new SearchContext(bible);
        }

        @Override
        public void publishResult(SearchResult result) {
            calls.add(result.getReference().toRefString() + " " + result.getContext());
            // Decrements before comparing: with stopAfter at 1, the first result brings it to zero
            // and cancels the run.
            if (--stopAfter == 0) {
                worker.setCancelled(true);
            }
        }

        // The text is loaded as the host would
        @Override
        public void onTextLoaded(Bible bible, Book2 book) {
            calls.add("load " + book.getShortTitle());
            // The \q1 line has no verse marker, so it continues verse 1, and the \add markup is
            // left out of the matched text.
            new UsfmSerializer(session).importBook(Arrays.asList("\\c 1", "\\s1 Père", "\\p",
                    "\\v 1 Le père parle.", "\\q1 Il \\add répond\\add* au Père.", "\\v 2 Le pere s'en va."), book);
        }

        @Override
        public void onPassageLoaded(Bible bible, Book2 book, Annotation page) {
            calls.add("chapter " + page.getPageNumber());
        }
    });

    private List<String> search(String pattern, boolean accents) {
        SearchParams params = new SearchParams();
        params.setPattern(pattern);
        params.setAccents(accents);
        session.setSearchParams(params);
        // calls is cleared after the context is set, and the same list is returned each time, so a
        // result must be read before the next search clears it.
        worker.setContext(session);
        calls.clear();
        worker.run();
        return calls;
    }

    @Test
    public void loadsTheTextItNeedsAndMatchesEachVerseWithItsContinuation() {
        bible.addBook("GEN");
        // Without accent matching, pere finds both père and pere, and verse 1's match takes in the
        // poetry line that continues it.
        assertEquals(Arrays.asList("load GEN", "chapter 1",
                "B1.GEN.1.1 Le père parle. Il répond au Père.", "B1.GEN.1.2 Le pere s'en va."),
                search("(pere)", false));
        // The text is there now; the heading is not searched
        assertEquals(Arrays.asList("chapter 1", "B1.GEN.1.1 Le père parle. Il répond au Père."),
                search("(père)", true));
    }

    @Test
    public void stopsWhenCancelled() {
        bible.addBook("GEN");
        // Cancels after the first result, so verse 2 is never published.
        stopAfter = 1;
        assertEquals(Arrays.asList("load GEN", "chapter 1", "B1.GEN.1.1 Le père parle. Il répond au Père."),
                search("(pere)", false));
        // Cancelling the task interrupts the thread the search runs on
        worker.setCancelled(false);
        // The previous cancel has been undone, so the empty result comes from the thread's
        // interrupt flag; Thread.interrupted afterwards clears that flag so it does not carry into
        // later tests.
        Thread.currentThread().interrupt();
        List<String> none = search("(pere)", false);
        Thread.interrupted();
        assertEquals(Arrays.asList(), none);
    }
}
