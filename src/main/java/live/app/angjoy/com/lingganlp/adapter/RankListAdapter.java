/*
 * Shows videos as a ranked single-column list built from a LinkedList held by a RankFragment. For
 * each row, getView shows the thumbnail, like and preview counts, a price derived from the sort
 * index, a premium icon when that index is negative, and the rank number, which is coloured for
 * the top three. Tapping the image passes the shared list and the video to
 * AppDataManager.moveToFront, then opens PreviewActivity2 with the video as an extra.
 */
package live.app.angjoy.com.lingganlp.adapter;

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
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.fragment.RankFragment;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.FormatUtils;

public class RankListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private LinkedList<VideoInfo> videos;
    private RankFragment fragment;

    static class ViewHolder {
        ImageView img;
        ImageView setFlag;
        TextView zanNum;
        TextView topPosition;
        TextView previewNum;
        TextView videoName;
        TextView price;
        ImageView premiumIcon;
    }

    /**
     * A null or detached fragment leaves every field unset, so getCount stays at 0 and the adapter
     * shows nothing. The list is kept by reference, not copied.
     */
    public void setup(RankFragment fragment, LinkedList<VideoInfo> videos) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        this.videos = videos;
        inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        if (videos == null) {
            return 0;
        }
        return videos.size();
    }

    @Override
    public Object getItem(int i) {
        // This returns null before a successful setup. Otherwise a position outside the list
        // throws from LinkedList.get.
        if (videos == null) {
            return null;
        }
        return videos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listItemView = null;
        if (convertView == null) {
            listItemView = new ViewHolder();
        } else {
            // A recycled row reuses the holder stored by setTag when it was first inflated.
            listItemView = (ViewHolder) convertView.getTag();
        }
        if (convertView == null) {
            // Passing the parent with false lets the row use the layout parameters from its root
            // without being attached twice.
            convertView = inflater.inflate(R.layout.live_rank_item, parent, false);
            listItemView.img = (ImageView) convertView.findViewById(R.id.img);
            listItemView.videoName = (TextView) convertView.findViewById(R.id.video_name);
            listItemView.topPosition = (TextView) convertView.findViewById(R.id.top_position);
            listItemView.setFlag = (ImageView) convertView.findViewById(R.id.set_flag);
            listItemView.zanNum = (TextView) convertView.findViewById(R.id.zan_num);
            listItemView.previewNum = (TextView) convertView.findViewById(R.id.preview_num);
            listItemView.premiumIcon = (ImageView) convertView.findViewById(R.id.premium_icon);
            listItemView.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(listItemView);
        }

        // Rows map one to one onto list indices, so the position is also the rank minus one.
        final VideoInfo video = videos.get(position);
        ImageLoader.getInstance().displayImage(AppUtils.getSourceUrl(video, true), listItemView.img, LiveApplication.getInstance().getImageOptions());
        // The set flag is hidden on every bind, so a recycled row never shows it.
        listItemView.setFlag.setVisibility(View.GONE);
        listItemView.zanNum.setText(FormatUtils.formatCount(video.getZanCount()));
        listItemView.previewNum.setText(FormatUtils.formatCount(video.getPreviewCount()));
        listItemView.price.setText(FormatUtils.formatPrice(video.getSortIndex(), fragment.getContext()));
        // A negative sort index marks a premium video. INVISIBLE rather than GONE keeps the icon's
        // space, so rows line up.
        if (video.getSortIndex() < 0) {
            listItemView.premiumIcon.setVisibility(View.VISIBLE);
        } else {
            listItemView.premiumIcon.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind so that a recycled row opens the video it now
        // shows, not the one it held before.
        listItemView.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // AppDataManager.moveToFront receives this adapter's own list before the preview
                // starts.
                AppDataManager.moveToFront(videos, video);
                Intent intent = new Intent(fragment.getActivity(), PreviewActivity2.class);
                intent.putExtra("VideoInfo", video);
                fragment.getActivity().startActivity(intent);
                fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
            }
        });

        // Rank is position + 1, so positions 0, 1 and 2 (ranks 1 to 3) get rank_top_color, and
        // position 3 (rank 4) gets the default colour.
        if (position + 1 <= 3) {
            listItemView.topPosition.setTextColor(fragment.getResources().getColor(R.color.rank_top_color));
        } else {
            listItemView.topPosition.setTextColor(fragment.getResources().getColor(R.color.default_font_color));
        }
        listItemView.topPosition.setText((position + 1) + "");
        listItemView.videoName.setText(video.getVideoName());
        return convertView;
    }
}
