/*
 * Lists the playback timing modes, each with a lowercase code returned by getValue; the static
 * block indexes every constant by that code in byCode when the enum loads.
 */
package app.zalnolio.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PlaybackTiming {
  NONE("none"),
  PERCENT("percent"),
  PERCENT_50("percent50"),
  AFTER_CURRENT("aftercurrent"),
  BEFORE_NEXT("beforenext"),
  RATE("rate");

  private static final Map<String, PlaybackTiming> byCode = new HashMap<String, PlaybackTiming>();

  static {
    for (PlaybackTiming timing : EnumSet.allOf(PlaybackTiming.class)) {
      byCode.put(timing.getValue(), timing);
    }
  }

  private String code;

  private PlaybackTiming(String code) {
    this.code = code;
  }

  public String getValue() {
    return this.code;
  }
}
