/*
 * A list of widgets, each identified by side and kind, plus row and column counts that are stored
 * on their own and not derived from the list's contents.
 */
package app.ui.model;

import java.util.ArrayList;

public class WidgetList extends ArrayList<Widget> {

    private int rowCount;
    private int columnCount;

    /**
     * No duplicate check is made, so findWidget returns the earliest widget for a given side and
     * kind.
     */
    public Widget addWidget(Side side, WidgetKind kind) {
        Widget widget = new Widget(side, kind);
        add(widget);
        return widget;
    }

    public Widget findWidget(Side side, WidgetKind kind) {
        for (Widget widget : this) {
            if (widget.getSide() == side && widget.getKind() == kind) {
                return widget;
            }
        }
        return null;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

}
