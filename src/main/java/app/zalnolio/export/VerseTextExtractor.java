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
  private String phraseEnds;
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

  private void splitIntoParts(Book audio, VerseKey timing,
      String text) {
    VerseKeyList parts =
        audio.getTimings().getPhrases(timing.getReference(),
            timing.getPhrase());

    StringBuilder sb = new StringBuilder();
    VerseKey current = parts.get(0);
    VerseKey next = parts.getOrNull(1);
    boolean inWord = true;
    int wordNumber = 1;
    int partIndex = 1;

    for (int pos = 0; pos < text.length(); pos++) {
      char ch = text.charAt(pos);
      boolean wordEnds = false;
      sb.append(ch);

      if (next == null) {
        continue;
      }

      boolean nextInWord = pos + 1 < text.length() && isWordCharacter(text, pos + 1,
          wordPunctuation, numberPunctuation);

      if (nextInWord) {
        // the next character starts or continues a word
        if (!inWord) {
          inWord = true;
          wordNumber++;
        }
      } else {
        // the next character ends the word
        if (inWord) {
          wordEnds = true;
          inWord = false;
        }
      }

      if (wordEnds) {
        if (wordNumber == next.getSequence() - 1) {
          current.setText(sb.toString().trim());
          sb.setLength(0);
          partIndex++;
          current = next;
          next = parts.getOrNull(partIndex);
        }
      }
    }

    if (current != null) {
      current.setText(sb.toString().trim());
    }
  }

  private void initPunctuation() {
    String phraseEndChars = settings.getPhraseEndChars();
    this.numberPunctuation = ".,:-;";
    this.wordPunctuation = ".-'\u2019";
    this.closingQuotes = "\u2019\u201d\u00BB\u203A\"";
    this.closingSingleQuotes = "\u2019\u201d\u00BB\u203A";
    this.closingBrackets = ")]";
    this.phraseEnds = normalizeText(phraseEndChars);
  }

  public static boolean isWordCharacter(String value, int pos,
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

  private boolean isPhraseEnd(char ch) {
    return this.phraseEnds.indexOf(ch) >= 0;
  }

  public static String normalizeText(String value) {
    value = value.replace(" ", "");
    value = value.replace("\\s", " ");
    value = PathUtils.unescape(value);
    return value;
  }

  private void splitPhrases(String value,
      List<String> phrases, String invisibleMark) {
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
          boolean endsPhrase = isPhraseEnd(ch);

          if (ch == ',' || ch == ':'
              || ch == ';' || ch == '.') {
            if (Character.isDigit(value.charAt(offset - 1))) {
              char next = value.charAt(offset + 1);
              char next2 = value.charAt(offset + 2);

              if (Character.isDigit(next)
                  || next == ' '
                      && Character.isDigit(next2)) {
                endsPhrase = false;
              }
            }
          }

          if (endsPhrase) {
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
                        && isPhraseEnd(next)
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
              sb.append(invisibleMark);
              phrases.add(sb.toString());
              sb.setLength(0);
            }
          }
        }
      }
    }

    if (sb.length() > 0) {
      sb.append(invisibleMark);
      phrases.add(sb.toString());
    }
  }

  private void collectVerses(EntryList entries,
      Annotation chapterText, String chapter) {
    List<String> phrases = new ArrayList<String>();
    String verse = chapter;
    int headingNumber = 1;
    segmentIndex = 0;

    for (Element node : chapterText.getElements()) {
      String code = node.getMarker();
      String text = node.getText();
      boolean appendNode = true;
      String invisibleMark = "";

      EnumSet<MarkerType> markerTypes =
          MarkerEntry.getTypes(getMarkerDefs().get(code));

      if (markerTypes.contains(MarkerType.INVISIBLE)) {
        invisibleMark = "#.#";
      }

      if (markerTypes.contains(MarkerType.VERSE_NUMBER)) {
        addVerseEntries(entries, verse, phrases);
        verse = node.getNumber();
        phrases.clear();
        segmentIndex = 0;
      } else if (markerTypes
          .contains(MarkerType.SECTION_HEADING)) {
        String subcode = PathUtils.stripDigits(code);
        if (this.settings.getSectionHeadings()
            && (subcode.equals("s")
                || subcode.equals("is"))) {
          addVerseEntries(entries, verse, phrases);
          phrases.clear();
          entries.addEntry(chapter + subcode
              + Integer.toString(headingNumber), text.trim());
          headingNumber++;
        }

        appendNode = false;
      }

      if (appendNode) {
        if (PathUtils.isNotEmpty(text)) {
          text = formatText(text).trim();
          splitPhrases(text, phrases, invisibleMark);
        }
      }
    }

    addVerseEntries(entries, verse, phrases);

    if (this.settings.isAeneasFormat()) {
      applyRules(entries);
    }
  }

  private void addVerseEntries(EntryList entries,
      String verse, List<String> phrases) {
    String value = "";

    if (phrases.isEmpty()) {
      return;
    } else if (phrases.size() == 1) {
      value = phrases.get(0);

      // invisible text is stored under the "." key
      if (value.endsWith("#.#")) {
        verse = ".";
        value = PathUtils.left(value, value.length() - 3);
      }

      entries.addEntry(verse, value.trim());
    } else {
      if (this.settings.getLevel() == TextLevel.VERSE_LEVEL) {
        StringBuilder sb = new StringBuilder();
        for (String phrase : phrases) {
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
        // for each phrase in the phrases list
        for (String phrase : phrases) {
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
    String chapter = "";

    collectVerses(entries, chapterText, chapter);

    return entries;
  }

  private EntryList extractBook(Book2 book) {
    EntryList entries = new EntryList();

    String chapter = "";

    for (Annotation chapterText : book.getPages()) {
      chapter = chapterText.getNumberText();
      collectVerses(entries, chapterText, chapter);
    }

    return entries;
  }

  public void applyVerseText(Book2 book,
      Annotation chapterText) {
    Book audio = book
        .getAudioFor(chapterText);

    if (audio.hasTimings()) {
      EntryList entries =
          extractVerses(book, chapterText);

      audio.getTimings().sort();

      for (VerseKey timing : audio.getTimings()) {
        Entry item;
        String content = "";

        switch (timing.getLevel()) {
          case VERSE_LEVEL:
            StringBuilder verseText = new StringBuilder();
            for (Entry entry : entries) {
              if (PathUtils.isPhraseKey(entry.getKey())) {
                String entryVerse = PathUtils.toReference(entry.getKey());

                if (timing.getReference().equals(entryVerse)) {
                  if (verseText.length() > 0) {
                    verseText.append(" ");
                  }

                  verseText.append(entry.getValue());
                }
              }
            }

            content = verseText.toString();
            break;

          case HEADING_LEVEL:
            item =
                entries.findEntry(timing.getKey());

            if (item != null) {
              content = item.getValue();
            }
            break;

          case PHRASE_LEVEL:
            if (timing.hasSequence()) {
              String phraseText = timing.getText();

              if (PathUtils.isEmpty(phraseText)) {
                item = entries
                    .findEntry(VerseKey.joinKey(timing.getReference(),
                        timing.getPhrase()));

                if (item != null) {
                  splitIntoParts(audio, timing, item.getValue());
                }
              }

              continue;
            } else {
              item =
                  entries.findEntry(timing.getKey());

              if (item != null) {
                content = item.getValue();
              }
            }

            break;

          default:
            continue;
        }

        timing.setText(content);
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
