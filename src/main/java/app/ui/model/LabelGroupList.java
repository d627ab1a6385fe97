/*
 * A list of label groups whose addGroup appends a new empty group and returns it.
 */
package app.ui.model;

import java.util.ArrayList;

public class LabelGroupList extends ArrayList<LabelGroup> {

    public LabelGroup addGroup() {
        LabelGroup group = new LabelGroup();
        add(group);
        return group;
    }

}
