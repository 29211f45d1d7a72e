/*
 * Fills a list with one row per lesson from a search result, each row showing a cover, name,
 * preview and like counts, a price and a premium badge. setData must run before the list draws
 * rows, since getView uses the inflater and activity it stores, and getCount reports zero until
 * then. Tapping a cover turns every lesson in the result into a VideoInfo, hands that list and the
 * tapped item to AppDataManager.moveToFront, and opens PreviewActivity2 with the tapped video.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.model.search.MediaListResult;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.util.FormatUtils;

public class SearchResultAdapter extends BaseAdapter {
    private MediaListResult searchResult;
    private Activity activity;
    /**
     * Caches a row's child views on the row via setTag, so a recycled row skips the findViewById
     * lookups.
     */
    static class SearchResultHolder {
        ImageView coverView;
        TextView nameView;
        TextView zanView;
        public TextView previewNumView;
        public ImageView premiumView;
        public TextView priceView;
    }

    /**
     * Replaces the data without notifying observers, so a list already showing this adapter
     * redraws only after notifyDataSetChanged is called.
     */
    public void setData(Activity activity,MediaListResult result) {
        this.searchResult = result;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null result or a null lesson list counts as empty. getView relies on this, since it
        // reads the lessons without its own null check.
        if (searchResult == null || searchResult.getLessons() == null) {
            return 0;
        } else {
            return searchResult.getLessons().size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private LayoutInflater inflater;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SearchResultHolder holder;
        // A null view means the list has no row to recycle, so one is inflated and its holder
        // attached. Otherwise the holder stored earlier is read back.
        if (view==null){
            holder = new SearchResultHolder();
            view = inflater.inflate(R.layout.live_search_item_view,null);
            holder.coverView=view.findViewById(R.id.img);
            holder.nameView=view.findViewById(R.id.video_name);
            holder.zanView=view.findViewById(R.id.zan_num);
            holder.previewNumView=view.findViewById(R.id.preview_num);
            holder.priceView=view.findViewById(R.id.price);
            holder.premiumView=view.findViewById(R.id.premium);
            view.setTag(holder);
        }else {
            holder = (SearchResultHolder) view.getTag();
        }

        final Lesson lesson=searchResult.getLessons().get(i);
        final VideoInfo videoInfo=new VideoInfo(lesson);
        ImageLoader.getInstance().displayImage(videoInfo.getPicurlBig(), holder.coverView, LiveApplication.getInstance().getImageOptions());
        holder.nameView.setText(lesson.getName());
        holder.previewNumView.setText(FormatUtils.formatCount(videoInfo.getPreviewCount()));
        holder.priceView.setText(FormatUtils.formatPrice(videoInfo.getSortIndex(),activity));
        // A negative sort index marks a premium lesson. Both branches set the visibility because a
        // recycled row keeps the badge state of the lesson it showed before. INVISIBLE keeps the
        // badge's space in the layout.
        if (videoInfo.getSortIndex()<0) {
            holder.premiumView.setVisibility(View.VISIBLE);
        }else{
            holder.premiumView.setVisibility(View.INVISIBLE);
        }
        holder.zanView.setText(FormatUtils.formatCount(videoInfo.getZanCount()));
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt from the current result on each tap, in result order.
                LinkedList<VideoInfo> videos=new LinkedList<>();
                for(Lesson lesson:searchResult.getLessons()){
                    videos.add(new VideoInfo(lesson));
                }
                AppDataManager.moveToFront(videos,videoInfo);
                Intent intent = new Intent(activity, PreviewActivity2.class);
                intent.putExtra("VideoInfo", videoInfo);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.live_in1,R.anim.live_in2);
            }
        });
        return view;
    }
}
