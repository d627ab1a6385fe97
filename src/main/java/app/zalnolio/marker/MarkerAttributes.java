/*
 * Parses a marker's attribute string into a list of name and value pairs, with a fallback that
 * files the whole string under a default name. Lookups scan the list in order and return the first
 * match by exact name, or null.
 */
package app.zalnolio.marker;

import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkerAttributes extends ArrayList<MarkerAttribute> {
  private String defaultName;

  public MarkerAttributes(String attrs, String defName) {
    parseAttributes(attrs, defName);
  }

  private void parseAttributes(String attributes, String defaultName) {
    this.defaultName = defaultName;

    if (PathUtils.isNotEmpty(attributes)) {
      // Names may hold only lowercase letters, colons and hyphens; the lazy value stops at the
      // next quote, so a="1" b="2" yields two attributes.
      Pattern pattern = Pattern.compile("\\s*([a-z:-]+)=\"(.*?)\"");
      for (Matcher matcher = pattern.matcher(attributes.trim()); matcher.find();) {
        addAttribute(matcher.group(1), matcher.group(2));
      }

      // With no name="value" pair found, the untrimmed string becomes one value, e.g. x with
      // default name d gives d=x.
      if (isEmpty() && PathUtils.isNotEmpty(defaultName)) {
        addAttribute(getDefaultName(), attributes);
      }
    }
  }

  private String getDefaultName() {
    return this.defaultName;
  }

  public void addAttribute(String name, String value) {
    add(new MarkerAttribute(name, value));
  }

  public MarkerAttribute findAttribute(String name) {
    Iterator<MarkerAttribute> itr = iterator();
    while (itr.hasNext()) {
      MarkerAttribute attribute = itr.next();
      if (attribute.getName().equals(name)) {
        return attribute;
      }
    }
    return null;
  }

  public String getAttributeValue(String name) {
    MarkerAttribute attribute = findAttribute(name);
    return attribute != null ? attribute.getValue() : null;
  }

  public boolean hasAttribute(String name) {
    return findAttribute(name) != null;
  }
}
