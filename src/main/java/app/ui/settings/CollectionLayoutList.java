/*
 * A list of collection layouts whose add helpers build each entry, append it and return it, so the
 * caller can go on to set it up.
 */
package app.ui.settings;

import java.util.ArrayList;

public class CollectionLayoutList extends ArrayList<CollectionLayout> {

    public CollectionLayout add(LayoutType type, String name) {
        CollectionLayout collection = new CollectionLayout(type, name);
        add(collection);
        return collection;
    }

    // A main collection, given by its id
    public CollectionLayout add(String id) {
        // The id is also passed as the layout's name before it is stored as the id.
        CollectionLayout collection = add(LayoutType.MAIN, id);
        collection.setId(id);
        return collection;
    }
}
