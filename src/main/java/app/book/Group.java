package app.book;

/**
 * The introduction page of a book, numbered 0.
 */
public class Group extends Annotation {

    public Group() {
        super(0, 0);
    }
}
