/*
 * Shows topic groups as cover tiles whose title depends on the topic's state, and opens a topic
 * when its mask is released. setData keeps the fragment, its inflater and the topics, and is
 * ignored if the fragment is not attached. The touch listener on each tile's mask darkens it on
 * press and restores it on release or cancel. On release it also logs the title and routes by
 * type: type 2 hands the lessons to AppState.ringItems and opens TopicListActivity, and type 1
 * plays the first lesson alone in PreviewActivity2.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.AppState;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;

public class TopicAdapter extends BaseAdapter {
    /**
     * Values of Exercise.getState that pick the title text in getView.
     */
    private static final int STATE_OPEN = 1;
    private static final int STATE_CLOSED = 2;
    private static final int STATE_UNOPEN = 3;

    private List<TopicGroup.Exercise> topics;
    private Fragment fragment;

    private LayoutInflater inflater;

    static class TopicHolder {
        View maskView;
        ImageView coverView;
        TextView titleView;
    }

    /**
     * An unattached fragment leaves every field as before, so a first call at that point keeps
     * getCount at zero.
     */
    public void setData(Fragment fragment, List<TopicGroup.Exercise> topics) {
        if (fragment != null && fragment.isAdded()) {
            this.fragment = fragment;
            this.inflater = LayoutInflater.from(fragment.getActivity());
            this.topics = topics;
        }

    }

    @Override
    public int getCount() {
        if (topics == null) {
            return 0;
        } else {
            return topics.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final TopicHolder holder;
        // Inflates a row and tags a holder on it only when there is no row to reuse.
        if (view == null) {
            holder = new TopicHolder();

            view = inflater.inflate(R.layout.live_index_topic_item, null);
            holder.maskView = view.findViewById(R.id.topic_mask);
            holder.coverView = view.findViewById(R.id.topic_img);


            holder.titleView = view.findViewById(R.id.topic_title);

            view.setTag(holder);
        } else {
            holder = (TopicHolder) view.getTag();
        }

        final TopicGroup.Exercise topic = topics.get(i);

        ImageLoader.getInstance().displayImage(topic.getCoverUrl(), holder.coverView, LiveApplication.getInstance().getImageOptions());

        // STATE_OPEN shows the topic's own title, while closed and unopened topics show fixed
        // strings from resources. Any other state writes no title.
        switch (topic.getState()) {
            case STATE_OPEN:
                holder.titleView.setText(topic.getTitle());
                break;
            case STATE_CLOSED:
                holder.titleView.setText(fragment.getResources().getString(R.string.topic_closed));
                break;
            case STATE_UNOPEN:
                holder.titleView.setText(fragment.getResources().getString(R.string.topic_unopen));
                break;
            default:
                break;
        }

        // A new listener is set on every bind, so it captures the topic now shown.
        holder.maskView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener returns true for every event. Consuming ACTION_DOWN is what lets
                // the view receive the UP or CANCEL that ends the gesture.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing replaces the mask drawable with a flat color. UP and CANCEL
                        // both put the drawable back, so the tile never stays pressed.
                        view.setBackgroundColor(fragment.getResources().getColor(R.color.topic_mask_gone));
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setBackground(fragment.getResources().getDrawable(R.drawable.live_topic_mask_bg));

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("专题标题", "" + topic.getTitle());
                        // The topic title is logged under event id 15 on every release, before the
                        // type is checked, so types other than 1 and 2 only log.
                        LiveApplication.instance.logEventWithParams("15", map);

                        if (topic.getType() == 2) {
                            // The lessons go through the static AppState.ringItems, while the
                            // topic itself travels in the intent extra.
                            AppState.ringItems = topic.getLessons();
                            Intent intent = new Intent(fragment.getActivity(), TopicListActivity.class);
                            intent.putExtra("topic_data", topic);
                            fragment.getActivity().startActivity(intent);
                            fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                        } else if (topic.getType() == 1) {
                            // A type-1 topic with no lessons does nothing past the log. Otherwise
                            // only its first lesson is wrapped, so the list given to moveToFront
                            // holds that single video.
                            if (!topic.getLessons().isEmpty()) {
                                Lesson lesson = topic.getLessons().get(0);
                                VideoInfo videoInfo = new VideoInfo(lesson);
                                LinkedList<VideoInfo> videoInfos = new LinkedList<>();
                                videoInfos.add(videoInfo);

                                AppDataManager.moveToFront(videoInfos, videoInfo);

                                Intent intent = new Intent(fragment.getActivity(), PreviewActivity2.class);
                                intent.putExtra("VideoInfo", videoInfo);
                                fragment.getActivity().startActivity(intent);
                                fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(fragment.getResources().getDrawable(R.drawable.live_topic_mask_bg));
                        break;
                }
                return true;
            }

        });

        return view;
    }


}
