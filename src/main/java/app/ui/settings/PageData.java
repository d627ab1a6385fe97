/*
 * Holds what the app definition gives for one page, keyed by a page number fixed at construction;
 * each other field stays null until its setter runs.
 */
package app.ui.settings;

import app.ui.model.ImageMotionRange;

/**
 * What the app definition gives for one page: path, style, theme, text,
 * picture motion and the character shown on the page.
 */
public class PageData {

    private final int pageNumber;
    private String path;
    private String style;
    private String theme;
    private String text;
    private String character;
    /**
     * One object holding both rectangles, replaced whole by setImageMotion rather than edited
     * here.
     */
    private ImageMotionRange imageMotion;

    public PageData(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setImageMotion(ImageMotionRange imageMotion) {
        this.imageMotion = imageMotion;
    }
}
