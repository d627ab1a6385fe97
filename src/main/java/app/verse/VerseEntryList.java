/*
 * A plain ordered list of verse entries, with no added members.
 */
package app.verse;

import java.util.ArrayList;

public class VerseEntryList extends ArrayList<VerseEntry> {
}
