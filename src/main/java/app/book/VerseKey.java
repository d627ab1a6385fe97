package app.book;

import app.ui.util.PathUtils;

public class VerseKey {

    private String book;
    private String chapter;
    private String heading;
    private int startVerse;
    private int endVerse;
    private int sequence;
    private String reference;
    private String subtitle;
    private TextLevel level;

    public VerseKey() {
        resetFields();
    }

    public VerseKey(String firstReference, String lastReference) {
        resetFields();
        parseStartVerse(firstReference);
        parseEndVerse(lastReference);
        if(endVerse - startVerse < 10) endVerse = startVerse;
    }

    // Joins the parts with "=" unless the first part is empty or already delimited
    public static String joinKey(String part1, String part2) {
        String delim = "";
        if(!(PathUtils.isEmpty(part1) || PathUtils.isDelimited(part1))) delim =  "=";
        return part1 + delim + part2;
    }

    private void resetFields() {

        reference = "";
        book = "";
        sequence = 0;
        subtitle = "";
        heading = "";
        level = TextLevel.NONE;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getVerseCount() {
        int verseCount = getEndVerse() - getStartVerse();
        return verseCount;
    }

    public int getEndVerse() {
        return endVerse;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public String getKey() {

        String key = "";

        switch(level) {

            case VERSE_LEVEL:
                key = reference;
                break;

            case PHRASE_LEVEL:
                key = VerseKey.joinKey(reference, book);
                break;

            case HEADING_LEVEL:
                key = heading;
                break;

            default:
                break;
        }

        if(hasSequence()) key += "_" + sequence;
        return key;
    }

    public TextLevel getLevel() {
        return level;
    }

    public String getBook() {
        return book;
    }

    public int getStartVerse() {
        return startVerse;
    }

    public int getChapterNumber() {
        return PathUtils.getNumericVerse(reference);
    }
    public String getChapter() {
        return chapter;
    }

    public String getReference() {
        return reference;
    }

    public Integer getSequence() {
        return sequence;
    }

    public boolean hasVerses() {
        return getVerseCount() > 0;
    }

    public boolean hasBook() {
        return PathUtils.isNotEmpty(book);
    }

    public boolean hasChapter() {
        return PathUtils.isNotEmpty(chapter);
    }

    public boolean hasSequence() {
        return sequence > 0;
    }

    public boolean matches(String matchRef) {

        boolean match = true;

        if(isRange()) {

            int startRef = PathUtils.getRangeStart(reference);
            int endRef = PathUtils.getRangeEnd(reference);
            if(matchRef.contains("-")) {
                int startMatch = PathUtils.getRangeStart(matchRef);
                int endMatch = PathUtils.getRangeEnd(matchRef);
                if(startMatch < startRef || startMatch > endRef) {
                    if(endMatch < startRef || endMatch > endRef) match = false;
                }
            }
            else {
                int numericVerse = PathUtils.getNumericVerse(matchRef);
               if(numericVerse < startRef || numericVerse > endRef) match = false;
            }
        }

        else match = reference.equals(matchRef);

        return match;
    }

    public boolean isRange() {
        return reference != null && reference.contains("-");
    }

    public void setEndVerse(int verseEnd) {
        this.endVerse = verseEnd;
    }

    public void parseEndVerse(String verse) {
        int verseEnd = PathUtils.parseVerseNumber(verse);
        setEndVerse(verseEnd);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setLevel(TextLevel level) {
        this.level = level;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void parseStartVerse(String verse) {
        int parsed = PathUtils.parseVerseNumber(verse);
        startVerse = parsed;
    }

    public VerseKey(String reference) {
        resetFields();
        this.reference = reference;
    }

    // A timing's end is set when it comes after its start
    public boolean hasEndTime() {
        return endVerse > startVerse;
    }
}
