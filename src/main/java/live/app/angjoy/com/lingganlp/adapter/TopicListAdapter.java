/*
 * Backs a RecyclerView that lists the lessons of one topic, each with a cover, name, like and
 * preview counts, price and premium badge. setData stores the TopicListActivity, the topic and the
 * inflater. Every position uses the single item view type, so onCreateViewHolder always builds a
 * TopicItemHolder. Tapping a cover builds VideoInfo objects for all the topic's lessons, passes
 * them with the tapped one to AppDataManager.moveToFront, and opens PreviewActivity2 with a from
 * value of 4.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;
import live.app.angjoy.com.lingganlp.util.FormatUtils;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TopicGroup.Exercise topic;
    private TopicListActivity activity;

    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Does not notify the RecyclerView, so callers must call notifyDataSetChanged or a similar
     * method to show new data.
     */
    public void setData(TopicListActivity activity, TopicGroup.Exercise topic) {
        this.activity = activity;
        this.topic = topic;
        this.inflater = LayoutInflater.from(activity);
    }

    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any other view type. getItemViewType only ever returns VIEW_TYPE_ITEM,
        // so this branch is not reached.
        if (viewType != VIEW_TYPE_ITEM) {
            return null;
        }
        // Inflated without the parent, so the layout's root layout parameters are not applied and
        // the RecyclerView's layout manager supplies defaults.
        View v = inflater.inflate(R.layout.live_topic_item_view, null);
        return new TopicItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicItemHolder) {


            TopicItemHolder itemHolder = (TopicItemHolder) holder;
            // Positions map directly onto the topic's lesson list, whose size getItemCount
            // reports.
            final Lesson lesson = topic.getLessons().get(position);
            final VideoInfo videoInfo = new VideoInfo(lesson);


            // The cover comes straight from the lesson, while the counts and price come from the
            // VideoInfo built from it.
            ImageLoader.getInstance().displayImage(lesson.getCoverUrl(), itemHolder.coverView, LiveApplication.getInstance().getImageOptions());

            itemHolder.zanView.setText(FormatUtils.formatCount(videoInfo.getZanCount()));
            itemHolder.previewNumView.setText(FormatUtils.formatCount(videoInfo.getPreviewCount()));
            itemHolder.priceView.setText(FormatUtils.formatPrice(videoInfo.getSortIndex(), activity));
            // A negative sort index marks a premium lesson. The badge is set both ways because
            // holders are reused across positions.
            if (videoInfo.getSortIndex() < 0) {
                itemHolder.premiumView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.premiumView.setVisibility(View.INVISIBLE);
            }
            itemHolder.nameView.setText(lesson.getName());

            itemHolder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is rebuilt at tap time from the topic's current lessons, in order.
                    LinkedList<VideoInfo> videos = new LinkedList<>();
                    for (Lesson lesson : topic.getLessons()) {
                        videos.add(new VideoInfo(lesson));
                    }
                    AppDataManager.moveToFront(videos, videoInfo);

                    Intent intent = new Intent(activity, PreviewActivity2.class);
                    intent.putExtra("VideoInfo", videoInfo);
                    intent.putExtra("from", 4);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null topic counts as empty. A topic that is set is expected to carry a non-null lesson
        // list.
        if (topic == null) {
            return 0;
        } else {
            return topic.getLessons().size();
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return the same type, so every position shares one view pool.
        if (position == 0) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * An inner class tied to this adapter instance. It finds each child view once, when the holder
     * is created.
     */
    class TopicItemHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView zanView;
        private TextView previewNumView;
        private ImageView premiumView;
        private TextView priceView;

        public TopicItemHolder(View v) {
            super(v);
            coverView = v.findViewById(R.id.img);
            nameView = v.findViewById(R.id.video_name);
            zanView = v.findViewById(R.id.zan_num);
            previewNumView = v.findViewById(R.id.preview_num);
            priceView = v.findViewById(R.id.price);
            premiumView = v.findViewById(R.id.premium);
        }
    }


}
