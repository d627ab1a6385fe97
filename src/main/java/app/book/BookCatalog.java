/*
 * Answers questions about standard book codes from a fixed table whose rows hold each code's short
 * name, long name, number, category, subcategory and chapter count. Each lookup is a linear,
 * case-insensitive scan that stops at the first matching row. Scans key on the code column, except
 * findIdByShortName, which keys on the short name. Category drives the testament checks: OT, NT
 * and DC rows count as scripture, while front and back matter rows have an empty category and act
 * like unknown codes there. Bible.createBook uses getCategory and getSubcategory to set each new
 * book's group and subgroup.
 */
package app.book;

import app.ui.util.PathUtils;

/**
 * Has only static members. The table is private, so callers reach it through the lookup methods
 * below.
 */
public class BookCatalog {

    // Columns: id, short name, long name, number, category, subcategory, chapter count
    private static final String[][] table = {

            {"FRT","","","1","","",""}
            , {"INT","","","2","","",""}
            , {"GEN","Gen","Genesis","11","OT","Pentateuch","50"}
            , {"EXO","Exod","Exodus","12","OT","Pentateuch","40"}
            , {"LEV","Lev","Leviticus","13","OT","Pentateuch","27"}
            , {"NUM","Num","Numbers","14","OT","Pentateuch","36"}
            , {"DEU","Deut","Deuteronomy","15","OT","Pentateuch","34"}
            , {"JOS","Josh","Joshua","16","OT","Historical","24"}
            , {"JDG","Judg","Judges","17","OT","Historical","21"}
            , {"RUT","Ruth","Ruth","18","OT","Historical","4"}
            , {"1SA","1Sam","1 Samuel","19","OT","Historical","31"}
            , {"2SA","2Sam","2 Samuel","20","OT","Historical","25"}
            , {"1KI","1Kgs","1 Kings","21","OT","Historical","22"}
            , {"2KI","2Kgs","2 Kings","22","OT","Historical","25"}
            , {"1CH","1Chr","1 Chronicles","23","OT","Historical","29"}
            , {"2CH","2Chr","2 Chronicles","24","OT","Historical","36"}
            , {"EZR","Ezra","Ezra","25","OT","Historical","10"}
            , {"NEH","Neh","Nehemiah","26","OT","Historical","13"}
            , {"EST","Esth","Esther","27","OT","Historical","10"}
            , {"JOB","Job","Job","28","OT","PoetryWisdom","42"}
            , {"PSA","Ps","Psalms","29","OT","PoetryWisdom","150"}
            , {"PRO","Prov","Proverbs","30","OT","PoetryWisdom","31"}
            , {"ECC","Eccl","Ecclesiastes","31","OT","PoetryWisdom","14"}
            , {"SNG","Song","Song of Songs","32","OT","PoetryWisdom","8"}
            , {"ISA","Isa","Isaiah","33","OT","MajorProphet","66"}
            , {"JER","Jer","Jeremiah","34","OT","MajorProphet","52"}
            , {"LAM","Lam","Lamentations","35","OT","MajorProphet","5"}
            , {"EZK","Ezek","Ezekiel","36","OT","MajorProphet","48"}
            , {"DAN","Dan","Daniel","37","OT","MajorProphet","14"}
            , {"HOS","Hos","Hosea","38","OT","MinorProphet","14"}
            , {"JOL","Joel","Joel","39","OT","MinorProphet","4"}
            , {"AMO","Amos","Amos","40","OT","MinorProphet","9"}
            , {"OBA","Obad","Obadiah","41","OT","MinorProphet","1"}
            , {"JON","Jonah","Jonah","42","OT","MinorProphet","4"}
            , {"MIC","Mic","Micah","43","OT","MinorProphet","7"}
            , {"NAM","Nah","Nahum","44","OT","MinorProphet","3"}
            , {"HAB","Hab","Habakkuk","45","OT","MinorProphet","3"}
            , {"ZEP","Zeph","Zephaniah","46","OT","MinorProphet","3"}
            , {"HAG","Hag","Haggai","47","OT","MinorProphet","2"}
            , {"ZEC","Zech","Zechariah","48","OT","MinorProphet","14"}
            , {"MAL","Mal","Malachi","49","OT","MinorProphet","4"}
            , {"TOB","Tob","Tobit","80","DC","Deuterocanonical","14"}
            , {"JDT","Jdt","Judith","81","DC","Deuterocanonical","16"}
            , {"ESG","EsthGr","Greek Esther","82","DC","Deuterocanonical","16"}
            , {"WIS","Wis","Wisdom","83","DC","Deuterocanonical","19"}
            , {"SIR","Sir","Sirach","84","DC","Deuterocanonical","51"}
            , {"BAR","Bar","Baruch","85","DC","Deuterocanonical","6"}
            , {"LJE","EpJer","Letter of Jeremiah","86","DC","Deuterocanonical","1"}
            , {"S3Y","PsAzar","Prayer of Azariah","87","DC","Deuterocanonical","1"}
            , {"SUS","Sus","Susanna","88","DC","Deuterocanonical","1"}
            , {"BEL","Bel","Bel and the Dragon","89","DC","Deuterocanonical","1"}
            , {"1MA","1Macc","1 Maccabees","90","DC","Deuterocanonical","16"}
            , {"2MA","2Macc","2 Maccabees","91","DC","Deuterocanonical","15"}
            , {"1ES","1Esd","1 Esdras","92","DC","Deuterocanonical","9"}
            , {"MAN","PrMan","Prayer of Manasseh","93","DC","Deuterocanonical","1"}
            , {"PS2","AddPs","Psalm 151","94","DC","Deuterocanonical","1"}
            , {"3MA","3Macc","3 Maccabees","95","DC","Deuterocanonical","7"}
            , {"2ES","2Esd","2 Esdras","96","DC","Deuterocanonical","16"}
            , {"4MA","4Macc","4 Maccabees","97","DC","Deuterocanonical","18"}
            , {"MAT","Matt","Matthew","140","NT","Gospel","28"}
            , {"MRK","Mark","Mark","141","NT","Gospel","16"}
            , {"LUK","Luke","Luke","142","NT","Gospel","24"}
            , {"JHN","John","John","143","NT","Gospel","21"}
            , {"ACT","Acts","Acts","144","NT","Acts","28"}
            , {"ROM","Rom","Romans","145","NT","PaulineEpistle","16"}
            , {"1CO","1Cor","1 Corinthians","146","NT","PaulineEpistle","16"}
            , {"2CO","2Cor","2 Corinthians","147","NT","PaulineEpistle","13"}
            , {"GAL","Gal","Galatians","148","NT","PaulineEpistle","6"}
            , {"EPH","Eph","Ephesians","149","NT","PaulineEpistle","6"}
            , {"PHP","Phil","Philippians","150","NT","PaulineEpistle","4"}
            , {"COL","Col","Colossians","151","NT","PaulineEpistle","4"}
            , {"1TH","1Thess","1 Thessalonians","152","NT","PaulineEpistle","5"}
            , {"2TH","2Thess","2 Thessalonians","153","NT","PaulineEpistle","3"}
            , {"1TI","1Tim","1 Timothy","154","NT","PaulineEpistle","6"}
            , {"2TI","2Tim","2 Timothy","155","NT","PaulineEpistle","4"}
            , {"TIT","Titus","Titus","156","NT","PaulineEpistle","3"}
            , {"PHM","Phlm","Philemon","157","NT","PaulineEpistle","1"}
            , {"HEB","Heb","Hebrews","158","NT","GeneralEpistle","13"}
            , {"JAS","Jas","James","159","NT","GeneralEpistle","5"}
            , {"1PE","1Pet","1 Peter","160","NT","GeneralEpistle","5"}
            , {"2PE","2Pet","2 Peter","161","NT","GeneralEpistle","3"}
            , {"1JN","1John","1 John","162","NT","GeneralEpistle","5"}
            , {"2JN","2John","2 John","163","NT","GeneralEpistle","1"}
            , {"3JN","3John","3 John","164","NT","GeneralEpistle","1"}
            , {"JUD","Jude","Jude","165","NT","GeneralEpistle","1"}
            , {"REV","Rev","Revelation","166","NT","Revelation","22"}
            , {"BAK","","Back Matter","500","","",""}
            , {"CNC","","Concordance","501","","", ""}
            , {"GLO","","Glossary","502","","",""}
            , {"TDX","","Topical Index","503","","",""}
            , {"NDX","","Names Index","504","","",""}
    };

