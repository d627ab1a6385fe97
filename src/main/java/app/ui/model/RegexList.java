/*
 * Holds regex replacers in order; applyAll runs each enabled one over a line, and each replacer
 * receives the output of the one before it.
 */
package app.ui.model;

import java.util.ArrayList;

public class RegexList extends ArrayList<RegexReplacer> {

    public RegexReplacer addReplacer(String text) {
        RegexReplacer replacer = new RegexReplacer(text);
        add(replacer);
        return replacer;
    }

    /**
     * The same flags go to every pattern; an empty list returns the line unchanged.
     */
    public String applyAll(String line, int flags) {
        for (RegexReplacer replacer : this) {
            if (replacer.isEnabled()) {
                line = replacer.apply(line, flags);
            }
        }
        return line;
    }

    public void setAllEnabled(boolean enabled) {
        forEach(replacer -> replacer.setEnabled(enabled));
    }

}
