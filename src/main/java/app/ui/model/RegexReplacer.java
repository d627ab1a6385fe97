/*
 * Rewrites text with one regular expression and its replacement, both empty until set, and carries
 * an on/off flag that starts on. apply converts \1-style group references and \n, \r, \t escapes
 * in the replacement before matching.
 */
package app.ui.model;

import app.ui.util.PathUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexReplacer {

    private TranslationMap entries;
    private boolean enabled;
    private String pattern;
    private String replacement;

    public RegexReplacer(String text) {
        entries = new TranslationMap();
        if (PathUtils.hasText(text)) {
            // A text with content is kept under the default key; otherwise the map stays empty.
            entries.addEntry(TranslationMap.DEFAULT_KEY, text);
        }
        pattern = "";
        replacement = "";
        enabled = true;
    }

    public String apply(String line, int flags) {
        try {
            // The pattern is compiled anew on each call, with the caller's flags.
            Pattern regexPattern = Pattern.compile(pattern, flags);
            Matcher matcher = regexPattern.matcher(line);
            // A backslash followed by a digit becomes a group reference, so "\2" turns into "$2".
            String replacement = this.replacement.replaceAll("\\\\(\\d)", "\\$$1");
            // Only a backslash-n that has no backslash before it becomes a newline; the next two
            // lines apply the same rule to \r and \t.
            replacement = replacement.replaceAll("(?<!\\\\)\\\\n", "\n");
            replacement = replacement.replaceAll("(?<!\\\\)\\\\r", "\r");
            replacement = replacement.replaceAll("(?<!\\\\)\\\\t", "\t");
            replacement = PathUtils.escapeReplacement(replacement);
            return matcher.replaceAll(replacement);
        }
        catch (PatternSyntaxException e) {
            // An invalid pattern leaves the line unchanged instead of throwing.
            return line;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

}
