/*
 * Keeps an ordered list of value and label pairs; addLabel parses one text into a pair, appends it
 * and returns it for further use.
 */
package app.ui.model;

import java.util.ArrayList;
import java.util.List;

public class LabelGroup {

    private List<LabelPair> items;

    public LabelGroup() {
        items = new ArrayList<>();
    }

    public LabelPair addLabel(String text) {
        LabelPair label = new LabelPair(text);
        items.add(label);
        return label;
    }

    /**
     * Returns the group's own list, so edits made through it change the group.
     */
    public List<LabelPair> getItems() {
        return items;
    }

}
