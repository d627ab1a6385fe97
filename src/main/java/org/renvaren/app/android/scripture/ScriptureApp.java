package org.renvaren.app.android.scripture;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import app.account.AccountManager;
import app.account.AccountService;
import app.account.LocalAccountService;
import app.bible.book.sax.BookXmlHandler;
import app.book.Anchor;
import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import app.book.BookRef;
import app.common.util.Localizer;
import app.contents.ContentsParserFactory;
import app.core.BaseApplication;
import app.core.UserRecordStore;
import app.history.HistoryHandlerFactory;
import app.history.HistoryList;
import app.history.HistoryXmlWriter;
import app.main.core.engine.book.importer.ReferenceLineParser;
import app.notification.DailyReminder;
import app.reader.base.common.core.model.AudioDownloadMode;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.zalnolio.marker.UsfmSerializer;

import org.renvaren.app.android.common.AppLibrary;
import org.renvaren.app.android.scripture.media.AudioStorage;
import org.renvaren.app.android.scripture.player.AudioDownloadManager;

/**
 * ScriptureApp.java
 *
 * The app: loads the library it ships (the app definition, the books and their audio timings)
 * and keeps what its screens share, such as the reading history.
 *
 */
public class ScriptureApp extends BaseApplication {

    private AppContext library = null;
    private AppLibrary appLibrary = null;
    private AudioStorage audioStorage = null;

    // The library, loaded on first use
    public AppContext getLibrary() {
        if (library == null) {
            loadLibrary();
        }
        return library;
    }

    /**
     * Parses the app definition into a new library, then the contents, then every book's text and
     * timings. The app cannot run without the app definition, so any failure to read it throws; of
     * the contents, only a missing file is let through.
     */
    private void loadLibrary() {
        // The field is set before anything is read, so getLibrary calls made while the books load
        // (as in loadBook) get this library instead of starting a second load.
        library = new AppContext();
        BookXmlHandler handler = new BookXmlHandler();
        handler.setLibrary(library);
        try (InputStream in = getAssets().open("appDef.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new IllegalStateException("Cannot read the app definition", e);
        }
        // The locale list comes from the settings just parsed, so this must follow the app
        // definition.
        Localizer.INSTANCE.setLocaleList(library.getSettings().getLocaleList());
        // The contents screens, when the app ships a contents definition beside its app definition
        try (InputStream in = getAssets().open("contents.xml")) {
            ContentsParserFactory parser = new ContentsParserFactory();
            parser.setModel(library.getContentsModel());
            parser.parse(in);
        } catch (FileNotFoundException e) {
            Log.i("ScriptureApp", "No contents in the app");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the contents", e);
        }
        // Every book of every collection is read here, once, on the first getLibrary call.
        for (Bible bible : library.getBibles()) {
            for (Book2 book : bible.getBooks()) {
                cacheBook(bible, book);
            }
        }
        // Scheduled only once all the books are loaded.
        new DailyReminder(this, library).schedule();
    }

    public void cacheBook(Bible bible, Book2 book) {
        loadBook(bible, book);
        loadTimings(bible, book);
    }

    // Reads the book's USFM text, when it has a file
    public void loadBook(Bible bible, Book2 book) {
        List<String> lines = readAsset(book.getFilename());
        if (lines != null) {
            new UsfmSerializer(getLibrary()).importBook(lines, book);
        }
    }

    // Reads the timing file of each chapter's audio
    public void loadTimings(Bible bible, Book2 book) {
        for (Book chapter : book.getAudios()) {
            loadTimings(chapter);
        }
    }

    // Reads the timing file of the chapter's audio (the audio file's name with ".txt") when it has no timings yet
    public void loadTimings(Book chapter) {
        // A chapter that already has timings is skipped, so reading a book again parses no timing
        // file twice. Only the last extension is replaced: "ch01.mp3" gives "ch01.txt", "a.b.mp3"
        // gives "a.b.txt", and a name with no dot just gains ".txt".
        String audioFile = chapter.hasMainItem() && !chapter.hasTimings() ? chapter.getMainItem().getFilename() : null;
        List<String> lines = PathUtils.isNotEmpty(audioFile)
                ? readAsset(audioFile.replaceFirst("\\.[^.]*$", "") + ".txt") : null;
        if (lines != null) {
            new ReferenceLineParser().parseLines(lines, chapter, null);
        }
    }

    // The lines of a file in the assets, or null when there is no such file
    private List<String> readAsset(String name) {
        // Names PathUtils.isEmpty holds for give null without opening anything.
        if (PathUtils.isEmpty(name)) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getAssets().open(name), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            Log.w("ScriptureApp", "No file " + name + " in the app");
            return null;
        }
        return lines;
    }

    public AppLibrary getAppLibrary() {
        if (appLibrary == null) {
            appLibrary = new AppLibrary(this);
        }
        return appLibrary;
    }

    /**
     * Built on the app library, which getAppLibrary creates first when needed.
     */
    public AudioStorage getAudioStorage() {
        if (audioStorage == null) {
            audioStorage = new AudioStorage(getAppLibrary());
        }
        return audioStorage;
    }

    private AudioDownloadManager audioDownloads = null;

