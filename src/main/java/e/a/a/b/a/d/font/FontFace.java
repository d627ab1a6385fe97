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
        this.regularUrl = FileBase.normalizePath(url);
    }

    public void setLocalName(String fontface_name) {
        this.localName = fontface_name;
    }

    public void setFullName(String fname) {
        this.fullName = fname;
    }

    public String getBaseName() {
        String result;
        if (PathUtils.isEmpty(baseName)) {
            result = fullName != null ? fullName : "";
            result = result.replace("Bold", "");
            result = result.replace("Italic", "");
            result = result.replace("Regular", "");
            final int parPos = result.indexOf('(');
            if (parPos > 0) {
                result = PathUtils.left(result, parPos);
            }
            baseName = result.trim();
        }
        result = baseName;
        return result;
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
            List<String> plist = PathUtils.split(features, ' ');
            for (String p : plist) {
                List<String> pp = PathUtils.split(p.trim(), '=');
                if (pp.size() == 2) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    String f = PathUtils.fixLength(pp.get(0), 4);
                    String v = pp.get(1);
                    sb.append("\"");
                    sb.append(f);
                    sb.append("\" ");
                    sb.append(v);
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public String getRegularUrl() {
        return regularUrl;
    }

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
        return PathUtils.isNotEmpty(direction) && direction.equals("rtl");
    }


    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setFamily(String family) {
        this.family = family;
    }
}
