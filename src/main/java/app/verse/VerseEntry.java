package app.verse;

/**
 * A verse of a chapter and its text.
 */
public class VerseEntry {

    private final String verse;
    private String text = "";

    public VerseEntry(String verse) {
        this.verse = verse;
    }

    public String getVerse() {
        return verse;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
