package org.renvaren.app.android.scripture;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashSet;
import java.util.Set;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;
import app.common.util.Localizer;
import ext.app.base.android.common.AppActivity;

import org.renvaren.app.android.scripture.audio.ScriptureAudioFragment;
import org.renvaren.app.android.scripture.audio.SearchFragment;
import org.renvaren.app.android.scripture.audio.SearchTask;
import org.renvaren.app.android.scripture.media.BookSet;
import org.renvaren.app.android.scripture.player.AudioController;

import lib.app.core.shared.scripture.book.SearchResult;
import lib.app.core.shared.scripture.render.SearchContext;

/**
 * ScriptureActivity.java
 *
 * The launcher activity: the reading screen on the current book of the app's library,
 * and the search screen that its app bar's search action shows in its place.
 *
 */
public class ScriptureActivity extends AppActivity implements ScriptureAudioFragment.OnFragmentDestroyedListener,
        ScriptureAudioFragment.OnNeedToReloadLibraryListener, SearchTask.SearchListener, ScriptureHost {

    private static final int SEARCH_ACTION = Menu.FIRST;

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (session.getSettings().isEnabled("search")) {
            menu.add(Menu.NONE, SEARCH_ACTION, Menu.NONE, Localizer.INSTANCE.getString("Menu_Search"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SEARCH_ACTION) {
            showSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The search screen in place of the reading screen; Back returns to it
    private void showSearch() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, new SearchFragment()).addToBackStack(null).commit();
    }

    private SearchFragment getSearchFragment() {
        Object fragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
        return (fragment instanceof SearchFragment) ? (SearchFragment) fragment : null;
    }

    public ScriptureHost getSearchHost() {
        return this;
    }

    @Override
    public SearchContext getSearchContext() {
        return new SearchContext(session.getBible());
    }

    @Override
    public void handleTextLoaded(Bible bible, Book2 book) {
        getScriptureApp().cacheBook(bible, book);
    }

    // A passage to show becomes the one being read, and the reading screen returns
    @Override
    public void handlePassageLoaded(Bible bible, Book2 book, Annotation page, boolean show) {
        if (show) {
            session.setCurrentBook(book);
            session.setCurrentChapter(page);
            setTitle(book.getFullTitle());
            getSupportFragmentManager().popBackStack();
        }
    }

    // The search screen shows the search's progress itself
    @Override
    public void onSearchStarted() {
    }

    // In the web view's results; the list's adapter takes its own
    @Override
    public void onResultFound(SearchResult result) {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.addResult(result);
        }
    }

    @Override
    public void onFirstResult() {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.hideProgress();
        }
    }

    @Override
    public void onSearchFinished() {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null && !session.hasSearchResults()) {
            fragment.showNoMatches();
        }
    }

    @Override
    public void onResultSelected(int place) {
        BookRef ref = session.getSearchResults().get(place).getReference();
        Bible bible = session.findBible(ref.getBibleId());
        Book2 book = bible.findBook(ref.getBookId());
        handlePassageLoaded(bible, book, book.findPage(ref.getChapter()), true);
    }

    // Shows a book in the screen its type asks for: a song book in its own, the list of its songs
    protected void openBook(Book2 book) {
        if (Book2.isSongBook(book)) {
            startActivity(new Intent(this, SongActivity.class));
        }
    }
}
