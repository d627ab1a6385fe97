package lib.app.core.shared.base.config;

/**
 * A search as the user asked for it: the query, the pattern that matches it, and its options.
 */
public class SearchParams {

    private String query = "";
    private String pattern = "";
    private boolean wholeWords = false;
    private boolean accents = false;
    private int searchType = 0;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    // The regular expression that the text is matched against; its groups hold the query
    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    // Whether accents must match; else they are removed from the text and the pattern first
    public boolean isAccents() {
        return accents;
    }

    public void setAccents(boolean accents) {
        this.accents = accents;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
}
