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
    private Context context;
    private AppContext session;
    private SearchResultsAdapter resultsAdapter;
    private SearchListener listener;
    private TextView statusView;
    private TextView countView;
    private String searchingText;
    private String foundFormat;
    private SearchWorker worker = new SearchWorker(this);

    private ScriptureHost getSearchHost() {
        // The context must be a ScriptureActivity, set through attachContext before execute.
        ScriptureActivity activity = (ScriptureActivity)context;
        return activity.getSearchHost();
    }
    /**
     * Update the displayed status using the information in the search statistics.
     */
    private void updateStatus(String status) {
        if (statusView != null) {
            statusView.setText(status);
        }
        if (countView != null) {
            try {
                // The format comes from a localized string. A bad conversion in it blanks the
                // count instead of crashing the update.
                String count = String.format(foundFormat,
                        session.getSearchResults().size());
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
        return getSearchHost().getSearchContext();
    }

    /**
     * Publish the Search result to the UI.
     *
     * @param result the new SearchResult
     */
    @Override
    public void publishResult(SearchResult result) {
        // onProgressUpdate reads only index 0, so exactly one result is sent per call.
        publishProgress(new SearchResult[] { result });
    }

    @Override
    public void onTextLoaded(Bible bible, Book2 book) {
        getSearchHost().handleTextLoaded(bible, book);
    }

    @Override
    public void onPassageLoaded(Bible bible, Book2 book, Annotation page) {
        getSearchHost().handlePassageLoaded(bible, book, page, false);
    }

    /**
     * Perform search in a background thread.
     *
     * @param nothing (ignored parameters)
     * @return (ignored value)
     */
    @Override
    protected Void doInBackground(Void... nothing) {
        // Loaded before worker.run, so they are set before any progress update can use them.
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
        // After cancel(true), AsyncTask calls onCancelled instead of this method, so
        // onSearchFinished is not sent.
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
                // List mode fires onFirstResult once, when the count reaches 1. Without an adapter
                // (web mode), each result goes to onResultFound.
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
        this.context = context;
    }

    public void setCounters(TextView statusView, TextView countView) {
        this.statusView = statusView;
        this.countView = countView;
    }

    public void setSession(AppContext session) {
        this.session = session;
        worker.setContext(session);
    }

    /**
     * Only sets the worker's flag. The AsyncTask itself is not marked cancelled.
     */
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
