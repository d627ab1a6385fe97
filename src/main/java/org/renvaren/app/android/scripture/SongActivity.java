package org.renvaren.app.android.scripture;

import app.book.Book2;
import app.book.Bookmark;
import app.book.SortOrder;

import org.renvaren.app.android.scripture.audio.SongListFragment;

/**
 * SongActivity.java
 *
 * A song book's own screen: the list of its songs. The song chosen opens on its page in the reading screen.
 *
 */
public class SongActivity extends ScriptureActivity implements SongListFragment.SongSelectListener {

    // The current book's songs, by number
    @Override
    protected void openBook(Book2 book) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, SongListFragment.newInstance(getSession(), book.getShortTitle(), SortOrder.BY_SONG_NUMBER))
                .commit();
    }

    // The song's page becomes the current chapter of its book, and the reading screen shows it
    @Override
    public void onSongSelected(Bookmark song) {
        Book2 book = getSession().getCurrentBook();
        getSession().setCurrentChapter(book.findPage(song.getPosition()));
        finish();
    }
}
