/*
 * Models one font-face style rule: a family name, URLs for the font files, and local, full and
 * base names. Font features, language and direction are read from the rule's own properties
 * through the inherited getPropertyValue. getBaseName works out a name from fullName on first use
 * and caches it in baseName until setBaseName replaces it. getFeatureSettings turns the
 * space-separated "font-features" value into a comma-separated list of quoted tags, each followed
 * by its value.
 */
package e.a.a.b.a.d.font;

import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.reader.lib.core.common.model.style.StyleRule;

import java.util.List;

public class FontFace extends StyleRule {

    private String family;
    private String regularUrl;
    private String italicUrl;
    private String localName;
    private String fullName;
    private String baseName;

    public FontFace(String family) {
        setFamily(family);
    }

    public void setRegularUrl(String url) {
        // The URL is stored after FileBase.normalizePath, so getRegularUrl and getUrl(false)
        // return the normalized form, not the raw argument.
        this.regularUrl = FileBase.normalizePath(url);
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getBaseName() {
        String result;
        // The name is derived only while baseName is empty and is then cached, so later
        // setFullName calls change nothing unless setBaseName resets it. Example: "Serif Bold
        // Italic (Web)" loses "Bold" and "Italic" to become "Serif   (Web)", is cut at the '(' at
        // index 8, and trims to "Serif".
        if (PathUtils.isEmpty(baseName)) {
            // A null fullName is treated as empty, so the derived base name is "".
            result = fullName != null ? fullName : "";
            result = result.replace("Bold", "");
            result = result.replace("Italic", "");
            result = result.replace("Regular", "");
            final int parPos = result.indexOf('(');
            // A '(' at index 0 is not cut, because parPos must be greater than zero.
            if (parPos > 0) {
                result = PathUtils.left(result, parPos);
            }
            baseName = result.trim();
        }
        return baseName;
    }

    public String getFamily() {
        return family;
    }

    public String getFontFeatures() {
        String result = getPropertyValue("font-features");
        if (!PathUtils.isNotEmpty(result)) {
            result = "";
        }
        return result;
    }

    public String getFeatureSettings() {
        String result = "";
        String features = getFontFeatures();
        if (PathUtils.isNotEmpty(features)) {
            StringBuilder sb = new StringBuilder();
            // Each space-separated piece should be a tag=value pair; the output takes the form
            // "tag" value, "tag" value.
            List<String> pairs = PathUtils.split(features, ' ');
            for (String pair : pairs) {
                List<String> parts = PathUtils.split(pair.trim(), '=');
                // Only pieces that split into exactly two parts are kept; any other piece is
                // dropped without notice.
                if (parts.size() == 2) {
                    // The separator is written before every entry after the first, so the result
                    // never ends with a comma.
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    String tag = PathUtils.fixLength(parts.get(0), 4);
                    String value = parts.get(1);
                    sb.append("\"");
                    sb.append(tag);
                    sb.append("\" ");
                    sb.append(value);
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public String getRegularUrl() {
        return regularUrl;
    }

    /**
     * Picks the italic or the regular URL by the flag; either one may be null.
     */
    public String getUrl(boolean italic) {
        return italic ? italicUrl : regularUrl;
    }

    public String getLocalName() {
        return localName;
    }

    public String getLanguage() {
        String result = getPropertyValue("font-language");
        if (!PathUtils.isNotEmpty(result)) {
            result = "";
        }
        return result;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean hasLocalName() {
        return PathUtils.isNotEmpty(localName);
    }

    public boolean hasFontFeatures() {
        return PathUtils.isNotEmpty(getFontFeatures());
    }

    public boolean hasLanguage() {
        return PathUtils.isNotEmpty(getLanguage());
    }

    public boolean isRightToLeft() {
        String direction = getPropertyValue("direction");
        // Only the exact lowercase value "rtl" counts as right-to-left.
        return PathUtils.isNotEmpty(direction) && direction.equals("rtl");
    }


    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setFamily(String family) {
        this.family = family;
    }
}
