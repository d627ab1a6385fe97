package ext.app.base.shared.common.media.styles;

import app.core.lib.text.common.model.styles.FontStyleInfo;

import java.util.ArrayList;
import java.util.List;

public class StyleList extends ArrayList<FontStyleInfo> {

    // A copy, safe to walk while the list changes
    public List<FontStyleInfo> getAll() {
        return new ArrayList<>(this);
    }
}
