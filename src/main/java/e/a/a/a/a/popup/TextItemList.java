package e.a.a.a.a.popup;

import java.util.ArrayList;

public class TextItemList extends ArrayList<TextItem> {
    public void add(int i, int count, String strText) {
        add(new TextItem(i, count, strText));
    }
}
