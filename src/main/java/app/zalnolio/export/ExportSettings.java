/*
 * Carries the options of one export: format, text level, output file name, section-heading and
 * phrase-split flags, phrase-end characters and four layout styles. The constructor gives the
 * chapter and verse styles auto-detected length with fixed margins and spacing, and turns length
 * off for footnotes and headings. isAeneasFormat and needsPhraseSplit derive their answers from
 * the format and flags, and getProjectRules reaches through the project given to setProject.
 */
package app.zalnolio.export;

import app.book.AppContext;
import app.book.Book2;
import app.book.TextLevel;
import app.ui.model.RegexList;

public class ExportSettings {
  private AppContext project = null;
  private ExportFormat format = ExportFormat.NONE;
  private TextLevel level = TextLevel.PHRASE_LEVEL;
  private String fileName = "";
  private LayoutOptions chapterStyle;
  private LayoutOptions verseStyle;
  private LayoutOptions footnoteStyle;
  private LayoutOptions headingStyle;
  private boolean sectionHeadings = false;
  private boolean splitPhrases = false;
  private String phraseEndChars = "";

  public ExportSettings() {
    StorageLocation destination = StorageLocation.APP_DATA;

    TaskMode taskMode = TaskMode.MULTIPLE_TASKS;
    PlaybackTiming playbackTiming = PlaybackTiming.PERCENT_50;

    chapterStyle = new LayoutOptions();
    verseStyle = new LayoutOptions();
    footnoteStyle = new LayoutOptions();
    headingStyle = new LayoutOptions();

    chapterStyle
        .setLengthMode(LengthMode.AUTO_DETECT);
    chapterStyle.setRightMargin(6.0);
    chapterStyle.setLeftMargin(12.0);
    chapterStyle.setSpacing(6.0);

    verseStyle
        .setLengthMode(LengthMode.AUTO_DETECT);
    // The verse style uses exactly half of each chapter value: margins 3 and 6 against 6 and 12,
    // spacing 3 against 6.
    verseStyle.setRightMargin(3.0);
    verseStyle.setLeftMargin(6.0);
    verseStyle.setSpacing(3.0);

    footnoteStyle.setLengthMode(LengthMode.NONE);

    headingStyle.setLengthMode(LengthMode.NONE);
  }

  public String getFileName() {
    return fileName;
  }

  public RegexList getProjectRules() {
    // Without a project there are no rules, so callers get null.
    if (project != null) {
      return project.getSettings()
          .getRules();
    }

    return null;
  }

  public TextLevel getLevel() {
    return level;
  }

  public boolean isAeneasFormat() {
    return this.format == ExportFormat.AENEAS;
  }

  /**
   * True when splitting is switched on or the format is TAB or AENEAS, so either of those formats
   * splits whatever splitPhrases holds.
   */
  public boolean needsPhraseSplit() {
    return this.splitPhrases
        || this.format == ExportFormat.TAB
        || this.format == ExportFormat.AENEAS;
  }

  public boolean getSectionHeadings() {
    return this.sectionHeadings;
  }

  public void prepare(Book2 book) {
  }

  public void setFormat(ExportFormat value) {
    this.format = value;
  }

  public void setSplitPhrases(boolean value) {
    this.splitPhrases = value;
  }

  public void setSectionHeadings(boolean value) {
    this.sectionHeadings = value;
  }

  public void setProject(AppContext value) {
    this.project = value;
  }

  public void setFileName(String value) {
    this.fileName = value;
  }

  // The characters that end a phrase, space separated ("\s" for a space)
  public String getPhraseEndChars() {
    return phraseEndChars;
  }

  public void setPhraseEndChars(String value) {
    this.phraseEndChars = value;
  }
}
