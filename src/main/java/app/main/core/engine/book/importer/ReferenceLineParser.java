package app.main.core.engine.book.importer;

import app.ui.util.PathUtils;
import app.book.Book;
import app.book.TextLevel;
import app.book.VerseKey;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceLineParser {

	/**
	 * Stays null until parseLines compiles it, so parseReference must only run from inside
	 * parseLines.
	 */
	private Pattern verseRegex = null;
	private Pattern headingRegex = null;
	
	
	/**
	 * Construct the "verse reference pattern" from the given reference prefixes.
	 * Prefixes made only of digits and hyphens are skipped.
	 */
	private void compileVersePattern(List<String> referencePrefixes) {

		StringBuilder b = new StringBuilder();
		if (referencePrefixes != null) {
			for (String prefix : referencePrefixes) {
				if (containsLetter(prefix)) {
					b.append(prefix);
					b.append("|");
				}
			}
		}
		// The numeric reference is always an alternative, e.g. "12" or "3-5". Prefixes go in
		// before it unquoted, so any regex characters in them act as pattern syntax.
		b.append("(?:[0-9]+(?:\\-[0-9]+)?)");
		// Groups: 1 reference, an optional "=" that is dropped, 2 lowercase phrase letters, 3 the
		// number after "_", 4 trailing punctuation. For example "3-5b_2," gives "3-5", "b", "2"
		// and ",". Every part is optional, so an empty line matches as a verse-level reference
		// with an empty range.
		verseRegex = Pattern.compile("^("+b.toString()+")?(?:=?)([a-z]*)(?:_([0-9]+))?([,.!?:;-]*)$");		
	}

	
	/**
	 * Returns true if the group is not all digits and hyphens
	 */
	private boolean containsLetter(String group) {
		boolean containsLetters = false;
		for (int ix = 0; ix < group.length(); ix++) {
			char c = group.charAt(ix);
			if (!Character.isDigit(c) && c != '-') {
				containsLetters = true;
				break;
			}
		}
		return containsLetters;
	}
	

	/**
	 * Returns a pattern used to identify headings.
	 */
	private Pattern getHeadingPattern() {
		if (headingRegex == null) {
			// Only tried when the verse pattern fails. For example "12s1" is a heading with
			// reference "12", and the whole line is kept as the heading text.
			headingRegex = Pattern.compile("^([0-9]*)([a-z]+)([0-9]+)$");
		}
		return headingRegex;
	}

	
	/**
	 * Parse a verse reference and store its parts and level in the key.
	 */
	private void parseReference(VerseKey key, String value) {
		
		String line = PathUtils.normalize(value);
		TextLevel level = TextLevel.NONE;
		
		Matcher matcher = verseRegex.matcher(line);
		if (matcher.find()) {
			// a verse reference
			String range = "";
			if (matcher.group(1) != null) { 
				range = matcher.group(1);
			}
			String phrase = "";
			if (matcher.group(2) != null) {
				phrase = matcher.group(2);
			}
			String phraseNum = matcher.group(3);
			String punctuation = matcher.group(4);
			if (PathUtils.isNotEmpty(punctuation)) {
				key.setPunctuation(punctuation);
			}
			if (PathUtils.isNotEmpty(phraseNum)) {
				// phrase level reference
				level = TextLevel.PHRASE_LEVEL;
				key.setReference(range);
				key.setPhrase(phrase);
				int seq = PathUtils.toInt(phraseNum);
				// "_1" and "_0" leave the sequence unset.
				if (seq>1) { // the sequence is only set after the first phrase
					key.setSequence(seq);
				}
			} else if (PathUtils.isNotEmpty(phrase)) {
				// phrase level reference with no phrase number.
				level = TextLevel.PHRASE_LEVEL;
				key.setReference(range);
				key.setPhrase(phrase);
			} else {
				// verse level reference
				level = TextLevel.VERSE_LEVEL;
				key.setReference(range);
			}
		} else {
			matcher = getHeadingPattern().matcher(line);
			if (matcher.find()) {
				// section heading
				String verseRef = "";
				if (matcher.group(1) != null) {
					verseRef = matcher.group(1);
				}
				key.setReference(verseRef);
				key.setHeading(line);
				level = TextLevel.HEADING_LEVEL;
			}
		}
		// Stays NONE when neither pattern matches; the level is set on the key in every case.
		key.setLevel(level);
	}
	
	/**
	 * Parse the tab-formatted text lines representing a list of timings,
	 * or the entire text of the book.
	 */
	public void parseLines(List<String> lines, Book book, 
			       List<String> referencePrefixes) {

		boolean firstLine = true;
		boolean awaitingEnd = false;
		VerseKey prevKey = null;
		
		compileVersePattern(referencePrefixes);
		
		for (String line : lines) {
			if (firstLine) {
				// Clean up special characters at the start of the file.
				line = PathUtils.removeLeadingMarks(line);
				firstLine = false;
			}
			if (line.startsWith("\\")) {
				// A "\key value" line sets a book property
				int ix = line.indexOf(" ");
				// Property lines with no space are ignored.
				if (ix>0) {
					String key = line.substring(1, ix);
					String val = line.substring(ix+1);
					book.getConfig().getProperties().put(key, val);
				}
			} else {
				// Tab-separated line: lookup, range text and reference
				int tabIx1 = line.indexOf("\t");	
				// Lines with no tab, or starting with a tab, are skipped entirely.
				if (tabIx1 > 0) {
					String lookup = line.substring(0, tabIx1);
					// The previous key had equal start and end times, so this line's first column
					// supplies its end time.
					if (awaitingEnd) {
						prevKey.parseEndTime(lookup);
					}
					int tabIx2 = line.indexOf("\t", tabIx1+1);
					if (tabIx2 > 0) {
						// Everything after the second tab, trimmed, is the reference.
						String ref = line.substring(tabIx2+1).trim();
						// "-" and "." add no key. awaitingEnd is left as it was, so the next
						// timing line's first column also goes to the same previous key.
						if (!ref.equals("-") && !ref.equals(".")) {
							VerseKey key = book.addTiming(lookup, line.substring(tabIx1+1, tabIx2));
							awaitingEnd = key.getStartTime() == key.getEndTime();
							parseReference(key, ref);
							prevKey = key;
						}
					}
				}
			}
		}
		// Runs after every line is read, so property lines anywhere in the file take effect.
		book.getConfig().apply();
	}
	
}
