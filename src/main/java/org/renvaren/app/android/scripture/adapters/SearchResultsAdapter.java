package org.renvaren.app.android.scripture.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import app.book.AppContext;
import app.book.BookRef;
import lib.app.core.shared.scripture.book.SearchResult;

/**
 * SearchResultsAdapter.java
 *
 * The rows of the search results list: each hit's reference and the text it was found in.
 * Hits added to the adapter go to the list it was given.
 *
 */
public class SearchResultsAdapter extends ArrayAdapter<SearchResult> {

    private final AppContext session;

    public SearchResultsAdapter(Activity activity, AppContext session, List<SearchResult> results) {
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, results);
        this.session = session;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        SearchResult result = getItem(position);
        BookRef reference = result.getReference();
        ((TextView) row.findViewById(android.R.id.text1)).setText(
                session.getReferenceText(session.findBible(reference.getBibleId()), reference));
        ((TextView) row.findViewById(android.R.id.text2)).setText(result.getContext());
        return row;
    }
}
