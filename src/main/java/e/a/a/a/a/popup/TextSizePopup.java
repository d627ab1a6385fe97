package e.a.a.a.a.popup;

import app.book.AppContext;
import app.core.PopupHost;
import org.renvaren.app.android.scripture.R;

/**
 * The popup of the text-size action: a seek bar for the font size and a swatch for each colour theme.
 */
public class TextSizePopup extends TextConfigPopup {

    public TextSizePopup(PopupHost host, AppContext appContext) {
        super(host, appContext);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_text_size;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.seekBarTextSize;
    }
}
