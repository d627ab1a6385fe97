package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.book.AppContext;
import app.book.Book2;
import app.book.SortOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.audio.SongListFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {

    @Test
    public void songBookListsItsSongsByNumberOrTitleAndATapOpensTheSong() {
        AppContext session = ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary();
        Book2 songBook = session.getBible().findBook("S01");
        session.setCurrentBook(songBook);
        // The reading screen opens the song book in its own screen
        ScriptureActivity reader = Robolectric.buildActivity(ScriptureActivity.class).setup().get();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        SongActivity activity = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lstView);
        assertEquals("1 What a Friend We Have in Jesus|2 Amazing Grace|3 Be Thou My Vision|", rows(list));
        // The number column: at least 40dp, its text in the ui.song.number style (16px)
        float density = activity.getResources().getDisplayMetrics().density;
        TextView number = (TextView) ((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertTrue(number.getLayoutParams().width >= 40 * density);
        assertEquals(16 * density, number.getTextSize(), 0.1);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent,
                SongListFragment.newInstance(session, "S01", SortOrder.BY_SONG_TITLE)).commitNow();
        list = activity.findViewById(R.id.lstView);
        assertEquals("2 Amazing Grace|3 Be Thou My Vision|1 What a Friend We Have in Jesus|", rows(list));

        list.performItemClick(null, 2, 2);
        assertSame(songBook.findPage(1), session.getCurrentChapter());
        assertTrue(activity.isFinishing());
    }

    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout row = (LinearLayout) adapter.getView(i, null, list);
            text.append(((TextView) row.getChildAt(0)).getText()).append(' ')
                    .append(((TextView) row.getChildAt(1)).getText()).append('|');
        }
        return text.toString();
    }
}
