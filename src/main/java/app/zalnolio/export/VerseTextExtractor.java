package app.zalnolio.export;

import app.book.Annotation;
import app.book.Book;
import app.book.Book2;
import app.book.Element;
import app.book.TextLevel;
import app.book.VerseKey;
import app.book.VerseKeyList;
import app.render.TextRenderer;
import app.zalnolio.marker.MarkerEntry;
import app.zalnolio.marker.MarkerType;
import app.zalnolio.marker.UsfmMarkerMap;
import app.ui.model.RegexList;
import common.html.HtmlTags;
import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class VerseTextExtractor extends TextRenderer {
  private ExportSettings settings;
  private UsfmMarkerMap markerDefs;
  private String numberPunctuation;
  private String wordPunctuation;
  private String validChars;
  private String closingQuotes;
  private String closingSingleQuotes;
  private String closingBrackets;
  private int segmentIndex = 0;

  public VerseTextExtractor(ExportSettings settings, UsfmMarkerMap markerDefs) {
    this.settings = settings;
    this.markerDefs = markerDefs;

    initPunctuation();
  }

  private UsfmMarkerMap getMarkerDefs() {
    return this.markerDefs;
  }

  private String indexToLabel(int value) {
    return VerseKeyList.getLabel(value);
  }

  private void splitIntoPhrases(Book book, VerseKey level,
      String value) {
    VerseKeyList phrases =
        book.getTimings().getPhrases(level.getReference(),
            level.getPhrase());

    StringBuilder sb = new StringBuilder();
    VerseKey current = phrases.get(0);
    VerseKey next = phrases.getOrNull(1);
    boolean inQuotes = true;
    int phraseNum = 1;
    int phraseIndex = 1;

    for (int pos = 0; pos < value.length(); pos++) {
      char ch = value.charAt(pos);
      boolean endPhrase = false;
      sb.append(ch);

      if (next == null) {
        continue;
      }

      boolean isPunct = pos + 1 < value.length() && isInnerPunctuation(value, pos + 1,
          wordPunctuation, numberPunctuation);

      if (isPunct) {
        // the next character starts or continues a word
        if (!inQuotes) {
          inQuotes = true;
          phraseNum++;
        }
      } else {
        // the next character ends the word
        if (inQuotes) {
          endPhrase = true;
          inQuotes = false;
        }
      }

      if (endPhrase) {
        if (phraseNum == next.getSequence() - 1) {
          current.setText(sb.toString().trim());
          sb.setLength(0);
          phraseIndex++;
          current = next;
          next = phrases.getOrNull(phraseIndex);
        }
      }
    }

    if (current != null) {
      current.setText(sb.toString().trim());
    }
  }

  private void initPunctuation() {
    String projectName = settings.getPhraseEndChars();
    this.numberPunctuation = ".,:-;";
    this.wordPunctuation = ".-'\u2019";
    this.closingQuotes = "\u2019\u201d\u00BB\u203A\"";
    this.closingSingleQuotes = "\u2019\u201d\u00BB\u203A";
    this.closingBrackets = ")]";
    this.validChars = normalizeText(projectName);
  }

  public static boolean isInnerPunctuation(String value, int pos,
      String wordPunct, String numberPunct) {
    boolean result = true;
    char ch = value.charAt(pos);

    // if this character is punctuation...
    if (!Character.isLetterOrDigit(ch)
        && !PathUtils.isMark(ch)) {
      result = false;

      // if this punctuation could appear in words...
      if (wordPunct.indexOf(ch) >= 0) {
        // if ch appears to be in the middle of a word
        if (pos > 0 && pos < value.length() - 1) {
          char prev = value.charAt(pos - 1);
          char next = value.charAt(pos + 1);
          result = Character.isLetter(prev)
              && Character.isLetter(next);
        }
      } else if (numberPunct.indexOf(ch) >= 0) {
        // if ch appears to be in the middle of a number
        if (pos > 0 && pos < value.length() - 1) {
          char prev = value.charAt(pos - 1);
          char next = value.charAt(pos + 1);
          result = Character.isDigit(prev)
              && Character.isDigit(next);
        }
      }
    }

    return result;
  }

  private boolean isClosingBracket(char ch) {
    return this.closingBrackets.indexOf(ch) >= 0;
  }

  private boolean isClosingQuote(char ch) {
    return this.closingQuotes.indexOf(ch) >= 0;
  }

  private boolean isClosingSingleQuote(char ch) {
    return this.closingSingleQuotes.indexOf(ch) >= 0;
  }

  private boolean isValidChar(char ch) {
    return this.validChars.indexOf(ch) >= 0;
  }

  public static String normalizeText(String value) {
    value = value.replace(" ", "");
    value = value.replace("\\s", " ");
    value = PathUtils.unescape(value);
    return value;
  }

  private void splitPhrases(String value,
      List<String> tabs, String careMarker) {
    int len = value.length();

    StringBuilder sb = new StringBuilder(value.length());
    boolean inTag = false;

    for (int offset = 0; offset < len; offset++) {
      char ch = value.charAt(offset);
      sb.append(ch);

      if (ch == '<' && !inTag) {
        if (offset < len - 1) {
          // only a known tag is skipped up to its '>'
          char next = value.charAt(offset + 1);

          if (Character.isLetter(next)) {
            inTag = HtmlTags.isKnownTag(HtmlTags.readTag(value, offset));
          }
        }
      } else if (ch == '>' && inTag) {
        inTag = false;
      } else {
        if (!inTag && offset > 0
            && offset < len - 4) {
          boolean isValid = isValidChar(ch);

          if (ch == ',' || ch == ':'
              || ch == ';' || ch == '.') {
            if (Character.isDigit(value.charAt(offset - 1))) {
              char next = value.charAt(offset + 1);
              char next2 = value.charAt(offset + 2);

              if (Character.isDigit(next)
                  || next == ' '
                      && Character.isDigit(next2)) {
                isValid = false;
              }
            }
          }

          if (isValid) {
            // if this is a word separator
            if (ch == ' ') {
              // move back to
              // overwrite the space
              offset--;
              sb.setLength(sb.length() - 1);
            } else if (ch == '\u0591') {
              while (offset < len - 1) {
                char next = value.charAt(offset + 1);

                if (!Character.isAlphabetic(next)) {
                  break;
                }

                offset++;
                sb.append(next);
              }
            }

            // if we have trailing characters that
            // are really part of the last word...
            if (offset < len - 1) {
              char next = '\u0000';
              char next2 = '\u0000';

              if (offset < len - 1) {
                next = value.charAt(offset + 1);
              }

              boolean atEnd = offset >= len - 2;

              while (true) {
                if (atEnd) {
                  next2 = '\u0000';
                } else {
                  next2 = value.charAt(offset + 2);
                }

                // if this is a trailing
                // character...
                if (isClosingQuote(next)
                    || isClosingBracket(next)
                    || next != ' '
                        && isValidChar(next)
                    || next == '>'
                    || next == ' '
                        && (isClosingSingleQuote(next2)
                            || isClosingBracket(next2)
                            || next2 == '>')) {
                  sb.append(next);

                  if (next == ' ') {
                    sb.append(next2);
                    offset += 2;
                  } else {
                    offset++;
                  }

                  if (offset < len - 1) {
                    next = value.charAt(offset + 1);
                    atEnd = offset >= len - 2;
                  } else {
                    break;
                  }
                } else {
                  // break out of loop
                  break;
                }
              }
            }

            // skip to the next word
            while (offset < len - 1) {
              if (value.charAt(offset + 1) != ' ') {
                break;
              }

              offset++;
            }

            // if we have data in the buffer...
            if (sb.length() > 0) {
              sb.append(careMarker);
              tabs.add(sb.toString());
              sb.setLength(0);
            }
          }
        }
      }
    }

    if (sb.length() > 0) {
      sb.append(careMarker);
      tabs.add(sb.toString());
    }
  }

  private void collectVerses(EntryList entries,
      Annotation chapterText, String chapter) {
    List<String> tabs = new ArrayList<String>();
    String verse = chapter;
    int index = 1;
    segmentIndex = 0;

    for (Element node : chapterText.getElements()) {
      String code = node.getMarker();
      String skip = node.getText();
      boolean appendNode = true;
      String careMarker = "";

      EnumSet<MarkerType> markerTypes =
          MarkerEntry.getTypes(getMarkerDefs().get(code));

      if (markerTypes.contains(MarkerType.INVISIBLE)) {
        careMarker = "#.#";
      }

      if (markerTypes.contains(MarkerType.VERSE_NUMBER)) {
        addVerseEntries(entries, verse, tabs);
        verse = node.getNumber();
        tabs.clear();
        segmentIndex = 0;
      } else if (markerTypes
          .contains(MarkerType.SECTION_HEADING)) {
        String subcode = PathUtils.stripDigits(code);
        if (this.settings.getSectionHeadings()
            && (subcode.equals("s")
                || subcode.equals("is"))) {
          addVerseEntries(entries, verse, tabs);
          tabs.clear();
          entries.addEntry(chapter + subcode
              + Integer.toString(index), skip.trim());
          index++;
        }

        appendNode = false;
      }

      if (appendNode) {
        if (PathUtils.isNotEmpty(skip)) {
          skip = formatText(skip).trim();
          splitPhrases(skip, tabs, careMarker);
        }
      }
    }

    addVerseEntries(entries, verse, tabs);

    if (this.settings.isAeneasFormat()) {
      applyRules(entries);
    }
  }

  private void addVerseEntries(EntryList entries,
      String verse, List<String> tabs) {
    String value = "";

    if (tabs.isEmpty()) {
      return;
    } else if (tabs.size() == 1) {
      value = tabs.get(0);

      // invisible text is stored under the "." key
      if (value.endsWith("#.#")) {
        verse = ".";
        value = PathUtils.left(value, value.length() - 3);
      }

      entries.addEntry(verse, value.trim());
    } else {
      if (this.settings.getLevel() == TextLevel.VERSE_LEVEL) {
        StringBuilder sb = new StringBuilder();
        for (String phrase : tabs) {
          phrase = phrase.trim();

          if (phrase.endsWith("#.#")) {
            phrase = PathUtils.left(phrase, phrase.length() - 3);
          }

          if (sb.length() > 0) {
            sb.append(" ");
          }

          sb.append(phrase);
        }

        entries.addEntry(verse, sb.toString());
      } else {
        // for each phrase in the tabs list
        for (String phrase : tabs) {
          value = "";

          if (phrase.endsWith("#.#")) {
            value = ".";
            phrase = PathUtils.left(phrase, phrase.length() - 3);
          } else {
            if (this.settings.needsPhraseSplit()
                || PathUtils.isEmpty(verse)) {
              value = VerseKey.joinKey(verse, indexToLabel(segmentIndex));
            } else if (segmentIndex == 0) {
              value = verse;
            }

            segmentIndex++;
          }

          entries.addEntry(value, phrase.trim());
        }
      }
    }
  }

  private void applyRules(EntryList entries) {
    RegexList regex = settings.getProjectRules();

    if (regex != null) {
      for (Entry entry : entries) {
        entry.setValue(regex.applyAll(entry.getValue(), 0));
      }
    }
  }

  private EntryList extractChapter(Annotation chapterText) {
    EntryList entries = new EntryList();
    String verse = "";

    collectVerses(entries, chapterText, verse);

    return entries;
  }

  private EntryList extractBook(Book2 book) {
    EntryList entries = new EntryList();

    String verse = "";

    for (Annotation chapterText : book.getPages()) {
      verse = chapterText.getNumberText();
      collectVerses(entries, chapterText, verse);
    }

    return entries;
  }

  public void applyVerseText(Book2 book2,
      Annotation chapterText) {
    Book book = book2
        .getAudioFor(chapterText);

    if (book.hasTimings()) {
      EntryList list =
          extractVerses(book2, chapterText);

      book.getTimings().sort();

      for (VerseKey verse : book.getTimings()) {
        Entry item;
        String content = "";

        switch (verse.getLevel()) {
          case VERSE_LEVEL:
            StringBuilder appendable = new StringBuilder();
            for (Entry entry : list) {
              if (PathUtils.isPhraseKey(entry.getKey())) {
                String entryVerse = PathUtils.toReference(entry.getKey());

                if (verse.getReference().equals(entryVerse)) {
                  if (appendable.length() > 0) {
                    appendable.append(" ");
                  }

                  appendable.append(entry.getValue());
                }
              }
            }

            content = appendable.toString();
            break;

          case HEADING_LEVEL:
            item =
                list.findEntry(verse.getKey());

            if (item != null) {
              content = item.getValue();
            }
            break;

          case PHRASE_LEVEL:
            if (verse.hasSequence()) {
              String whole = verse.getText();

              if (PathUtils.isEmpty(whole)) {
                item = list
                    .findEntry(VerseKey.joinKey(verse.getReference(),
                        verse.getPhrase()));

                if (item != null) {
                  splitIntoPhrases(book, verse, item.getValue());
                }
              }

              continue;
            } else {
              item =
                  list.findEntry(verse.getKey());

              if (item != null) {
                content = item.getValue();
              }
            }

            break;

          default:
            continue;
        }

        verse.setText(content);
      }
    }
  }

  public EntryList extractVerses(Book2 book,
      Annotation chapterText) {
    EntryList result = null;

    if (book.isSingleFileStory()) {
      result = extractBook(book);
    } else {
      result = extractChapter(chapterText);
    }

    return result;
  }
}