    /**
     * Unknown codes give an empty string, never null, and so does null, since
     * equalsIgnoreCase(null) is false. Example: "gen" matches the GEN row and returns "OT".
     */
    public static String getCategory(String shortTitle)
    {
        String category = "";

        for (String[] row : table) {
            if (row[0].equalsIgnoreCase(shortTitle)) {
                category = row[4];
                break;
            }
        }

        return category;
    }

    /**
     * Returns 0 for unknown codes and also for listed rows with an empty chapter column, such as
     * GLO. Otherwise the column is parsed, so "PSA" gives 150.
     */
    public static int getChapterCount(String shortTitle)
    {
        int n = 0;

        for (String[] row : table) {
            if (row[0].equalsIgnoreCase(shortTitle)) {
                String cc = row[6];
                if (PathUtils.isNotEmpty(cc)) n = Integer.parseInt(cc);
                break;
            }
        }

        return n;
    }

    /**
     * Returns null for an unknown code but an empty string for a listed code with no short name,
     * such as FRT, so callers can tell the two apart. Example: "1sa" gives "1Sam".
     */
    public static String getShortName(String shortTitle)
    {
        String shortName = null;

        for (String[] row : table) {
            if (row[0].equalsIgnoreCase(shortTitle)) {
                shortName = row[1];
                break;
            }
        }

        return shortName;
    }

