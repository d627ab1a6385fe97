package app.zalnolio.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The verse mappings of a book: which verses of another versification a verse range stands for.
 */
public class HtmlBuilder {

    private final String bookId;
    private final Map<String, String> mappings = new LinkedHashMap<>();

    public HtmlBuilder(String bookId) {
        this.bookId = bookId;
    }

    public void addMapping(String from, String to) {
        mappings.put(from, to);
    }
}
