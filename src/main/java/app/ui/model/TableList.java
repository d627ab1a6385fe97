/*
 * A named list of table entries, each placed by row and column; every lookup scans the list and
 * returns the first match, or null.
 */
package app.ui.model;

import app.ui.util.PathUtils;
import java.util.ArrayList;

public class TableList extends ArrayList<TableEntry> {

    private String name;

    public TableList(String name) {
        this.name = name;
    }

    public TableEntry addEntry() {
        TableEntry entry = new TableEntry();
        add(entry);
        return entry;
    }

    /**
     * Picks the highest row, then the highest column within that row, using strict comparisons
     * that start from (0, 0). Entries (1,3), (2,0) and (2,1) give (2,1). On a tie the earliest
     * entry wins, and if no entry passes (0, 0), as with an empty list, the result is null.
     */
    public TableEntry findLargest() {
        int row = 0;
        int col = 0;
        TableEntry result = null;
        for (TableEntry entry : this) {
            if (entry.getRow() > row || (entry.getRow() == row && entry.getColumn() > col)) {
                row = entry.getRow();
                col = entry.getColumn();
                result = entry;
            }
        }
        return result;
    }

    public TableEntry findByName(String name) {
        // Both names go through PathUtils.normalize and are then compared ignoring case.
        name = PathUtils.normalize(name);
        for (TableEntry entry : this) {
            if (PathUtils.normalize(entry.getName()).equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }

    public TableEntry findAt(int row, int column) {
        for (TableEntry entry : this) {
            if (entry.getRow() == row && entry.getColumn() == column) {
                return entry;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public boolean containsName(String name) {
        return findByName(name) != null;
    }

}
