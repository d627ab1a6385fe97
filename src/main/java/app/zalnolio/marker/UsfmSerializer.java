/*
 * Turns marker lines into a book's chapters, header markers and story data, and writes a book back
 * out as marker lines. Each import method resets part of the book and runs parseLines, which
 * tracks the current chapter, the last marker that plain text continues, and a buffer of headings
 * held back until the next chapter-content marker. The project's marker map decides how each code
 * is treated.
 */
package app.zalnolio.marker;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Book2;
import app.book.BookType;
import app.book.Element;
import common.data.TimeRange;
import app.ui.util.PathUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class UsfmSerializer {

  private AppContext project;

  public UsfmSerializer(AppContext project) {
    this.project = project;
  }

  /**
   * Each element becomes one line: backslash and marker, then number and text, each after a space
   * and left out when empty, e.g. v, 3, empty text gives \v 3.
   */
  private void appendLines(List<Element> elements, List<String> lines) {
    StringBuilder buf = new StringBuilder();

    for (Element element : elements) {
      buf.setLength(0);
      buf.append("\\");
      buf.append(element.getMarker());

      if (!element.getNumber().isEmpty()) {
        buf.append(" ");
        buf.append(element.getNumber());
      }

      if (!element.getText().isEmpty()) {
        buf.append(" ");
        buf.append(element.getText());
      }

      lines.add(buf.toString());
    }
  }

  /**
   * With no current chapter the buffered markers are kept, not dropped, so they wait until a
   * chapter exists.
   */
  private void flushMarkers(Annotation chapterText, List<Element> markers) {
    if (chapterText != null) {
      for (Element elem : markers) {
        chapterText.addElement(elem);
      }

      markers.clear();
    }
  }

  private UsfmMarkerMap getMarkerMap() {
    return this.project.getSettings().getMarkerMap();
  }

  private void parseLines(List<String> lines, Book2 book, Annotation chapterText) {
    List<Element> markers = new ArrayList<Element>();
    Element lastMarker = null;
    String number = "";
    boolean isFirst = true;
    book.clearPageCache();

    for (String line : lines) {
      String code = "";

      if (isFirst) {
        line = PathUtils.removeBom(line);
        isFirst = false;
      }

      if (line.startsWith("\\")) {
        int pos = line.indexOf(" ");

        // A space splits the line; for \v 3 In the beginning, code is v, the loops read 3 and
        // leave In the beginning.
        if (pos > 0) {
          code = line.substring(1, pos);
          pos = code.length() + 2;
          int len = line.length();

          if (UsfmMarkerMap.takesNumber(code)) {
            number = "";

            // skip leading spaces
            while (pos < len && line.charAt(pos) == ' ') {
              pos++;
            }

            // read the number
            while (pos < len && line.charAt(pos) != ' ') {
              number += line.charAt(pos);
              pos++;
            }

            // skip spaces after the number
            while (pos < len && line.charAt(pos) == ' ') {
              pos++;
            }

            line = line.substring(pos);
          } else {
            // remove the marker code from the
            // beginning of the line
            if (pos <= len) {
              line = line.substring(pos);
            } else {
              line = "";
            }

            // keep inline and closing markers in the text
            if (MarkerEntry.isInline(getMarkerMap().get(code)) || code.contains("*")) {
              // The marker is put back into the text and the code cleared, so the line is appended
              // to the last marker as content.
              line = "\\" + code + " " + line;
              code = "";
            }

            number = "";
          }
        } else {
          // With no space the rest of the line is the code, as in \p, and there is no text.
          code = line.substring(1);
          number = "";
          line = "";
        }
      }

      // if there is a defined marker code...
      if (PathUtils.isNotEmpty(code)) {
        // check the stylesheet for this marker
        EnumSet<MarkerType> markerTypes = MarkerEntry.getTypes(getMarkerMap().get(code));
        // A code starting with i counts as introduction unless its types include ID.
        boolean isIntro = code.charAt(0) == 'i' && !markerTypes.contains(MarkerType.ID);

        // A chapter marker has no continue, so it falls through to the flush below: headings
        // buffered before it and the c marker itself go into the new chapter.
        if (code.equals("c")) {
          chapterText = book.addChapter(number);
          chapterText.setModified(true);
        } else if (code.equals("cp")) {
          if (chapterText != null) {
            chapterText.setPublishedNumber(line);
          }

          continue;
        } else if (code.equals("cl")) {
          if (chapterText == null) {
            book.setChapterLabel(line);
          }

          continue;
        } else if (markerTypes.contains(MarkerType.STORY)) {
          book.setBookType(BookType.PICTURE_STORY);

          if (code.equals("page")) {
            chapterText = book.addChapter(number);
            chapterText.setModified(true);
          } else if (code.equals("img") && chapterText != null) {
            if (!chapterText.hasBackground()) {
              chapterText.setBackground(line.trim());
            }
          } else if (code.equals("imgms") && chapterText != null) {
            // The first imgms and imgme values on a page win; later ones are ignored, and the
            // range is created on first use.
            if (!chapterText.hasTimeRange()) {
              chapterText.setTimeRange(new TimeRange());
            }

            if (!chapterText.getTimeRange().hasStart()) {
              chapterText.getTimeRange().setStart(line.trim());
            }
          } else if (code.equals("imgme") && chapterText != null) {
            if (!chapterText.hasTimeRange()) {
              chapterText.setTimeRange(new TimeRange());
            }

            if (!chapterText.getTimeRange().hasEnd()) {
              chapterText.getTimeRange().setEnd(line.trim());
            }
          }

          continue;
        } else if (!isIntro
            && markerTypes.contains(MarkerType.SECTION_HEADING)) {
          // Section headings are buffered rather than added, so they land in the chapter of the
          // next content or chapter marker.
          lastMarker = new Element(code, number, line);
          markers.add(lastMarker);
          continue;
        } else if (markerTypes.contains(MarkerType.COMMENT)) {
          // ignore comments
          continue;
        } else if (markerTypes.contains(MarkerType.MAJOR_TITLE)
            && markerTypes.contains(MarkerType.ENDING)) {
          lastMarker = new Element(code, "", line);
          markers.add(lastMarker);
          continue;
        } else if (markerTypes.contains(MarkerType.ID)
            || markerTypes.contains(MarkerType.BOOK_HEADER)
            || markerTypes.contains(MarkerType.MAJOR_TITLE)) {
          lastMarker = book.addHeaderMarker(code, markerTypes, line);
          continue;
        } else if (isIntro) {
          // Once pages exist, buffered markers are flushed into the current chapter before the
          // intro marker goes to the header.
          if (book.hasPages()) {
            flushMarkers(chapterText, markers);
          }

          lastMarker = book.addHeaderMarker(code, markerTypes, line);
          continue;
        } else {
          // if we are missing the \c chapter
          // marker, add one
          if (chapterText == null) {
            chapterText = book.addChapter("");
            chapterText.setModified(true);
          }

          if (project.shouldTrackFeatures()) {
            if (markerTypes.contains(MarkerType.VERSE_NUMBER)) {
              project.getSettings().setFlag("has-verse-numbers", true);
            }
          }
        }

        flushMarkers(chapterText, markers);
        lastMarker = chapterText.addMarker(code, number, line);
      } else if (lastMarker != null && PathUtils.isNotEmpty(line)) {
        // append content to most recent tag
        lastMarker.appendText(line);
      }
    }

    flushMarkers(chapterText, markers);
  }

  public List<String> buildLines(Book2 book) {
    List<String> result = new ArrayList<String>();
    // Output always opens with an id line from the short title, then cover, back matter, intro and
    // each page in order.
    result.add("\\id " + book.getShortTitle());

    appendLines(book.getCoverSection(), result);
    appendLines(book.getBackMatter(), result);
    appendLines(book.getIntroPage().getElements(), result);

    for (Annotation chapterText : book.getPages()) {
      appendLines(chapterText.getElements(), result);
    }

    return result;
  }

  public void importBook(List<String> lines, Book2 book) {
    book.clear();
    parseLines(lines, book, null);

    if (!book.hasPages()) {
      book.getOrCreatePage(1);
    }
  }

  public void importChapter(List<String> lines, Book2 book, Annotation chapterText) {
    // Clearing the chapter first makes the parsed lines replace its content; content lines before
    // any \c are added to it.
    if (chapterText != null) {
      chapterText.clear();
    }

    parseLines(lines, book, chapterText);
  }

  public void importBookReplacing(List<String> lines, Book2 book) {
    // Only the intro page is cleared; existing pages stay, and chapter markers go through
    // book.addChapter.
    book.getIntroPage().clear();
    parseLines(lines, book, null);
  }
}
