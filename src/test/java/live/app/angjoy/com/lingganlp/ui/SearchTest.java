/*
 * Drives search end to end through the real screens. The main screen's search button starts
 * SearchActivity, typing a word and pressing go starts SearchResultActivity, and a result's image
 * starts the preview. Each next activity is built from the intent the previous one recorded, so
 * the extras passed between screens are the ones being checked. Results load off the main thread,
 * so every check on them first polls with TestBackend.waitFor for up to five seconds.
 */
package live.app.angjoy.com.lingganlp.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.loadAppData();
    }

    /** A matching word lists the stand-in's hits; a result opens the preview at that video. */
    @Test
    public void searchListsMatchesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the search button is in the view tree before clicking it.
        TestBackend.waitFor(() -> main.findViewById(R.id.index_search) != null, 5000);
        main.findViewById(R.id.index_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ViewGroup hotWords = search.findViewById(R.id.hot_words);
        // The hot word area must fill with its six words before a search word is typed.
        TestBackend.waitFor(() -> hotWords.getChildCount() == 6, 5000);
        SearchResultActivity result = results(search, "猫咪");
        ListView list = result.findViewById(R.id.serachcolumnlisview);
        // The list's first child is not a result, so three hits make four children and hit i sits
        // at child 1 + i.
        TestBackend.waitFor(() -> list.getChildCount() == 1 + 3, 5000);
        String[] names = {"猫咪打哈欠", "橘猫追毛线", "窗边的小猫"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(1 + i).findViewById(R.id.video_name)).getText().toString());
        }

        // Child 2 is the second hit. Its video id, 602, must reach the preview and also move to
        // the head of the recent list.
        list.getChildAt(2).findViewById(R.id.img).performClick();
        Intent preview = shadowOf(result).getNextStartedActivity();
        assertEquals(PreviewActivity2.class.getName(), preview.getComponent().getClassName());
        assertEquals(602, ((VideoInfo) preview.getSerializableExtra("VideoInfo")).getId());
        assertEquals(602, AppDataManager.recentList.getFirst().getId());
        assertEquals(3, AppDataManager.recentList.size());
    }

    /** A word matching nothing gives an empty list and the waiting view goes. */
    @Test
    public void noMatchShowsEmptyList() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchResultActivity result = results(search, "恐龙");
        ListView list = result.findViewById(R.id.serachcolumnlisview);
        // A count of 1 with no hits means only the non-result first item is left.
        assertEquals(1, list.getCount());
        assertEquals("恐龙", ((TextView) result.findViewById(R.id.serachcolumntitle)).getText().toString());
    }

    /** Types the word, taps search and waits on the results screen until the waiting view is gone. */
    private static SearchResultActivity results(SearchActivity search, String word) throws Exception {
        ((EditText) search.findViewById(R.id.search_input)).setText(word);
        search.findViewById(R.id.search_go).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        View wait = result.findViewById(R.id.searchingwait);
        // The tests treat the waiting view turning GONE as the sign that the search has finished
        // and the list is filled.
        TestBackend.waitFor(() -> wait.getVisibility() == View.GONE, 5000);
        return result;
    }
}
