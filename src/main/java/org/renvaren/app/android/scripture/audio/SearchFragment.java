/*
 * Builds a search screen with two faces held in a ViewSwitcher: an entry panel with a query field,
 * a search button and two checkboxes, and a progress and results panel. The button or the
 * keyboard's search action turns the entered text and checkbox states into SearchParams, stores
 * them on the session, flips to the results face and starts a SearchTask, which reports back
 * through the host activity's SearchListener. Results appear either in a ListView fed by
 * SearchResultsAdapter or in an AppWebView, where addResult appends each rendered result by script
 * and links of the form "R-n" select result n. Whether the session already holds results decides
 * which face onCreateView, onStart and onResume work on, and cancelSearch flips back and rebuilds
 * the entry controls.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import app.core.TextFormatter;
import app.utils.GraphicsUtils;
import lib.app.core.shared.base.config.SearchParams;
import lib.app.core.shared.base.config.UISettings;
import app.share.data.ShareData;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.ui.util.PathUtils;
import app.book.Bible;
import lib.app.core.shared.scripture.book.SearchResult;
import e.a.a.b.b.render.SearchResultsRenderer;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.LinkListener;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.SearchResultsAdapter;

public class SearchFragment extends ScriptureAudioFragment {
    /**
     * The child reached by showNext holds the progress and results panel; showPrevious returns to
     * the entry panel.
     */
    private ViewSwitcher viewSwitcher;
    private EditText searchEntry;
    private TextView searchButton;
    private CheckBox wholeWordsCheck;
    private CheckBox accentsCheck;
    private TextView progressLabel;
    private TextView cancelButton;
    private View progressView;
    private ProgressBar progressBar;
    private View shadowLine;
    private Typeface entryTypeface;
    private boolean wholeWordsDefault;
    private boolean accentsDefault;
    /**
     * Stays null until the first runSearch; kept so selectResult and cancelSearch can stop the
     * running search.
     */
    private SearchTask searchTask;
    /**
     * Set in onAttach from the host activity and used without a null check, so onAttach must have
     * run before any search or selection.
     */
    private SearchTask.SearchListener searchListener;
    /**
     * Stays null unless "search-input-buttons" is enabled, and is passed to populateSearchButtons
     * as it is.
     */
    private LinearLayout buttonsLayout = null;
    private ListView listView;
    private AppWebView listPanel;
    private Typeface infoTypeface;
    private TextView infoLeft;
    private TextView infoRight;
    /**
     * Built lazily in setupResultList over the session's result list and set to null by
     * cancelSearch, so the next list-mode search gets a fresh one. In web mode it stays null, and
     * SearchTask then hands each result to the listener's onResultFound instead.
     */
    private SearchResultsAdapter resultsAdapter;
    private AppWebView resultsWebView;          // HTML web view
    /**
     * Non-null only while an inline entry field made by the item editor sits in the entry panel;
     * onResume compares this with useInlineSearchEntry to tell whether the layout must be rebuilt.
     */
    private EditText overlayEntry;
    private SearchResultsRenderer htmlFormatter;

    private View rootView;

    public SearchFragment() {
        searchTask = null;
    }

    /**
     * Blocking descendant focus keeps row children from taking taps, so the item click listener
     * receives them and selects the result at that position.
     */
    private void bindListView() {
        if (listView != null) {
            listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectResult(position);
                }
            });
        }
    }

    private void bindSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchParams params = buildQuery();
                runSearch(params);
            }
        });
    }

    private void bindCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSearch();
            }
        });
    }

    private void bindEditorAction() {
        searchEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchParams params = buildQuery();
                    runSearch(params);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Created on first use with the projectSession of that moment, then reused for the full render
     * and for each appended result.
     */
    private SearchResultsRenderer getHtmlFormatter() {
        if (htmlFormatter == null) {
            htmlFormatter = new SearchResultsRenderer(projectSession);
        }
        return htmlFormatter;
    }

    /**
     * Pattern.quote makes the query match literally, so characters like "." or "(" in it lose
     * their regex meaning. With whole words on, the query must be bounded on each side by the text
     * edge, whitespace, ASCII punctuation, an opening or closing guillemet or curly quote, a
     * zero-width space or a byte order mark, and the query itself is group 2. For example "love"
     * then matches in "the love," but not in "gloves".
     */
    private String buildWordPattern(String wordValue, boolean matchWholeWords) {
        wordValue = Pattern.quote(wordValue);
        if (matchWholeWords) {
            return "(^|\\s|\\p{Punct}|\\u00AB|\\u2018|\\u201C|\\u200B|\\uFEFF)(" +
                    wordValue + ")($|\\s|\\p{Punct}|\\u00BB|\\u2019|\\u201D|\\u200B|\\uFEFF)";
        }
        else {
            return "(" + wordValue + ")"; // make the whole character string a group
        }
    }

    private SearchParams buildQuery() {
        SearchParams params = new SearchParams();
        // Trimming happens before the pattern is built, so surrounding spaces never become part of
        // the pattern.
        params.setQuery(searchEntry.getText().toString().trim());
        // Normally, the query is searched for as entered.
        // But optionally, pattern matching may be used to not match within words.
        params.setPattern(buildWordPattern(params.getQuery(), wholeWordsCheck.isChecked()));
        params.setWholeWords(wholeWordsCheck.isChecked());
        params.setAccents(accentsCheck.isChecked());
        params.setSearchType(66);
        return params;
    }

    /**
     * Only normalized links starting with "R-" are handled; the rest must be a decimal index, so
     * "R-12" selects result 12.
     */
    private void onResultLink(String uri) {
        uri = PathUtils.normalize(uri);
        if (uri.startsWith("R-")) {
            int pos = Integer.parseInt(uri.substring(2));
            selectResult(pos);
        }
    }

    /**
     * In inline mode the layout's field is hidden, any earlier inline field is removed, and a new
     * one from the item editor is put first in the entry panel with 8dp side and 16dp top margins.
     * Otherwise any inline field is dropped and the layout's field is shown again. Either way the
     * hint is set and the search action rebound, since searchEntry may now be a different view.
     */
    private void setupEntry() {
        EditText dialogEntry = rootView.findViewById(R.id.edtSearch);
        LinearLayout panel = rootView.findViewById(R.id.searchEntry);
        if (useInlineSearchEntry()) {
            dialogEntry.setVisibility(View.GONE);
            panel.removeView(overlayEntry);
            searchEntry = overlayEntry = getItemEditor().createEntryField(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int pad = dpToPx(8);
            int vertPad = dpToPx(16);
            lp.setMargins(pad, vertPad, pad, 0);
            searchEntry.setLayoutParams(lp);
            panel.addView(searchEntry, 0);
            // Returning true consumes every touch, so the system soft keyboard is kept hidden on
            // the inline field.
            searchEntry.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(searchEntry);
                    return true;
                }
            });
            ShareData keyboard = this.getCurrentKeyboard();
            getItemEditor().onItemBound(keyboard);
        } else {
            if (overlayEntry != null) {
                panel.removeView(overlayEntry);
                overlayEntry = null;
            }
            searchEntry = dialogEntry;
            searchEntry.setVisibility(View.VISIBLE);
        }
        String text = translate("Search_Text_Hint");
        // In the relative button layout the hint gets a leading space, and on API 17 and later the
        // field takes its direction from any right-to-left character.
        if (useRelativeButtonLayout()) {
            text = " " + text;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                searchEntry.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
            }
        }
        searchEntry.setHint(text);
        bindEditorAction();
    }

    private void setupResultList() {
        listView = rootView.findViewById(R.id.lstView);
        bindListView();
        // Reused across calls while it exists, so results added so far stay in the list.
        if (resultsAdapter == null) {
            resultsAdapter = new SearchResultsAdapter(getActivity(), getSession(),
                    getSession().getSearchResults());
        }
        listView.setFastScrollEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listView.setFastScrollAlwaysVisible(true);
        }
        listView.setAdapter(resultsAdapter);
    }

    /**
     * The list view is hidden and the web view is created only once per view: height 0 with weight
     * 2 lets it share the results panel's height by weight, and it goes first in that panel.
     * Background and the full HTML of the current results are applied on every call.
     */
    private void setupWebResults() {
        listView = rootView.findViewById(R.id.lstView);
        listView.setVisibility(View.GONE);
        if (resultsWebView == null) {
            resultsWebView = createResultsWebView();
            LinearLayout parent = rootView.findViewById(R.id.searchResults);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 2);
            resultsWebView.setLayoutParams(lp);
            parent.addView(resultsWebView, 0);
            resultsWebView.initSettings();
            resultsWebView.initWebClient();
            resultsWebView.initScriptInterface();

            // Long press is configured only at creation, so a later change of the Bible's feature
            // takes effect with the next web view.
            if (allowLongPress()) {
                resultsWebView.configureLongPress();
            }

            LinkListener listener = new LinkListener() {

                @Override
                public void onLinkClicked(String uri) {
                    onResultLink(uri);
                }
            };
            resultsWebView.setLinkListener(listener);
        }
        applyBackgroundColor();
        updateResults();
    }

    /**
     * Finds the progress and info views, sets up the web or list results, and when the session
     * already holds results shows their count and hides the progress row, as when returning to a
     * finished search.
     */
    private void setupProgressPanel () {
        infoTypeface = loadTypeface(getSession(), "ui.search.info-panel");
        progressView = rootView.findViewById(R.id.viewProgress);
        progressBar = rootView.findViewById(R.id.barSearchProgress);
        progressLabel = rootView.findViewById(R.id.lblSearchProgress);
        progressLabel.setText(translate("Search_Searching"));
        cancelButton = rootView.findViewById(R.id.btnSearchProgress);
        cancelButton.setText(translate("Search_Cancel_Button"));
        bindCancelButton();
        shadowLine = rootView.findViewById(R.id.shadowLine);
        infoLeft = rootView.findViewById(R.id.lblSearchInfoLeft);
        infoRight = rootView.findViewById(R.id.lblSearchInfoRight);

        if (isWebResultsEnabled()) {
            setupWebResults();
        }
        else {
            setupResultList();
        }

        if (getSession().hasSearchResults()) {
            String output = String.format(translate("Search_Number_Found"),
                    getSession().getSearchResults().size());
            infoRight.setText(output);
            hideProgress();
        }
        applyTheme();
    }

    /**
     * The defaults must be read before setupControls, which sets the checkboxes from them.
     */
    private void loadDefaults() {
        UISettings options = getSettings().getUiSettings();
        wholeWordsDefault = options.getFlag("search-whole-words-default");
        accentsDefault = options.getFlag("search-accents-default");
        setupControls();
    }

    @SuppressLint("NewApi")
    private void setupControls() {
        entryTypeface = TextFormatter.INSTANCE.getTypeface(getScriptureActivity(), getSession(),
                getSettings().getStyleProperty("ui.search.entry-text", "font-family"));
        setupEntry();

        searchButton = rootView.findViewById(R.id.btnSearch);
        String text = translate("Search");
        if (useRelativeButtonLayout()) {
            text = " " + text + " ";
        }
        searchButton.setText(text);
        bindSearchButton();
        UISettings options = getSettings().getUiSettings();
        wholeWordsCheck = rootView.findViewById(R.id.chkWholeWords);
        wholeWordsCheck.setChecked(wholeWordsDefault);
        // Visibility depends only on whether the show flag is present, while the checked state
        // comes from the default flag's value; a hidden checkbox still feeds its checked state
        // into buildQuery.
        if (!options.hasFlag("search-whole-words-show")) {
            wholeWordsCheck.setVisibility(View.GONE);
        } else {
            wholeWordsCheck.setText(translate("Search_Match_Whole_Words"));
        }
        accentsCheck = rootView.findViewById(R.id.chkAccents);
        accentsCheck.setChecked(accentsDefault);
        if (!options.hasFlag("search-accents-show")) {
            accentsCheck.setVisibility(View.GONE);
        } else {
            accentsCheck.setText(translate("Search_Match_Accents"));
        }

        // Without this setting buttonsLayout keeps its earlier value, null on first setup.
        if (getSettings().isEnabled("search-input-buttons")) {
            buttonsLayout = rootView.findViewById(R.id.viewButtons);
        }
        applyTheme();
    }

    @Override
    protected boolean useRelativeButtonLayout() {
        return projectSession.getBible().hasEnabledOptions();
    }

    @Override
    protected void onSearchTextChosen(String text) {
        insertTextAtCursor(text, searchEntry);
    }

    /**
     * Renders the whole session result list into one page; does nothing in list mode.
     */
    private void updateResults() {
        if (resultsWebView != null) {
            String html = getHtmlFormatter().renderSearchResults(
                    projectSession.getBible());
            resultsWebView.loadHtml(html);
        }
    }

    /**
     * True when no Bible is loaded; otherwise follows the Bible's "bc-allow-long-press-select"
     * feature.
     */
    private boolean allowLongPress() {
        boolean allow = true;
        Bible bible = projectSession.getBible();
        if (bible != null) {
            if (!bible.getFeatures().getBoolean("bc-allow-long-press-select")) {
                allow = false;
            }
        }
        return allow;
    }

    /**
     * Marks the running search's worker as cancelled before passing the position to the host, so
     * the background search stops once a result is chosen.
     */
    private void selectResult(int position) {
        Log.i("Search Results", "User selected item: " + position);
        if (searchTask != null) {
            searchTask.setCancelled(true);
        }
        searchListener.onResultSelected(position);
    }

    /**
     * A query without text does nothing beyond hiding the keyboard. Otherwise the params are
     * stored and the session reset before the results panel is set up, so the panel and any new
     * adapter read the session after the reset.
     */
    private void runSearch (SearchParams params) {
        hideKeyboard(searchEntry);
        if (PathUtils.hasText(params.getQuery())) {
            projectSession.setSearchParams(params);
            projectSession.reset();
            viewSwitcher.showNext();
            setupProgressPanel();
            // A fresh task is needed each time because an AsyncTask instance can execute only
            // once.
            searchTask = new SearchTask();
            searchTask.attachContext(getActivity());
            searchTask.setSession(getSession());
            searchTask.setAdapter(resultsAdapter);
            searchTask.setListener(searchListener);
            searchTask.setCounters(infoLeft, infoRight);
            searchListener.onSearchStarted();
            searchTask.execute();
        }
    }

    private void cancelSearch() {
        // After showNoMatches the cancel button reads the "search again" text, so the task is
        // cancelled only while the button still shows the cancel label.
        if (searchTask != null && cancelButton.getText().equals(translate("Search_Cancel_Button"))) {
            searchTask.cancel(true);
        }

        // Dropping the adapter and reloading the defaults gives the next search a new adapter and
        // resets both checkboxes.
        viewSwitcher.showPrevious();
        resultsAdapter = null;
        loadDefaults();
    }

    /**
     * Apply the background color set for the UI theme to this screen.
     */
    private int applyBackgroundColor() {
        String backgroundColorDef = getSettings().getBackgroundColor();
        int backgroundColor = GraphicsUtils.parseColorOr(backgroundColorDef, Color.WHITE);
        rootView.setBackgroundColor(backgroundColor);
        if (listPanel != null) {
            listPanel.setBackgroundColor(backgroundColor);
        }
        if (resultsWebView != null) {
            resultsWebView.setBackgroundColor(backgroundColor);
        }
        return backgroundColor;
    }

    private void applyShadowColor(View shadowView) {
        if (shadowView != null) {
            GraphicsUtils.setBackgroundCompat(shadowView,
                    GraphicsUtils.gradientDrawable(getSettings().getThemeValue("ui.background", "background-color"),
                            getSettings().getStyleRegistry().getColor("ToolbarShadowColor", getSettings().getCurrentTheme())));
        }
    }

    /**
     * Acts only in web mode, where it also appends the result to the session's list, so pos is the
     * new result's index: the first result gets 0 and hides the progress row. Double quotes in the
     * rendered HTML are escaped and newlines removed so it fits inside the double-quoted string
     * argument of addSearchResult.
     */
    public void addResult(SearchResult result) {
        if (resultsWebView != null) {
            projectSession.getSearchResults().add(result);

            int size = projectSession.getSearchResults().size();
            int pos = size - 1;
            if (pos == 0) {
                hideProgress();
            }

            String script = "addSearchResult(\"" +
                    getHtmlFormatter().renderSearchResult(result, projectSession.getBible(),
                            pos)
                            .replace("\"", "\\\"")
                            .replace("\n", "") +
                    "\");";
            resultsWebView.runScript(script);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the progress panel as a message: the bar is hidden, the label says no matches were
     * found, and the button turns into "search again", which cancelSearch then treats as a plain
     * return to the entry panel.
     */
    public void showNoMatches() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (progressLabel != null) {
            progressLabel.setText(translate("Search_No_Matches_Found"));
        }
        if (cancelButton != null) {
            cancelButton.setText(translate("Search_Again_Button"));
        }
    }

    @Override
    public int getPageType() {
        return 2;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            searchListener = (SearchTask.SearchListener)activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the session already holds results the screen opens straight on the results face;
        // otherwise the entry controls are built.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        viewSwitcher = rootView.findViewById(R.id.viewSwitcher);

        if (getSession().hasSearchResults()) {
            viewSwitcher.showNext();
            setupProgressPanel();
        } else {
            loadDefaults();
        }

        return rootView;
    }

    @Override
    public void onDestroyView () {
        if (listPanel != null) {
            listPanel.release();
            listPanel = null;
        }
        if (resultsWebView != null) {
            resultsWebView.release();
            resultsWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getSession().hasSearchResults()) {
            if (searchEntry != null) {
                boolean inline = useInlineSearchEntry();
                if (inline && overlayEntry == null ||
                        !inline && overlayEntry != null) {
                    // layout needs to be reset
                    setupEntry();
                }
                searchEntry.setFocusableInTouchMode(true);
                searchEntry.requestFocus();

                if (inline) {
                    hideKeyboard(searchEntry);
                } else {
                    // Show the keyboard after a short delay
                    searchEntry.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(searchEntry);
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!getSession().hasSearchResults()) {
            populateSearchButtons(buttonsLayout);
            if (entryTypeface != null) {
                if (searchEntry != null) {
                    searchEntry.setTypeface(entryTypeface);
                }
            }
        }
    }

    /**
     * Each part is styled only if its view exists, so this can run after setupControls or after
     * setupProgressPanel.
     */
    public void applyTheme() {
        if (searchEntry != null) {
            FontStyleInfo font = getSettings().getFontStyle(
                    "ui.search.entry-text", projectSession.getBible(), null);
            styler().applyTextStyle(projectSession, searchEntry, font, getActivity());
        }

        if (searchButton != null) {
            Typeface typeface = loadTypeface(getSession(), "ui.search.button");
            applyButtonStyle(getSession(), searchButton, "ui.search.button", typeface);
        }
        refreshSearchButtons();

        if (progressLabel != null) {
            Typeface typeface = loadTypeface(getSession(), "ui.search.progress-label");
            styler().applyStyle(projectSession, progressLabel, "ui.search.progress-label", typeface);
        }

        if (cancelButton != null) {
            Typeface typeface = loadTypeface(getSession(), "ui.search.progress-button");
            applyButtonStyle(getSession(), cancelButton, "ui.search.progress-button", typeface);
        }

        if (wholeWordsCheck != null || accentsCheck != null) {
            Typeface typeface = loadTypeface(getSession(), "ui.search.checkbox");

            if (wholeWordsCheck != null) {
                styler().applyStyle(projectSession, wholeWordsCheck, "ui.search.checkbox", typeface);
            }
            if (accentsCheck != null) {
                styler().applyStyle(projectSession, accentsCheck, "ui.search.checkbox", typeface);
            }
        }

        int color = applyBackgroundColor();
        applyShadowColor(shadowLine);
        // listView is set once the results panel is set up, in either mode, so the info labels are
        // styled only from then on.
        if (listView != null) {
            listView.setBackgroundColor(color);
            styler().applyStyle(projectSession, infoLeft, "ui.search.info-panel", infoTypeface);
            styler().applyStyle(projectSession, infoRight, "ui.search.info-panel", infoTypeface);
        }


    }

}
