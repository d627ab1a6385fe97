/*
 * Book files looked up by exact name with a linear scan; findOrCreate appends a new file only when
 * none has the name, and reset clears every file's content.
 */
package app.ui.model;

import java.util.ArrayList;

/**
 * The source files of a book.
 */
public class FrameList extends ArrayList<BookFile> {

    public BookFile find(String name) {
        for (BookFile file : this) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    public BookFile findOrCreate(String name) {
        BookFile file = find(name);
        if (file == null) {
            file = new BookFile(name);
            add(file);
        }
        return file;
    }

    public boolean contains(String name) {
        return find(name) != null;
    }

    public void reset() {
        for (BookFile file : this) {
            file.reset();
        }
    }
}
