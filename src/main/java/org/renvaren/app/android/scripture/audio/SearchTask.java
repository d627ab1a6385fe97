package org.renvaren.app.android.scripture.audio;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import app.common.util.Localizer;
import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import lib.app.core.shared.scripture.book.SearchResult;
import lib.app.core.shared.scripture.render.SearchContext;
import lib.app.core.shared.scripture.search.SearchCallbacks;
import lib.app.core.shared.scripture.search.SearchWorker;

import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureHost;
import org.renvaren.app.android.scripture.adapters.SearchResultsAdapter;

import java.util.UnknownFormatConversionException;

/**
 * Performs searching in a background thread and updates/notifies the user
 * interface when there is a match.
 *
 */

public class SearchTask extends AsyncTask<Void, SearchResult, Void> implements SearchCallbacks {
    private Context searchContext;
    private AppContext searchParams;
    private SearchResultsAdapter resultsAdapter;
    private SearchListener listener;
    private TextView countLabel;
    private TextView countView;
    private String searchingText;
    private String foundFormat;
    private SearchWorker worker = new SearchWorker(this);

    private ScriptureHost getHostFragment() {
        ScriptureActivity activity = (ScriptureActivity)searchContext;
        return activity.getSearchHost();
    }
    /**
     * Update the displayed status using the information in the search statistics.
     */
    private void updateStatus(String status) {
        if (countLabel != null) {
            countLabel.setText(status);
        }
        if (countView != null) {
            try {
                String count = String.format(foundFormat,
                        searchParams.getSearchResults().size());
                countView.setText(count);
            } catch (UnknownFormatConversionException ex) {
                countView.setText("");
            }
        }
    }

    /**
     * Manage connection between the Search worker and the Search activity
     *
     * @return the search context of the host
     */
    @Override
    public SearchContext getSearchContext() {
        return getHostFragment().getSearchContext();
    }

    /**
     * Publish the Search result to the UI.
     *
     * @param result the new SearchResult
     */
    @Override
    public void publishResult(SearchResult result) {
        publishProgress(new SearchResult[] { result });
    }

    @Override
    public void onTextLoaded(Bible bible, Book2 book) {
        getHostFragment().handleTextLoaded(bible, book);
    }

    @Override
    public void onPassageLoaded(Bible bible, Book2 book, Annotation page) {
        getHostFragment().handlePassageLoaded(bible, book, page, false);
    }

    /**
     * Perform search in a background thread.
     *
     * @param nothing (ignored parameters)
     * @return (ignored value)
     */
    @Override
    protected Void doInBackground(Void... nothing) {
        searchingText = Localizer.INSTANCE.getString("Search_Searching");
        foundFormat = Localizer.INSTANCE.getString("Search_Number_Found");
        worker.run();
        return null;
    }

    /**
     * Handler for when the search is complete.
     *
     * @param nothing ignored
     */
    @Override
    protected void onPostExecute(Void nothing) {
        updateStatus("");
        listener.onSearchFinished();
    }


    /**
     * Hook for when a new search result is detected.
     *
     * @param results the new result at index 0
     */
    @Override
    protected void onProgressUpdate(SearchResult... results) {
        if (results != null) {
            SearchResult result = results[0];
            if (result != null) {
                if (resultsAdapter != null) {
                    resultsAdapter.add(result);
                    if (resultsAdapter.getCount() == 1) {
                        listener.onFirstResult();
                    }
                } else {
                    listener.onResultFound(result);
                }
            }
        }
        updateStatus(searchingText);
    }

    public void attachContext(Context context) {
        searchContext = context;
    }

    public void setCounters(TextView textView, TextView countView) {
        countLabel = textView;
        this.countView = countView;
    }

    public void setSearchParams(AppContext context) {
        searchParams = context;
        worker.setContext(searchParams);
    }

    public void setCancelled(boolean cancelled) {
        worker.setCancelled(cancelled);
    }

    public void setListener(SearchListener handler) {
        listener = handler;
    }

    public void setAdapter(SearchResultsAdapter adapter) {
        resultsAdapter = adapter;
    }
    /**
     * Pass these callbacks to the parent activity so that the search
     * progress can be displayed by the parent activity.
     */
    public interface SearchListener {
        void onResultFound(SearchResult result);
        void onFirstResult();
        void onSearchFinished();
        void onResultSelected(int place);
        void onSearchStarted();
    }
}
