/*
 * Builds a tab strip and a pager with one RecommendListFragment per entry of
 * AppDataManager.indexTableGroups, titled by each Section. Saved child fragments are stripped both
 * when state is saved and when it is restored, and the pager does not save its own state, so pages
 * are always rebuilt from setPosition. getItemPosition returns POSITION_NONE for these pages, so
 * each notifyDataSetChanged recreates them. Page changes made by swiping or through selectCategory
 * highlight the tab and log event "17". Showing the fragment again calls release on the current
 * page.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.Section;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.widget.PagerSlidingTabStrip;

public class LiveCategoryFragment extends Fragment {
    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Holds the page most recently created by getItem, which need not be the visible one.
     */
    RecommendListFragment categoryPage;

    /**
     * Starts at 1 but is reset to 0 in onCreateView before any use.
     */
    private int initialPage = 1;
    /**
     * Updated only by the page-change listener; onHiddenChanged reads it to find the page to
     * release.
     */
    private int currentPage = 0;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            // The child fragments' state is written to this key only after this method returns,
            // so onCreate drops it from the incoming bundle instead.
            bundle.remove("android:support:fragments");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The pager's pages are not carried into a restore: they know their section only from
            // setPosition, so restored pages would all show section 0.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_main_page_class, container, false);
        initialPage = 0;

        // The count is captured once, while getPageTitle reads the list live. If the list's size
        // changes later, the two can disagree until the view is rebuilt.
        final int countSize = AppDataManager.indexTableGroups.size();
        Log.d("lyx", "countSize" + countSize);
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {


            @Override
            public CharSequence getPageTitle(int position) {

                Section group = AppDataManager.indexTableGroups.get(position);
                Log.i("linggandata", group.getTitle());
                return group.getTitle();
            }

            @Override
            public Fragment getItem(int position) {

                categoryPage = new RecommendListFragment();
                categoryPage.setPosition(position);
                return categoryPage;
            }

            @Override
            public int getCount() {
                return countSize;
            }

            @Override
            public int getItemPosition(Object object) {
                // The class name must match exactly, so only RecommendListFragment pages, not
                // subclasses, are reported as gone. The adapter then destroys them and builds new
                // ones through getItem.
                if (object.getClass().getName().equals(RecommendListFragment.class.getName())) {
                    return POSITION_NONE;
                } else {
                    return super.getItemPosition(object);
                }
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                // A NullPointerException from the base class's fragment commit is caught and
                // ignored; any other exception still propagates.
                try {
                    super.finishUpdate(container);
                } catch (NullPointerException nullPointerException) {
                }
            }
        };
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With no pages restored, the pager's own saved state would name pages that no longer
        // exist, so it is not saved either.
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabstrip);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColor(getResources().getColor(R.color.black));
        tabStrip.setUnderlineHeight(1);
        tabStrip.setIndicatorHeight(6);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.ali_feedback_red));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.black));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.black));
        tabStrip.setSoundEffectsEnabled(true);
        tabStrip.setTextColor(getResources().getColor(R.color.font_color));
        tabStrip.setTextSize(16);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.ali_feedback_red));
        // Highlights the first tab to match the pager's initial item 0.
        tabStrip.selectTab(initialPage);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                tabStrip.selectTab(position);
                HashMap<String, String> params = new HashMap<>();
                // The position is zero-based and sent as a string under this key.
                params.put("分类编号", position + "");
                LiveApplication.logEventWithParams("17", params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Must be called after onCreateView, since tabStrip and viewPager are assigned there. Logs the
     * same event as a swipe.
     */
    public void selectCategory(int position) {
        tabStrip.selectTab(position);
        viewPager.setCurrentItem(position);
        HashMap<String, String> params = new HashMap<>();
        params.put("分类编号", position + "");
        LiveApplication.logEventWithParams("17", params);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            // Because every page reports POSITION_NONE, this rebuilds all pages on each resume.
            pagerAdapter.notifyDataSetChanged();
        }
        StatsReporter.logFragmentStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsReporter.logFragmentEnd(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            StatsReporter.logFragmentEnd(getClass().getSimpleName());
        } else {
            Log.d("lyx", "onHiddenChanged" + currentPage);
            // instantiateItem returns the existing page at currentPage or creates a new one. The
            // cast holds because getItem only ever returns RecommendListFragment.
            RecommendListFragment recommendListFragment = (RecommendListFragment) pagerAdapter.instantiateItem(viewPager, currentPage);
            recommendListFragment.release();
            StatsReporter.logFragmentStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is only created in onCreateView, so this needs the view to have been built.
        pagerAdapter.notifyDataSetChanged();
        super.onDestroy();
    }
}
