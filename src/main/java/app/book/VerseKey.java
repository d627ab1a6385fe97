/*
 * Represents one timed text segment identified by a verse reference, a phrase or a heading. getKey
 * builds the segment's identifier from its level and adds a sequence suffix when one is set.
 * matches tests a reference against the segment, including ranges written with a hyphen. Start and
 * end times come from PathUtils.parseTimeMs and drive the duration checks.
 */
package app.book;

import app.ui.util.PathUtils;

public class VerseKey {

    private String phrase;
    private String text;
    private String heading;
    private int startTime;
    private int endTime;
    private int sequence;
    private String reference;
    private String punctuation;
    private TextLevel level;

    /**
     * resetFields leaves text, startTime and endTime untouched, so text starts null and both times
     * start at 0.
     */
    public VerseKey() {
        resetFields();
    }

    /**
     * A span shorter than 10 collapses the end onto the start, which makes hasEndTime and
     * hasDuration false. Example: start 1000 and end 1005 leave the end at 1000.
     */
    public VerseKey(String startText, String endText) {
        resetFields();
        parseStartTime(startText);
        parseEndTime(endText);
        if(endTime - startTime < 10) endTime = startTime;
    }

    // Joins the parts with "=" unless the first part is empty or already delimited
    public static String joinKey(String part1, String part2) {
        String delim = "";
        if(!(PathUtils.isEmpty(part1) || PathUtils.isDelimited(part1))) delim =  "=";
        return part1 + delim + part2;
    }

    private void resetFields() {

        reference = "";
        phrase = "";
        sequence = 0;
        punctuation = "";
        heading = "";
        level = TextLevel.NONE;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Negative when the end is set before the start; hasDuration treats that as no duration.
     */
    public int getDuration() {
        return getEndTime() - getStartTime();
    }

    public int getEndTime() {
        return endTime;
    }


    public String getPunctuation() {
        return punctuation;
    }


    /**
     * The level picks the base: the reference, the reference joined to the phrase, the heading, or
     * nothing for NONE. A positive sequence then appends an underscore and the number, so a NONE
     * key with sequence 2 is "_2".
     */
    public String getKey() {

        String key = "";

        switch(level) {

            case VERSE_LEVEL:
                key = reference;
                break;

            case PHRASE_LEVEL:
                key = VerseKey.joinKey(reference, phrase);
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

    public String getPhrase() {
        return phrase;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getChapterNumber() {
        return PathUtils.getNumericVerse(reference);
    }
    public String getText() {
        return text;
    }

    public String getReference() {
        return reference;
    }

    public Integer getSequence() {
        return sequence;
    }

    public boolean hasDuration() {
        return getDuration() > 0;
    }

    public boolean hasPhrase() {
        return PathUtils.isNotEmpty(phrase);
    }

    public boolean hasText() {
        return PathUtils.isNotEmpty(text);
    }

    public boolean hasSequence() {
        return sequence > 0;
    }

    /**
     * For a range reference, a range argument matches when either of its endpoints lies inside the
     * range, and a single argument matches when its numeric verse does. Otherwise the two
     * references must be equal. Example: for a reference range of 1 to 5, an argument range of 4
     * to 8 matches because its start 4 is inside, while 6 to 8 does not.
     */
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

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void parseEndTime(String time) {
        setEndTime(PathUtils.parseTimeMs(time));
    }

    public void setPunctuation(String punctuation) {
        this.punctuation = punctuation;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setLevel(TextLevel level) {
        this.level = level;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void parseStartTime(String time) {
        startTime = PathUtils.parseTimeMs(time);
    }

    /**
     * Both times stay 0, so this key has no duration until times are set.
     */
    public VerseKey(String reference) {
        resetFields();
        this.reference = reference;
    }

    // A timing's end is set when it comes after its start
    public boolean hasEndTime() {
        return endTime > startTime;
    }
}
