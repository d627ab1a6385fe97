/*
 * An immutable item holding an id, an icon resource id and its text, each set once by the
 * constructor and only read afterwards.
 */
package e.a.a.a.a.popup;

public class TextItem {

    private final int id;
    private final int iconRes;
    private final String text;

    public TextItem(int id, int iconRes, String text) {
        this.id = id;
        this.iconRes = iconRes;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
