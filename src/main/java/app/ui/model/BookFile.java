package app.ui.model;

/**
 * A source file of a book, with its obfuscation and index, and its content once read.
 */
public class BookFile {

    private final String name;
    private String obfuscation;
    private String index;
    private String content;

    public BookFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setObfuscation(String obfuscation) {
        this.obfuscation = obfuscation;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    // Read and not yet reset
    public boolean hasContent() {
        return content != null;
    }

    public void reset() {
        content = null;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
