/*
 * A key-value pair whose value, if it starts with "#", is uppercased on every set, so "#ff9800" is
 * stored as "#FF9800". Equality compares key and stored value.
 */
package e.a.a.b.a.d.theme;

public class StyleProperty {
    private String key;
    private String value;

    public StyleProperty(String n, String v) {
        key = n;
        setValue(v);
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        // A null value throws here, so both the constructor and setValue need non-null values.
        this.value = value.startsWith("#") ? value.toUpperCase() : value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StyleProperty) {
            StyleProperty that = (StyleProperty) o;
            return that.getKey().equals(getKey()) && that.getValue().equals(getValue());
        }
        return false;
    }
}
