/*
 * Shows a flat list of videos in rows of three cards, filling them from right to left. Row p shows
 * index 3p in the right card, 3p+1 in the middle and 3p+2 on the left. getCount rounds the row
 * count up, and getView hides any card past the end of the list. A tap on any card goes through
 * playVideo, which calls AppDataManager.moveToFront and then opens PreviewActivity2 with the
 * video. setup must run before the list asks for rows, since it supplies the inflater, the
 * activity and the list.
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
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.FormatUtils;

public class RecordListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<VideoInfo> items;
    private Activity activity;

    static class ViewHolder {
        View rightCard;
        View midCard;
        View leftCard;

        ImageView rightImg;
        TextView rightText;
        TextView rightPv;

        ImageView midImg;
        TextView midText;
        TextView midPv;

        ImageView leftImg;
        TextView leftText;
        TextView leftPv;
    }

    @Override
    public int getCount() {
        // Before setup there is no list, so there are no rows.
        if (items == null) {
            return 0;
        }
        // This is the ceiling of size / 3. For example, 6 videos give 2 rows, 7 give 3, and 0 give
        // 0.
        if (items.size() % 3 == 0) {
            return items.size() / 3;
        }
        return items.size() / 3 + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listItemView = null;
        // On first inflation every card and its views are cached in the holder, and later binds
        // reuse that holder from the tag.
        if (convertView == null) {
            listItemView = new ViewHolder();
            convertView = inflater.inflate(R.layout.live_record_list_item, null);

            listItemView.rightCard = convertView.findViewById(R.id.cv_1);
            listItemView.rightImg = (ImageView) convertView.findViewById(R.id.right_img);
            listItemView.rightText = (TextView) convertView.findViewById(R.id.right_text);
            listItemView.rightPv = (TextView) convertView.findViewById(R.id.right_pv);

            listItemView.midCard = convertView.findViewById(R.id.cv_2);
            listItemView.midImg = (ImageView) convertView.findViewById(R.id.mid_img);
            listItemView.midText = (TextView) convertView.findViewById(R.id.mid_text);
            listItemView.midPv = (TextView) convertView.findViewById(R.id.mid_pv);

            listItemView.leftCard = convertView.findViewById(R.id.cv_3);
            listItemView.leftImg = (ImageView) convertView.findViewById(R.id.left_img);
            listItemView.leftText = (TextView) convertView.findViewById(R.id.left_text);
            listItemView.leftPv = (TextView) convertView.findViewById(R.id.left_pv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }
        // Row 2, for example, covers indices 6, 7 and 8 in the right, middle and left cards.
        final int rightPosition = position * 3;

        // The bound check makes sure a short last row never reads past the list.
        if (rightPosition < items.size()) {
            //填充数据,右
            final VideoInfo video = items.get(rightPosition);
            ImageLoader.getInstance().displayImage(AppUtils.getSourceUrl(video, true), listItemView.rightImg, LiveApplication.getInstance().getImageOptions());
            listItemView.rightCard.setVisibility(View.VISIBLE);

            listItemView.rightText.setText(video.getVideoName());
            listItemView.rightPv.setText(FormatUtils.formatCount(video.getPreviewCount()));
            // Each bind replaces the listener, so a recycled card opens its current video.
            listItemView.rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(video);
                }
            });
        } else {
            // INVISIBLE keeps the card's width, so the remaining cards in a short row keep their
            // column positions.
            listItemView.rightCard.setVisibility(View.INVISIBLE);
        }

        final int midPosition = rightPosition + 1;

        if (midPosition < items.size()) {
            //填充数据,中
            final VideoInfo video = items.get(midPosition);
            ImageLoader.getInstance().displayImage(AppUtils.getSourceUrl(video, true), listItemView.midImg, LiveApplication.getInstance().getImageOptions());
            listItemView.midCard.setVisibility(View.VISIBLE);
            listItemView.midText.setText(video.getVideoName());
            listItemView.midPv.setText(FormatUtils.formatCount(video.getPreviewCount()));
            listItemView.midImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(video);
                }
            });
        } else {
            // Hiding the card stops a recycled row from showing the video it held before.
            listItemView.midCard.setVisibility(View.INVISIBLE);
        }

        final int leftPosition = rightPosition + 2;
        if (leftPosition < items.size()) {
            //填充数据,左
            final VideoInfo video = items.get(leftPosition);
            ImageLoader.getInstance().displayImage(AppUtils.getSourceUrl(video, true), listItemView.leftImg, LiveApplication.getInstance().getImageOptions());
            listItemView.leftCard.setVisibility(View.VISIBLE);
            listItemView.leftText.setText(video.getVideoName());
            listItemView.leftPv.setText(FormatUtils.formatCount(video.getPreviewCount()));
            listItemView.leftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(video);
                }
            });
        } else {
            listItemView.leftCard.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * setup accepts any List, so the cast can fail. Any exception from the first call, including
     * that ClassCastException, leads to a second call on a fresh LinkedList copy. On that path
     * items itself is never passed to moveToFront.
     */
    private void playVideo(final VideoInfo video) {
        try {
            AppDataManager.moveToFront((LinkedList<VideoInfo>) items, video);
        } catch (Exception e) {
            final LinkedList<VideoInfo> list = new LinkedList<>();
            for (VideoInfo item : items) {
                list.add(item);
            }
            AppDataManager.moveToFront(list, video);
        }
        // The activity given to setup is needed here. Without setup it is null and building the
        // intent fails.
        Intent intent = new Intent(activity, PreviewActivity2.class);
        intent.putExtra("VideoInfo", video);
        intent.putExtra("from", 0x03);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }


    /**
     * The constructor leaves every field unset, so setup must follow before use.
     */
    public RecordListAdapter() {
    }

    /**
     * The list is kept by reference, so later changes to it show on the next bind.
     */
    public void setup(Activity activity, List<VideoInfo> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }
}
