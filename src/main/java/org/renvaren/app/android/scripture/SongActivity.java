package org.renvaren.app.android.scripture;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.book.Book2;
import app.book.Bookmark;
import app.book.SortOrder;
import app.common.util.Localizer;

import org.renvaren.app.android.scripture.audio.SongListFragment;

/**
 * SongActivity.java
 *
 * A song book's own screen: the list of its songs. The song chosen opens on its page in the reading screen.
 * Its app bar's sort action shows the list in the other order, by title or by number.
 *
 */
public class SongActivity extends ScriptureActivity implements SongListFragment.SongSelectListener {

    private static final int SORT_ACTION = Menu.FIRST + 2;

    private SortOrder sortOrder = SortOrder.BY_SONG_NUMBER;

    // The current book's songs, by number or by title
    @Override
    protected void openBook(Book2 book) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, SongListFragment.newInstance(getSession(), book.getShortTitle(), sortOrder))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String label = (sortOrder == SortOrder.BY_SONG_NUMBER) ? "Menu_Sort_By_Title" : "Menu_Sort_By_Number";
        menu.add(Menu.NONE, SORT_ACTION, Menu.NONE, Localizer.INSTANCE.getString(label))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    // The list in the other order; the action then offers the first one
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SORT_ACTION) {
            sortOrder = (sortOrder == SortOrder.BY_SONG_NUMBER) ? SortOrder.BY_SONG_TITLE : SortOrder.BY_SONG_NUMBER;
            openBook(getSession().getCurrentBook());
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The order shown is kept when the screen is rebuilt (a turn of the device), as its list keeps it
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("song-order", sortOrder.getKey());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sortOrder = SortOrder.fromKey(savedInstanceState.getString("song-order"));
    }

    // The song's page becomes the current chapter of its book, and the reading screen shows it
    @Override
    public void onSongSelected(Bookmark song) {
        Book2 book = getSession().getCurrentBook();
        getSession().setCurrentChapter(book.findPage(song.getPosition()));
        finish();
    }
}
