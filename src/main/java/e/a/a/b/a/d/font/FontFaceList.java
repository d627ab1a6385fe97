/*
 * Holds FontFace entries in insertion order and looks them up by family, or by family, weight and
 * style together. It also owns one FontWeightOptions object. findFace tries up to three passes
 * with looser criteria each time and then falls back to the first face. containsFace applies only
 * the strictest test and returns a boolean. Family matching is exact in findByFamily and
 * countByFamily but ignores case in findFace and containsFace.
 */
package e.a.a.b.a.d.font;

import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class FontFaceList extends ArrayList<FontFace> {

    /**
     * Created once in the constructor and handed out by getWeightOptions, so every caller shares
     * and changes this one instance.
     */
    private FontWeightOptions weightOptions;

    public FontFaceList() {
        weightOptions = new FontWeightOptions();
    }

    /**
     * Creates the face, appends it and returns it so the caller can go on to set its URLs and
     * names.
     */
    public FontFace addFace(String name) {
        FontFace face = new FontFace(name);
        add(face);
        return face;
    }

    public int getFamilyCount() {
        return getFamilies().size();
    }

    /**
     * Families appear in first-seen order, and the list is scanned once for each face. indexOf
     * uses equals, so families that differ only in case are listed separately.
     */
    public List<String> getFamilies() {
        List<String> result = new ArrayList<>();
        for (FontFace face : this) {
            String family = face.getFamily();
            if (result.indexOf(family) < 0) {
                result.add(family);
            }
        }
        return result;
    }

    public FontFace getFirstFace() {
        // Returns null when the list is empty.
        return hasFaces() ? get(0) : null;
    }

    public FontFace findByFamily(String name) {
        // If PathUtils.isNotEmpty rejects the name, the method returns null without scanning.
        if (PathUtils.isNotEmpty(name)) {
            for (FontFace face : this) {
                if (face.getFamily().equals(name)) {
                    return face;
                }
            }
        }
        return null;
    }

    // Falls back to family only, then weight only, then the first face.
    public FontFace findFace(String family, String weight, String style) {
        // Null arguments become "", so the equalsIgnoreCase calls below always have a non-null
        // receiver.
        if (family == null) {
            family = "";
        }
        if (weight == null) {
            weight = "";
        }
        if (style == null) {
            style = "";
        }
        FontFace withBoth = null;
        for (FontFace face : this) {
            String faceWeight = face.getPropertyValue("font-weight");
            String faceStyle = face.getPropertyValue("font-style");
            // A face matches when both family and font-weight are equal ignoring case, and its
            // style is equal ignoring case or the caller gave no style and the face's style is
            // "normal". Example: ("Serif", "700", null) matches a Serif face with weight "700" and
            // style "normal", but not one with style "italic".
            if (family.equalsIgnoreCase(face.getFamily()) &&
                    (weight.equalsIgnoreCase(faceWeight) &&
                            (style.equalsIgnoreCase(faceStyle) || style.equals("") && faceStyle.equals("normal")))) {
                withBoth = face;
                break;
            }
        }
        FontFace withFamilyOnly = null;
        if (withBoth == null) {
            // Second pass: the first face whose family matches, regardless of weight and style.
            for (FontFace face : this) {
                if (family.equalsIgnoreCase(face.getFamily())) {
                    withFamilyOnly = face;
                    break;
                }
            }
        }
        FontFace withWeightOnly = null;
        if (withBoth == null && withFamilyOnly == null) {
            // Third pass ignores family. Example: ("Mono", "700", "") with no Mono faces returns
            // the first face of any family with weight "700".
            for (FontFace face : this) {
                String faceWeight = face.getPropertyValue("font-weight");
                if (weight.equalsIgnoreCase(faceWeight)) {
                    withWeightOnly = face;
                    break;
                }
            }
        }
        // The last fallback is the first face, so the result is null only for an empty list.
        return (withBoth != null) ? withBoth : (withFamilyOnly != null) ? withFamilyOnly : (withWeightOnly != null) ? withWeightOnly : getFirstFace();
    }

    public FontWeightOptions getWeightOptions() {
        return weightOptions;
    }

    public int countByFamily(String family) {
        int result = 0;
        for (FontFace face : this) {
            if (face.getFamily().equals(family)) {
                result++;
            }
        }
        return result;
    }

    public boolean hasDuplicateFamilies() {
        boolean result = false;
        for (FontFace face : this) {
            // Counts every face's family again, which takes time quadratic in the list size.
            if (countByFamily(face.getFamily()) > 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike findFace, family is not replaced when null, so callers must pass a non-null family.
     */
    public boolean containsFace(String family, String weight, String style) {
        boolean result = false;
        if (weight == null) {
            weight = "";
        }
        if (style == null) {
            style = "";
        }
        for (FontFace face : this) {
            String faceWeight = face.getPropertyValue("font-weight");
            String faceStyle = face.getPropertyValue("font-style");
            if (family.equalsIgnoreCase(face.getFamily()) &&
                    (weight.equalsIgnoreCase(faceWeight) &&
                            (style.equalsIgnoreCase(faceStyle) || style.equals("") && faceStyle.equals("normal")))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean hasFaces() {
        return size() > 0;
    }

}
