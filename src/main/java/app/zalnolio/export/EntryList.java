/*
 * An ordered list of Entry objects with a linear key lookup; findEntry returns the first entry
 * whose key equals the given one, or null.
 */
package app.zalnolio.export;

import java.util.ArrayList;
import java.util.Iterator;

public class EntryList extends ArrayList<Entry> {
  public EntryList() {
    super();
  }

  public void addEntry(String key, String value) {
    add(new Entry(key, value));
  }

  public Entry findEntry(String key) {
    Iterator<Entry> itr = iterator();

    while (itr.hasNext()) {
      Entry entry = itr.next();

      if (entry.getKey().equals(key)) {
        return entry;
      }
    }

    return null;
  }
}
