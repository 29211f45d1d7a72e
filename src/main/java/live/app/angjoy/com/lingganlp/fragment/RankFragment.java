/*
 * Shows a ranked list that switches between two shared lists, AppDataManager.hotList and
 * AppDataManager.recommendList, through two image tabs. The choice is kept in the static
 * AppDataManager.bannerPosition, so onCreateView restores whichever tab was last picked, and
 * onClick both updates it and swaps the adapter's data. A tap also puts the chosen list into every
 * section with id 9 in AppDataManager.indexTableGroups, so other code reading that section sees
 * the same list.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.RankListAdapter;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.model.Section;
import live.app.angjoy.com.lingganlp.global.LiveApplication;

public class RankFragment extends Fragment implements View.OnClickListener {

    private ListView listView;

    private ImageView hotRankView;

    private ImageView newRankView;

    private RankListAdapter rankAdapter;

    private int rankPos;

    /**
     * Only the ordinals are used, compared with and stored into the int bannerPosition:
     * NEW_RANK_POS is 0 and HOT_RANK_POS is 1, so reordering the constants changes which list a
     * saved value restores.
     */
    private enum RankPos {
        NEW_RANK_POS, HOT_RANK_POS
    };

    /**
     *
     * @return the rankPos
     */
    public int getRankPos() {
        return rankPos;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_rank_content, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        hotRankView = (ImageView) view.findViewById(R.id.hot_rank);
        newRankView = (ImageView) view.findViewById(R.id.new_rank);
        hotRankView.setOnClickListener(this);
        newRankView.setOnClickListener(this);
        rankAdapter = new RankListAdapter();
        // Position 0 highlights the new tab (the _h image) and loads hotList, the same pairing a
        // tap on new_rank sets below; if bannerPosition is neither 0 nor 1, neither branch runs
        // and the adapter is attached without setup.
        if (AppDataManager.bannerPosition == RankPos.NEW_RANK_POS.ordinal()) {
            newRankView.setImageResource(R.drawable.live_new_rank_h);
            hotRankView.setImageResource(R.drawable.live_hot_rank_q);
            rankAdapter.setup(this, AppDataManager.hotList);
            rankAdapter.notifyDataSetChanged();
        }
        if (AppDataManager.bannerPosition == RankPos.HOT_RANK_POS.ordinal()) {
            newRankView.setImageResource(R.drawable.live_new_rank_q);
            hotRankView.setImageResource(R.drawable.live_hot_rank_h);
            rankAdapter.setup(this, AppDataManager.recommendList);
            rankAdapter.notifyDataSetChanged();
        }

        listView.setAdapter(rankAdapter);
        rankAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_rank:
                hotRankView.setImageResource(R.drawable.live_hot_rank_h);
                newRankView.setImageResource(R.drawable.live_new_rank_q);
                rankAdapter.setup(this, AppDataManager.recommendList);
                rankAdapter.notifyDataSetChanged();
                // Every section with id 9 gets the list, not just the first match; the other tab
                // repeats the same loop with hotList.
                for (Section section : AppDataManager.indexTableGroups) {
                    if (section.getId() == 9) {
                        section.setItems(AppDataManager.recommendList);
                    }
                }
                // Stored after the list swap so that the next onCreateView, including one for a
                // recreated view, shows this tab and this list.
                AppDataManager.bannerPosition = RankPos.HOT_RANK_POS.ordinal();
                LiveApplication.logEvent("14");
                break;
            case R.id.new_rank:
                hotRankView.setImageResource(R.drawable.live_hot_rank_q);
                newRankView.setImageResource(R.drawable.live_new_rank_h);
                rankAdapter.setup(this, AppDataManager.hotList);
                rankAdapter.notifyDataSetChanged();
                for (Section section : AppDataManager.indexTableGroups) {
                    if (section.getId() == 9) {
                        section.setItems(AppDataManager.hotList);
                    }
                }
                AppDataManager.bannerPosition = RankPos.NEW_RANK_POS.ordinal();
                LiveApplication.logEvent("13");
                break;
        }
    }
}
