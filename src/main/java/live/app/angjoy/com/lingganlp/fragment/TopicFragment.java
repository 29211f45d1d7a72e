/*
 * Shows the shared topic items from AppDataManager.topicData in a list, built anew each time the
 * view is created.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.adapter.TopicAdapter;
import live.app.angjoy.com.lingganlp.config.AppDataManager;

public class TopicFragment extends Fragment {
    private ListView topicListView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_topic_content, container, false);
        topicListView = (ListView) view.findViewById(R.id.topic_list_view);
        // A new adapter is made on every view creation, given this fragment and topicData's
        // current items, then attached to the list.
        TopicAdapter tAdapter = new TopicAdapter();
        tAdapter.setData(this, AppDataManager.topicData.getItems());
        topicListView.setAdapter(tAdapter);
        tAdapter.notifyDataSetChanged();
        return view;
    }
}
