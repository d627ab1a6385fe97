package app.ui.settings;

import app.ui.model.Settings;
import e.a.a.b.b.render.ViewMode;

/**
 * A screen layout (single pane, two panes, verse by verse): whether it is enabled,
 * its settings and its book collections.
 */
public class LayoutSetting {

    private final ViewMode viewMode;
    private boolean enabled = false;
    private final Settings properties = new Settings();
    private final CollectionLayoutList collections = new CollectionLayoutList();

    public LayoutSetting(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Settings getProperties() {
        return properties;
    }

    public CollectionLayoutList getCollections() {
        return collections;
    }
}
