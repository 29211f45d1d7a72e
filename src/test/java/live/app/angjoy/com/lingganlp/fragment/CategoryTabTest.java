/*
 * Drives the category tab of MainActivity, where a ViewPager holds one list page for each section,
 * against the test backend. It checks the tab titles and colour, the 自拍 show list and its share
 * buttons, and the grid's paging at its end up to the no-more toast. It also checks the offline
 * footer, a load answered after its page is left, and a recreated tab. setUp resets the sections
 * to their first pages, opens the tab and waits for the pager. find() picks a pager child by its
 * left edge, which is the position times the pager width, and page() waits until that child has
 * laid out rows.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.TestBackend;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.loadAppData();
        // First pages only, whatever an earlier test paged in.
        AppDataManager.loadIndexTableGroups();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager appears only after the category tab's fragment is in, so it is polled for
        // rather than read at once.
        main.findViewById(R.id.classes).performClick();
        TestBackend.waitFor(() -> main.findViewById(R.id.viewpager) != null, 5000);
        pager = main.findViewById(R.id.viewpager);
    }

    /** One tab a section; the 搞笑 grid pages through its 60 videos at the end, then says no more. */
    @Test
    public void categoryPagesLoadMoreAtTheEnd() throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabstrip)).getChildAt(0);
        String[] names = {"自拍", "推荐", "搞笑", "风景", "萌宠"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The show list of 自拍: two a row, share only on passed videos.
        ListView show = page(0);
        View row = show.getChildAt(1);
        assertEquals("厨房小实验", text(row, R.id.left_text));
        // The left video of this row shows no share button, while the right one's opens a
        // ShareAction; lastOpened is cleared first so only this click can set it.
        assertEquals(View.GONE, row.findViewById(R.id.left_share).getVisibility());
        ShareAction.lastOpened = null;
        row.findViewById(R.id.right_share).performClick();
        assertNotNull(ShareAction.lastOpened);

        tabs.getChildAt(2).performClick();
        TestBackend.waitFor(() -> pager.getCurrentItem() == 2, 5000);
        // The selected tab's text turns 0xFFE5332A.
        assertEquals(0xFFE5332A, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        ListView grid = page(2);
        // The first page of 24 videos in rows of three makes 8 rows, plus the footer.
        assertEquals(8 + 1, grid.getCount());
        assertEquals("爆笑日常 第1集", text(grid.getChildAt(0), R.id.right_text));
        ImageView cover = grid.getChildAt(0).findViewById(R.id.right_img);
        Drawable placeholder = main.getResources().getDrawable(R.drawable.live_load_gray);
        // The cover counts as loaded once its drawable's width differs from the placeholder's.
        TestBackend.waitFor(() -> cover.getDrawable().getIntrinsicWidth() != placeholder.getIntrinsicWidth(), 5000);

        grid.getChildAt(0).findViewById(R.id.mid_img).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(1002, ((VideoInfo) preview.getSerializableExtra("VideoInfo")).getId());
        // The preview gets the video of the clicked slot and the tab position it was opened from.
        assertEquals(2, preview.getIntExtra("menuSelectIndex", -1));

        // Each scroll to the end loads the next page: 48 videos make 16 rows and 60 make 20, each
        // with the footer still in place.
        for (int rows : new int[]{16, 20}) {
            scrollToEnd(grid);
            TestBackend.waitFor(() -> grid.getCount() == rows + 1, 5000);
        }
        // The toast record is reset so that the wait below is met by a new toast only.
        ShadowToast.reset();
        scrollToEnd(grid);
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Once the no-more answer comes, the footer is removed and only the 20 rows remain.
        assertEquals(0, grid.getFooterViewsCount());
        assertEquals(20, grid.getCount());
    }

    /** Offline, the end of a page shows the no-connection footer and loads nothing. */
    @Test
    public void offlineShowsNoConnectionFooter() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With neither the wifi nor the mobile network present, the page counts as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ListView show = page(0);
        scrollToEnd(show);
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("网络连接失败", text(show, R.id.v4_no_wang));
        assertEquals(View.GONE, show.findViewById(R.id.ProgressBar02).getVisibility());
        // Only the first page's 2 rows and the footer: nothing more was loaded.
        assertEquals(2 + 1, show.getCount());
    }

    /** A page left while its last load runs still takes the server's no-more answer. */
    @Test
    public void pageLeftWhileLoadingTakesTheNoMoreAnswer() throws Exception {
        ListView show = page(0);
        RecommendListFragment first = null;
        // The section pages are child fragments of LiveCategoryFragment, and the first of them is
        // the 自拍 page at position 0.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof LiveCategoryFragment) {
                first = (RecommendListFragment) tab.getChildFragmentManager().getFragments().get(0);
            }
        }
        assertEquals(0, first.getPosition());
        show.setSelection(show.getCount() - 1);
        TestBackend.waitFor(() -> show.getLastVisiblePosition() == show.getCount() - 1, 5000);
        ShadowToast.reset();
        // The load is started by hand, then the pager moves three pages away; a null context shows
        // that the fragment is detached before the answer comes.
        first.onScrollStateChanged(show, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pager.setCurrentItem(3, false);
        assertNull(first.getContext());
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    /** A restored tab builds its pages afresh: the page shown is that of the selected section. */
    @Test
    public void restoredTabShowsItsOwnSection() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A bare host with only LiveCategoryFragment; after recreate its pages must be built for
        // the restored position, here 2.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveCategoryFragment()).commitNow();
        ((ViewPager) host.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        host.recreate();
        ViewPager restored = host.get().findViewById(R.id.viewpager);
        TestBackend.waitFor(() -> restored.getChildCount() > 0, 5000);
        View shown = null;
        for (int i = 0; i < restored.getChildCount(); i++) {
            View page = restored.getChildAt(i);
            // The page shown is the child whose left edge is the current position times the pager
            // width.
            shown = page.getLeft() == restored.getWidth() * restored.getCurrentItem() ? page : shown;
        }
        assertNotNull(shown);
        // Section 自拍 (id 110) is a show list, the others grids
        boolean show = AppDataManager.indexTableGroups.get(restored.getCurrentItem()).getId() == 110;
        assertEquals(show ? R.id.show_listview : R.id.listview, shown.getId());
    }

    private ListView page(int position) throws Exception {
        // More than one child means rows are laid out, not just an empty list.
        TestBackend.waitFor(() -> find(position) != null && find(position).getChildCount() > 1, 5000);
        return find(position);
    }

    private ListView find(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getWidth() * position) {
                return (ListView) page;
            }
        }
        return null;
    }

    /** Shows the last row and lets a fling end there, as a user scrolling down does. */
    private static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        TestBackend.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
        list.fling(3000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
