package app.ui.model;

import app.ui.util.PathUtils;
import java.util.List;

public class LabelPair {

    private String first;
    private String second;

    public LabelPair(String text) {
        if (text.contains("|") && !text.startsWith("|")) {
            List<String> parts = PathUtils.split(text, '|');
            first = parts.get(0).trim();
            if (parts.size() <= 1) {
                return;
            }
            text = parts.get(1).trim();
        }
        else {
            first = text;
        }
        second = text;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

}