    /**
     * Reverses getShortName: it matches the short-name column case-insensitively and returns that
     * row's code, or null when nothing matches. Example: "ps" gives "PSA".
     */
    public static String findIdByShortName(String shortName)
    {
        String id = null;

        for (String[] row : table) {
            if (row[1].equalsIgnoreCase(shortName)) {
                id = row[0];
                break;
            }
        }

        return id;
    }

    /**
     * Uses the same scan as getCategory but reads the subcategory column. "ROM" gives
     * "PaulineEpistle", and unknown codes give an empty string.
     */
    public static String getSubcategory(String shortTitle)
    {
        String subcategory = "";

        for (String[] row : table) {
            if (row[0].equalsIgnoreCase(shortTitle)) {
                subcategory = row[5];
                break;
            }
        }

        return subcategory;
    }

    /**
     * True only for rows whose category is OT, NT or DC. Each check rescans the table, so a code
     * that matches none costs three full scans.
     */
    public static boolean isBible(String code) {
        return isNewTestament(code) || isOldTestament(code) || isDeuterocanonical(code);
    }

    /**
     * getCategory never returns null, so equals needs no null check. The three testament checks
     * differ only in the category they compare.
     */
    public static boolean isDeuterocanonical(String shortTitle) {
        return getCategory(shortTitle).equals("DC");
    }

    /**
     * Example: "rev" gives true, while "GLO" gives false because its category is empty.
     */
    public static boolean isNewTestament(String shortTitle) {
        return getCategory(shortTitle).equals("NT");
    }

    /**
     * Example: "MAL" gives true, while "TOB" gives false because Tobit is listed as DC.
     */
    public static boolean isOldTestament(String shortTitle) {
        return getCategory(shortTitle).equals("OT");
    }


}
