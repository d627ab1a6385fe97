/*
 * One layout per view mode, added in enum order by the constructor, plus the mode shown first.
 */
package app.ui.settings;

import e.a.a.b.b.render.ViewMode;

import java.util.ArrayList;

/**
 * One layout for each view mode, and the mode shown first.
 */
public class LayoutSettingList extends ArrayList<LayoutSetting> {

    /**
     * SINGLE_PANE until setDefaultLayout changes it.
     */
    private ViewMode defaultLayout = ViewMode.SINGLE_PANE;

    public LayoutSettingList() {
        for (ViewMode viewMode : ViewMode.values()) {
            add(new LayoutSetting(viewMode));
        }
    }

    public LayoutSetting getLayout(ViewMode viewMode) {
        for (LayoutSetting layout : this) {
            if (layout.getViewMode() == viewMode) {
                return layout;
            }
        }
        // Only reached for a null mode or after an entry is removed or replaced, as the
        // constructor adds every mode.
        return null;
    }

    public void setDefaultLayout(ViewMode viewMode) {
        defaultLayout = viewMode;
    }

    public ViewMode getDefaultLayout() {
        return defaultLayout;
    }
}
