/*
 * Names the export formats, each tied to a lowercase code string; the static block fills byCode
 * with every constant, keyed by that code.
 */
package app.zalnolio.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ExportFormat {
  NONE("none"), DOCX("docx"), AENEAS("aeneas"), CSV("csv"), TAB("phrases");

  private static final Map<String, ExportFormat> byCode =
      new HashMap<String, ExportFormat>();

  static {
    for (ExportFormat format : EnumSet
        .allOf(ExportFormat.class)) {
      byCode.put(format.getValue(), format);
    }
  }

  private String code;

  private ExportFormat(String code) {
    this.code = code;
  }

  public String getValue() {
    return code;
  }
}
