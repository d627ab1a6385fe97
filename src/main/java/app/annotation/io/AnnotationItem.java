/*
 * Holds one annotation's data in mutable fields, and only the type is fixed at creation. The
 * has-methods tell callers which optional parts are set. A reference or a date counts when it is
 * not null. A title or text counts only when PathUtils finds it not empty.
 */
package app.annotation.io;

import app.book.BookRef;
import app.ui.util.PathUtils;

import java.util.Date;

/**
 * A bookmark, highlight or note: where it is, its colour, title, text and date.
 */
public class AnnotationItem {

    private final AnnotationType type;
    private String color;
    private BookRef reference;
    private String title;
    private String text;
    private Date date;
    /**
     * The section starts as an empty string, not null, so an item that is never given a section
     * still returns a string.
     */
    private String section = "";

    public AnnotationItem(AnnotationType type) {
        this.type = type;
    }

    public AnnotationType getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public BookRef getReference() {
        return reference;
    }

    public void setReference(BookRef reference) {
        this.reference = reference;
    }

    /**
     * AnnotationComparator checks this before it reads the reference's collection id.
     */
    public boolean hasReference() {
        return reference != null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasTitle() {
        return PathUtils.isNotEmpty(title);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasText() {
        return PathUtils.isNotEmpty(text);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean hasDate() {
        return date != null;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
