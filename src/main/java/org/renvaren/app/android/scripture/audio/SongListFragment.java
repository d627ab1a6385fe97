/*
 * Shows the songs of one book as a list. newInstance stores the book id and sort order key as
 * arguments; onCreateView loads the book, caching its pages when it has none, and reads the sort
 * order; onStart then takes the items by title or the cached items and builds a SongAdapter whose
 * number column is sized from the widest of the last page numbers. Tapping a row hands the
 * matching bookmark to the host activity, which must implement SongSelectListener.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.Bookmark;
import app.book.BookmarkList;
import app.book.SortOrder;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.SongActivity;
import org.renvaren.app.android.scripture.adapters.SongAdapter;

public class SongListFragment extends ScriptureAudioFragment {
    private ListView listView;
    private Book2 book;
    private SortOrder sortOrder;
    private BookmarkList songList;
    private SongSelectListener listener;

    public interface SongSelectListener {
        void onSongSelected(Bookmark song);
    }

    /**
     * Starts from 40dp and widens to the widest of the last ten page numbers, each measured in the
     * song-number font plus 4dp. With 150 pages, indices 149 down to 140 are measured; with fewer
     * than ten all are measured, and with none the loop is skipped and 40dp is returned.
     */
    private int measureSongWidth(Book2 songBook) {
        int columnWidth = dpToPx(40);
        Rect bounds = new Rect();
        Bible bible = getSession().getBible();
        TextView songTextView = new TextView(getActivity());
        FontStyleInfo songFont = getSession().getSettings().getFontStyle("ui.song.number", bible, songBook);
        styler().applyTextStyle(getSession(), songTextView, songFont, getActivity());
        int end = songBook.getPages().size();
        // Measure the text of the last ten pages.
        for (int i = end - 1; i >= Math.max(end - 10, 0); i--) {
            String text = songBook.getPages().get(i).getNumberText();
            songTextView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width() + dpToPx(4);
            if (textWidth > columnWidth) {
                columnWidth = textWidth;
            }

        }
        return columnWidth;
    }

    @SuppressLint("NewApi")
    private void setupAdapter() {
        // The host activity must be a SongActivity, or this cast fails.
        SongActivity activity = (SongActivity)getActivity();
        int columnWidth = measureSongWidth(book);
        SongAdapter adapter = new SongAdapter(
                activity,
                getSession(),
                book,
                songList,
                sortOrder
        );
        adapter.setColumnWidth(columnWidth);
        onLayoutChanged();
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listView.setFastScrollAlwaysVisible(true);
        }
        bindItemClick();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when no Bible is loaded or it has no book with this id; a found book without
     * pages is cached through the app first.
     */
    private Book2 loadBook(String bookId) {
        Book2 book = null;
        Bible bible =  getSession().getBible();
        if (bible != null) {
            book = bible.findBook(bookId);
            if (book != null) {
                if (!book.hasAnyPage()) {
                    getScriptureApp().cacheBook(bible, book);
                }
            }
        }
        return book;
    }

    /**
     * Use this rather than the constructor: onCreateView reads both argument keys, and the sort
     * order is kept as its key string.
     */
    public static SongListFragment newInstance(AppContext session, String bookId, SortOrder songOrder) {
        SongListFragment fragment = new SongListFragment();
        fragment.setSession(session);
        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        args.putString("song-order", songOrder.getKey());
        fragment.setArguments(args);
        return fragment;
    }

    private void applyBackground(View view) {
        if (view != null) {
            String colorName = getSettings().getBackgroundColor();
            // Color.parseColor has no fallback, so a background value it cannot parse throws
            // IllegalArgumentException.
            int color = Color.parseColor(colorName);

            view.setBackgroundColor(color);
            onLayoutChanged();
            if (listView != null) {
                listView.setBackgroundColor(color);
                listView.invalidateViews();
            }
        }
    }

    private void onLayoutChanged() {
    }


    /**
     * The position indexes songList directly, so the adapter's rows must be in songList's order;
     * taps while detached from an activity are ignored.
     */
    private void bindItemClick() {
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (getActivity() != null) {
                        Bookmark song = songList.get(position);
                        listener.onSongSelected(song);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement SongSelectListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        super.onAttach(activity);
        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            listener = (SongSelectListener)activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.song_list_view, container, false);
        listView = rootView.findViewById(R.id.lstView);
        String bookId = getArguments().getString("book-id");
        // book stays null when it cannot be found, and onStart then builds no adapter, leaving the
        // list empty.
        book = loadBook(bookId);
        sortOrder = SortOrder.fromKey(getArguments().getString("song-order"));
        applyBackground(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The song list and adapter are rebuilt on every start; any sort order other than by title
        // uses the book's cached items.
        if (book != null) {
            switch (sortOrder) {
                case BY_SONG_TITLE:
                    songList = book.getItemsByTitle();
                    break;
                default:
                    songList = book.getCachedItems();
                    break;
            }
            setupAdapter();
        }
    }
}
