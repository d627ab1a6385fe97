/*
 * Builds one row per song in the given list: a horizontal layout with a number view and a title
 * view. Both styles are looked up once, in the constructor, for the session's current collection
 * and the given book. They are applied only when a row is first created, so recycled rows keep the
 * styles they were given then. The number column's width is reapplied each time a row is bound.
 */
package org.renvaren.app.android.scripture.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.book.AppContext;
import app.book.Book2;
import app.book.Bookmark;
import app.book.BookmarkList;
import app.book.SortOrder;
import app.core.TextFormatter;
import app.core.lib.text.common.model.styles.FontStyleInfo;

import org.renvaren.app.android.scripture.SongActivity;

/**
 * SongAdapter.java
 *
 * The rows of a song book's song list: each song's number, in a column of the width given,
 * and its title, in the book's song styles.
 *
 */
public class SongAdapter extends BaseAdapter {

    private final SongActivity activity;
    private final AppContext session;
    private final BookmarkList songs;
    private final FontStyleInfo numberStyle;
    private final FontStyleInfo titleStyle;
    /**
     * Starts as wrap-content, so each number fits its own text until setColumnWidth sets a fixed
     * width that lines the titles up.
     */
    private int columnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    // The songs come in the sort order given
    public SongAdapter(SongActivity activity, AppContext session, Book2 book, BookmarkList songs, SortOrder sortOrder) {
        this.activity = activity;
        this.session = session;
        this.songs = songs;
        numberStyle = session.getSettings().getFontStyle("ui.song.number", session.getBible(), book);
        titleStyle = session.getSettings().getFontStyle("ui.song.title", session.getBible(), book);
    }

    public void setColumnWidth(int width) {
        columnWidth = width;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Bookmark getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only because every recycled view was built below: child 0 is the number
        // and child 1 is the title, and the binding relies on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            TextView numberView = new TextView(activity);
            TextView titleView = new TextView(activity);
            TextFormatter.INSTANCE.applyTextStyle(session, numberView, numberStyle, activity);
            TextFormatter.INSTANCE.applyTextStyle(session, titleView, titleStyle, activity);
            row.addView(numberView);
            row.addView(titleView);
        }
        // This is set on recycled rows too, so a width changed after a row was built still reaches
        // it.
        row.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Bookmark song = songs.get(position);
        ((TextView) row.getChildAt(0)).setText(Integer.toString(song.getPosition()));
        ((TextView) row.getChildAt(1)).setText(song.getLabel());
        return row;
    }
}
