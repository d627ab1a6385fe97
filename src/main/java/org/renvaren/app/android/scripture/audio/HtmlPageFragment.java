package org.renvaren.app.android.scripture.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.annotation.io.AnnotationHtmlRenderer;
import app.annotation.io.AnnotationItem;
import app.annotation.io.AnnotationList;
import app.annotation.io.AnnotationSortMode;
import app.annotation.io.AnnotationType;
import app.book.Annotation;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;
import app.contents.ContentsItem;
import app.contents.ContentsModel;
import app.contents.ContentsScreen;
import app.contents.LinkType;
import app.core.lib.text.common.html.RenderTarget;
import app.history.HistoryHtmlWriter;
import app.ui.util.PathUtils;
import e.a.a.b.b.render.ContentsRenderer;

import org.renvaren.app.android.common.components.AppWebView;

/**
 * HtmlPageFragment.java
 *
 * A page of the app in a web view, shown in place of the reading screen: the bookmarks, notes or
 * highlights saved in the chapters' annotation files, a note's own page, the reading history or a screen
 * of the contents. The web view's client hears the page's links ("I-n" opens an item, "E-n" a note's page,
 * "S-n" shares, "D-n" removes, "A-0" changes the note).
 *
 */
public class HtmlPageFragment extends ScriptureAudioFragment {

    private AppWebView webView;
    private AnnotationHtmlRenderer renderer;
    // The annotations of the page's kind, in the order shown
    private AnnotationList items;

    /**
     * The page of a kind of annotation ("bookmark", "note", "highlight"), the "history" or the "contents";
     * a target (the place of a note in the notes page, the id of a contents screen) shows that note or screen.
     */
    public static HtmlPageFragment newInstance(String page, String target) {
        HtmlPageFragment fragment = new HtmlPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page", page);
        bundle.putString("target", target);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = createResultsWebView();
        webView.initSettings();
        webView.initWebClient();
        webView.initScriptInterface();
        webView.setLinkListener(this::onLink);
        render();
        return webView;
    }

    @Override
    public void onDestroyView() {
        // The web view is released and dropped before the base class ends the view, so no link
        // reaches this fragment after that.
        webView.release();
        webView = null;
        super.onDestroyView();
    }

    // Loads the page as it is now
    private void render() {
        String page = requireArguments().getString("page");
        String target = requireArguments().getString("target");
        if (page.equals("history")) {
            webView.loadHtml(new HistoryHtmlWriter(getSession()).toHtml(getScriptureApp().getHistory()));
            return;
        }
        if (page.equals("contents")) {
            webView.loadHtml(new ContentsRenderer(getSession(), RenderTarget.APP).renderContents(getScreen()));
            return;
        }
        renderer = new AnnotationHtmlRenderer(getSession());
        items = renderer.getSortedAnnotations(loadAnnotations(), AnnotationType.fromCode(page), AnnotationSortMode.BY_REFERENCE);
        // A target is a place in the list sorted by reference, so it only finds the same note
        // while the annotations stay unchanged and in that order.
        webView.loadHtml(target != null ? renderer.renderNoteEditor(items.get(PathUtils.toInt(target)))
                : renderer.renderAnnotations(items));
    }

    private void onLink(String uri) {
        String page = requireArguments().getString("page");
        String target = requireArguments().getString("target");
        // Every link is a two-character prefix followed by an index, so "D-3" gives 3. For "A-0"
        // the index is not used.
        int n = PathUtils.toInt(uri.substring(2));
        if (page.equals("history")) {
            getScriptureActivity().showReference(getScriptureApp().getHistory().get(n).getRef(), null);
        } else if (page.equals("contents")) {
            openItem(getScreen().getItems().get(n));
        } else if (uri.startsWith("A-")) {
            // On a note's own page the target holds the note's place in the sorted list, so the
            // note is found through the target, not the link.
            editNote(items.get(PathUtils.toInt(target)));
        } else if (uri.startsWith("I-")) {
            getScriptureActivity().showReference(items.get(n).getReference(), "");
        } else if (uri.startsWith("E-")) {
            getScriptureActivity().showPage(newInstance(page, uri.substring(2)));
        } else if (uri.startsWith("S-")) {
            BookPageFragment.sendText(this, renderer.getPlainText(items.get(n), false));
        } else if (uri.startsWith("D-")) {
            // The index points into the list as it was last drawn. Save draws the page again, so
            // the links that follow match the shorter list.
            save(items.get(n), true);
        }
    }

    // The contents screen of the target, else the first
    private ContentsScreen getScreen() {
        String target = requireArguments().getString("target");
        ContentsModel contents = getSession().getContentsModel();
        // With no target, the current screen is shown.
        return target != null ? contents.getScreens().findScreen(target) : contents.getCurrentScreen();
    }

    // A contents item's reference opens in the reading screen, in the item's layout when it has one; a screen's shows
    private void openItem(ContentsItem item) {
        if (item.isLinkToReference()) {
            if (item.hasLayout()) {
                // The default layout is set before the reference is shown.
                getSession().getSettings().getLayouts().setDefaultLayout(item.getLayout().getViewMode());
            }
            getScriptureActivity().showReference(item.getTargetReference(), null);
        } else if (item.getLinkType() == LinkType.LINK_TO_SCREEN) {
            getScriptureActivity().showPage(newInstance("contents", item.getTarget()));
        }
    }

    // The annotations saved in the files of the chapters of each collection, read into their chapters
    private AnnotationList loadAnnotations() {
        AnnotationList all = new AnnotationList();
        for (Bible bible : getSession().getBibles()) {
            for (Book2 book : bible.getBooks()) {
                for (Annotation chapter : book.getPages()) {
                    // Each chapter's file is read into the chapter before its items are taken, so
                    // the page shows what is saved now.
                    BookPageFragment.loadAnnotations(requireContext(), bible, book, chapter);
                    all.addAll(chapter.getAnnotationItems());
                }
            }
        }
        return all;
    }

    // Writes the file of the item's chapter again, without the item when it is removed, and shows the page again
    private void save(AnnotationItem item, boolean remove) {
        BookRef ref = item.getReference();
        Bible bible = getSession().findBible(ref.getBibleId());
        Book2 book = bible.findBook(ref.getBookId());
        Annotation chapter = book.findPage(ref.getChapter());
        if (remove) {
            // The item is taken out of its chapter before the file is written, so the rewritten
            // file no longer holds it.
            chapter.getAnnotationItems().remove(item);
        }
        BookPageFragment.saveAnnotations(requireContext(), bible, book, chapter);
        // Drawing again rebuilds the items from the files, so the page matches what was just
        // written.
        render();
    }

    // Asks for the note's new text
    private void editNote(AnnotationItem note) {
        EditText entry = new AppCompatEditText(requireContext());
        entry.setText(note.getText());
        new AlertDialog.Builder(requireContext())
                .setView(entry)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is read only when OK is tapped. Cancel leaves the note and its file
                    // as they were.
                    note.setText(entry.getText().toString());
                    save(note, false);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
