/*
 * Holds one exported key and its text; setValue trims the text and also drops leading no-break
 * spaces, which String.trim leaves in place.
 */
package app.zalnolio.export;

public class Entry {
  private String key = "";
  private String value = "";

  public Entry(String key, String value) {
    this.key = key;
    setValue(value);
  }

  public String getKey() {
    return this.key;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    value = value.trim();

    while (value.startsWith("\u00A0") || value.startsWith(" ")) {
      value = value.substring(1);
    }

    this.value = value;
  }
}
