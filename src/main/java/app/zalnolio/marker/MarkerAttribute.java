/*
 * An immutable name and value pair for one attribute of a marker.
 */
package app.zalnolio.marker;

public class MarkerAttribute {
  private final String name;
  private final String value;

  public MarkerAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
