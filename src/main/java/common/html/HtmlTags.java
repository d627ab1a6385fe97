package common.html;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The HTML tags that may stand in a verse's text.
 */
public class HtmlTags {

  private static final Set<String> KNOWN_TAGS = new HashSet<String>(Arrays.asList(
      "a", "b", "big", "br", "em", "font", "i", "img", "small", "span", "strong", "sub", "sup", "u"));

  // The name of the tag that starts with the '<' at pos: "<span class=x>" gives "span"
  public static String readTag(String value, int pos) {
    int end = pos + 1;

    while (end < value.length() && Character.isLetterOrDigit(value.charAt(end))) {
      end++;
    }

    return value.substring(pos + 1, end);
  }

  public static boolean isKnownTag(String tag) {
    return KNOWN_TAGS.contains(tag.toLowerCase());
  }
}
