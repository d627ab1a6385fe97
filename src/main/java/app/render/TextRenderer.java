package app.render;

import java.util.regex.Pattern;

/**
 * Renders the text of a USFM element as plain text: footnotes and cross references
 * are dropped, and character markers and their attributes are removed.
 */
public class TextRenderer {

  private static final Pattern NOTE = Pattern.compile("\\\\(f|fe|x|ef|ex) .*?\\\\\\1\\*");
  private static final Pattern ATTRIBUTES = Pattern.compile("\\|[^\\\\|]*(?=\\\\\\+?[a-z0-9]+\\*)");
  private static final Pattern MARKER = Pattern.compile("\\\\\\+?[a-z0-9]+(?:\\*| )?");

  public String formatText(String text) {
    text = NOTE.matcher(text).replaceAll("");
    text = ATTRIBUTES.matcher(text).replaceAll("");
    text = MARKER.matcher(text).replaceAll("");
    return text.replaceAll("\\s+", " ");
  }
}
