/*
 * A named, ordered list of key-value StyleProperty entries. put updates an existing key in place
 * or appends, add always appends, and mergeFrom copies another style's entries through put.
 */
package e.a.a.b.a.d.theme;

import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class Style {

    private List<StyleProperty> properties;
    private String name;

    public Style(String name) {
        this.name = name;
        properties = new ArrayList<>();
    }

    /**
     * Duplicate keys are not checked, and findProperty and put then see only the first entry with
     * that key.
     */
    public void add(String key, String val) {
        properties.add(new StyleProperty(key, val));
    }

    /**
     * Keys the two styles share take the other style's values but keep their place here; new keys
     * are appended in the other style's order.
     */
    public void mergeFrom(Style other) {
        for (StyleProperty property : other.getProperties()) {
            put(property.getKey(), property.getValue());
        }
    }

    public List<StyleProperty> getProperties() {
        return properties;
    }

    /**
     * Returns the named key's value, but if that value is empty it returns the last non-empty
     * value before it in list order. Example: with [a="#111", b=""], findValue("b") returns
     * "#111". A missing key gives "".
     */
    public String findValue(String name) {
        String value = "";
        for (StyleProperty property : properties) {
            if (PathUtils.isNotEmpty(property.getValue())) {
                value = property.getValue();
            }
            if (property.getKey().equals(name)) {
                return value;
            }
        }
        return "";
    }

    public StyleProperty findProperty(String name) {
        StyleProperty result = null;
        for (StyleProperty p : properties) {
            if (p.getKey().equals(name)) {
                result = p;
                break;
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setFlag(boolean flag) {
    }

    /**
     * Updates in place so the key keeps its position in the list.
     */
    public void put(String key, String val) {
        StyleProperty existingProperty = findProperty(key);
        if (existingProperty != null) {
            existingProperty.setValue(val);
        } else {
            add(key, val);
        }
    }
}