    public AudioDownloadManager getAudioDownloadManager() {
        if (audioDownloads == null) {
            audioDownloads = new AudioDownloadManager(this);
        }
        return audioDownloads;
    }

    // Reads the book when it has no pages yet, and works out which of its pages show
    public void prepareBook(Bible bible, Book2 book) {
        // A book with no pages has not been read yet, so its text and timings are read before its
        // pages are worked out.
        if (!book.hasAnyPage()) {
            cacheBook(bible, book);
        }
        getLibrary().loadBook(book);
    }

    // Readies the book that the reading is to move to
    public void updateLocation(Anchor anchor) {
        if (anchor.hasBook()) {
            prepareBook(anchor.getBible(), anchor.getBook());
        }
    }

    public void setDownloadMode(AudioDownloadMode mode) {
        getLibrary().getSettings().getFeatures().setString("audio-download-mode", mode.getValue());
    }

    /**
     * The book and chapter at a page of the collection's pager: its pages run through all books
     * when swiping between books, else through the current book; an introduction comes first,
     * and right-to-left collections run backwards.
     */
    public Anchor getAnchorAt(Bible bible, int position) {
        AppContext library = getLibrary();
        Book2 book;
        int index;
        // This mapping must match BookPagerAdapter.getItem, or the anchor names another chapter
        // than the page shown.
        if (library.getSettings().getFeatures().getBoolean("book-swipe-between-books")) {
            // Right to left, the whole collection runs backwards: with 50 pages, position 0 is
            // page 49.
            index = bible.isRightToLeft() ? library.getPageCount(bible) - position - 1 : position;
            book = library.getBookAt(bible, index);
            // From here index counts from the book's own first page.
            index -= library.getBookOffset(bible, book);
        } else {
            book = bible.findBook(library.getCurrentBook().getShortTitle());
            index = position;
            if (book != null && bible.isRightToLeft()) {
                // Right to left, position 0 is the book's last page. When getPageCount gives 10
                // and the book has an introduction (11 pages), position 0 gives index 10, which
                // becomes chapter 9 below, and position 10 gives index 0, the introduction.
                index = library.getPageCount(book) + (book.hasIntroPage() ? 1 : 0) - position - 1;
            }
        }
        // When no book is found the anchor has neither book nor chapter.
        Anchor anchor = new Anchor(bible, book, null);
        if (book != null) {
            List<Annotation> chapters = library.getVisibleChapters(book);
            // The introduction holds index 0, so chapter indexes shift down by one and the
            // introduction ends up at -1.
            if (book.hasIntroPage()) {
                index--;
            }
            // An index past the visible chapters, or below 0 with no introduction, leaves the
            // anchor with no chapter.
            if (index < 0 && book.hasIntroPage()) {
                anchor.setChapter(book.getIntroPage());
            } else if (index >= 0 && index < chapters.size()) {
                anchor.setChapter(chapters.get(index));
            }
        }
        return anchor;
    }

    // The app's data folder in its own storage, where it keeps its annotations and user records
    @Override
    protected String getDataDirectory() {
        // BookPageFragment.getAnnotationFile resolves this same folder itself, so the two must
        // change together.
        return getAppLibrary().resolveDir(getLibrary().getDataDir());
    }

    private AccountManager accounts = null;

    // Sign-in and the users added, through the app's local account service
    public AccountManager getAccountManager() {
        // Made once; the local service keeps its users through a UserRecordStore over this app and
        // its library.
        if (accounts == null) {
            final AccountService service = new LocalAccountService(new UserRecordStore(this, getLibrary()));
            accounts = new AccountManager() {
                @Override
                public AccountService getService() {
                    return service;
                }
            };
        }
        return accounts;
    }

    private HistoryList history = null;

    // The reading history, read from the app's data folder on first use
    public HistoryList getHistory() {
        if (history == null) {
            history = new HistoryList();
            // The enabled flag comes from the "history" setting, before the file is read; a file
            // that fails to parse is only logged, and the history is still returned and used.
            history.setEnabled(getLibrary().getSettings().isEnabled("history"));
            File file = getHistoryFile();
            if (file.exists()) {
                HistoryHandlerFactory parser = new HistoryHandlerFactory();
                parser.setHistory(history);
                try (InputStream in = new FileInputStream(file)) {
                    parser.parse(in);
                } catch (Exception e) {
                    Log.e("ScriptureApp", "Cannot read " + file, e);
                }
            }
        }
        return history;
    }

    // Records a visit to a chapter in the reading history, and saves the history
    public void recordVisit(BookRef ref) {
        HistoryList list = getHistory();
        // A disabled history neither records nor writes anything.
        if (list.isEnabled()) {
            list.recordAccess(ref);
            File file = getHistoryFile();
            // The data folder may not exist yet on the first visit.
            FileBase.makeDirs(file.getParent());
            // The whole history is written again on every visit; a failed write is only logged and
            // the visit stays in memory.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                out.write(new HistoryXmlWriter().toXml(list));
            } catch (IOException e) {
                Log.e("ScriptureApp", "Cannot write " + file, e);
            }
        }
    }

    private File getHistoryFile() {
        return new File(getDataDirectory(), "history.xml");
    }
}
