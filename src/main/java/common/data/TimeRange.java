package common.data;

import app.ui.util.PathUtils;

/**
 * The start and end times of a picture in a story page's audio, as written in the text.
 */
public class TimeRange {

  private String start = "";
  private String end = "";

  public TimeRange() {
  }

  public boolean hasStart() {
    return PathUtils.hasText(start);
  }

  public void setStart(String start) {
    this.start = start;
  }

  public boolean hasEnd() {
    return PathUtils.hasText(end);
  }

  public void setEnd(String end) {
    this.end = end;
  }
}
