package org.renvaren.app.android.scripture;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import ext.app.base.android.common.AppActivity;

import org.renvaren.app.android.scripture.audio.ScriptureAudioFragment;
import org.renvaren.app.android.scripture.media.BookSet;
import org.renvaren.app.android.scripture.player.AudioController;

/**
 * ScriptureActivity.java
 *
 * The launcher activity: the reading screen on the current book of the app's library.
 *
 */
public class ScriptureActivity extends AppActivity implements ScriptureAudioFragment.OnFragmentDestroyedListener,
        ScriptureAudioFragment.OnNeedToReloadLibraryListener {

    private AppContext session = null;
    private final BookSet bookSet = new BookSet();
    private final AudioController audioController = new AudioController();
    // The URLs being downloaded
    private final Set<String> downloads = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scripture);
        reloadLibrary();
        if (savedInstanceState == null) {
            openBook(session.getCurrentBook());
        }
    }

    // Takes the app's library; the current book is the first of the collection being read
    @Override
    public void reloadLibrary() {
        session = getScriptureApp().getLibrary();
        bookSet.clear();
        bookSet.addAll(session.getBibles());
        Bible bible = session.getBible();
        if (session.getCurrentBook() == null && bible != null && bible.hasBooks()) {
            session.setCurrentBook(bible.getFirstBook());
        }
        Book2 book = session.getCurrentBook();
        if (book != null) {
            setTitle(book.getFullTitle());
        }
    }

    @Override
    public void onFragmentDestroyed(ScriptureAudioFragment fragment) {
        audioController.pause();
    }

    @Override
    public AppContext getSession() {
        return session;
    }

    public ScriptureApp getScriptureApp() {
        return (ScriptureApp) getApplication();
    }

    public BookSet getBookSet() {
        return bookSet;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public boolean isLoaded() {
        return session != null;
    }

    public boolean isDownloading(String url) {
        return downloads.contains(url);
    }

    public void markDownloading(String url) {
        downloads.add(url);
    }

    public void unmarkDownloading(String url) {
        downloads.remove(url);
    }

    // Shows a book in the screen its type asks for: a song book in its own, the list of its songs
    protected void openBook(Book2 book) {
        if (Book2.isSongBook(book)) {
            startActivity(new Intent(this, SongActivity.class));
        }
    }
}
