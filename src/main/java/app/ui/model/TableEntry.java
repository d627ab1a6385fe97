/*
 * Holds a name with a row and a column number, each read through a getter.
 */
package app.ui.model;

public class TableEntry {

    private String name;
    private int row;
    private int column;

    public String getName() {
        return name;
    }

    public int getRow() {
        return row;
    }

    /**
     * Rows and columns default to 0 until assigned.
     */
    public int getColumn() {
        return column;
    }

}
