/*
 * Names the digit sets used for numbers, each with a lower-case name that fromName matches
 * ignoring case.
 */
package app.reader.lib.core.common.util;

/**
 * The digits used to write numbers.
 */
public enum NumeralSystem {
    DEFAULT("default"),
    ARABIC_INDIC("arabic-indic"),
    DEVANAGARI("devanagari");

    private String name;

    NumeralSystem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Unknown names give DEFAULT
    public static NumeralSystem fromName(String name) {
        for (NumeralSystem system : values()) {
            if (system.name.equalsIgnoreCase(name)) {
                return system;
            }
        }
        // Also reached for a null name, since equalsIgnoreCase(null) is false.
        return DEFAULT;
    }
}
