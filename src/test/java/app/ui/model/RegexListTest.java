/*
 * Tests an ordered list of regex replacement rules that are applied in turn to a string, skipping
 * any that are disabled.
 */
package app.ui.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegexListTest {

    /**
     * Adds a rule with an empty name, sets its pattern and replacement, and returns it so a test
     * can disable it.
     */
    private static RegexReplacer rule(RegexList rules, String pattern, String replacement) {
        RegexReplacer replacer = rules.addReplacer("");
        replacer.setPattern(pattern);
        replacer.setReplacement(replacement);
        return replacer;
    }

    @Test
    public void enabledRulesRunInOrder() {
        RegexList rules = new RegexList();
        // \\2 \\1 swaps the captured words, so "Abraham, Isaac" becomes "Isaac Abraham". The
        // disabled rule leaves Abraham unchanged, and the last rule turns the semicolon and its
        // spaces into a tab.
        rule(rules, "(\\w+), (\\w+)", "\\2 \\1");
        rule(rules, "Abraham", "Abram").setEnabled(false);
        rule(rules, "\\s*;\\s*", "\\t");

        assertEquals("Isaac Abraham\tJacob", rules.applyAll("Abraham, Isaac ; Jacob", 0));
    }

    @Test
    public void backslashesStayLiteralAndBadPatternsChangeNothing() {
        RegexList rules = new RegexList();
        // A lone backslash as the replacement is inserted as written.
        rule(rules, "/", "\\");
        assertEquals("a\\b", rules.applyAll("a/b", 0));

        // An unbalanced parenthesis does not compile, so this rule changes nothing and the earlier
        // rule still applies.
        rule(rules, "(", "x");
        assertEquals("a\\b", rules.applyAll("a/b", 0));
    }

    @Test
    public void setAllEnabledSwitchesEveryRule() {
        RegexList rules = new RegexList();
        rule(rules, "a", "b");
        rule(rules, "c", "d").setEnabled(false);

        rules.setAllEnabled(false);
        assertEquals("ac", rules.applyAll("ac", 0));
        rules.setAllEnabled(true);
        assertEquals("bd", rules.applyAll("ac", 0));
    }
}
