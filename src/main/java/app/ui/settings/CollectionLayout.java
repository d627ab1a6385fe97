package app.ui.settings;

/**
 * A book collection shown in a layout, named in the app definition by id or by name.
 */
public class CollectionLayout {

    private final LayoutType type;
    private final String name;
    private String id;

    public CollectionLayout(LayoutType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
