/*
 * Pairs a Side with a WidgetKind; both are fixed when the widget is built and only read
 * afterwards.
 */
package app.ui.model;

public class Widget {

    private final Side side;
    private final WidgetKind kind;

    public Widget(Side side, WidgetKind kind) {
        this.side = side;
        this.kind = kind;
    }

    public Side getSide() {
        return side;
    }

    public WidgetKind getKind() {
        return kind;
    }

}
