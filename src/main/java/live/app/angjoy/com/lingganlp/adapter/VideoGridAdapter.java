/*
 * Lays out recommended videos in rows of three slots, taken from a LinkedList that a
 * RecommendListFragment supplies through setup. Row p fills the right slot from index 3p, the
 * middle from 3p+1 and the left from 3p+2. Each filled slot shows the name, preview count, a price
 * derived from the sort index, a premium icon when that index is negative, a top marker from
 * isTop, and the picture. A tap calls AppDataManager.moveToFront on the shared list and opens
 * PreviewActivity2 with the video and the fragment's position. getVideos hands out that same list.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.annotation.SuppressLint;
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
import live.app.angjoy.com.lingganlp.fragment.RecommendListFragment;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.util.FormatUtils;

public class VideoGridAdapter extends BaseAdapter {
    private LinkedList<VideoInfo> videos;
    private LayoutInflater inflater;
    private RecommendListFragment fragment;

    /**
     * The holder keeps three parallel sets of views, one per slot. Right, middle and left match
     * indices 3p, 3p+1 and 3p+2.
     */
    static class ViewHolder {
        public ImageView rightImage;
        public ImageView midImage;
        public ImageView leftImage;

        public View rightTop;
        public View midTop;
        public View leftTop;

        public TextView rightText;
        public TextView midText;
        public TextView leftText;

        public ImageView rightSetFlag;
        public ImageView midSetFlag;
        public ImageView leftSetFlag;

        public TextView rightPv;
        public TextView midPv;
        public TextView leftPv;

        public ImageView rightPremium;
        public ImageView midPremium;
        public ImageView leftPremium;

        public TextView rightPrice;
        public TextView midPrice;
        public TextView leftPrice;
    }

    /**
     * A null or detached fragment leaves every field unset, so getCount returns 0 and no row is
     * built. The list is kept by reference, not copied.
     */
    public void setup(RecommendListFragment fragment, LinkedList<VideoInfo> videos) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        this.videos = videos;
        inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        if (videos == null)
            return 0;
        // A short last row counts too. With 7 videos this gives 3 rows, which cover indices 0 to 6.
        return (videos.size() + 2) / 3;
    }

    @Override
    public Object getItem(int i) {
        // Every position returns null, because a row stands for up to three videos; callers read
        // them through getVideos.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * @param position    the position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView the old view to reuse, if possible.
     * @param parent      the parent that this view will eventually be attached to
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listItemView = null;
        // A recycled row reuses the holder that was stored with setTag when it was first inflated.
        if (convertView == null) {
            listItemView = new ViewHolder();
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }
        // First inflation looks up all 21 slot views once, so later binds skip findViewById.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = inflater.inflate(R.layout.live_index_list_item, null);
            // 获取控件对象
            listItemView.rightImage = (ImageView) convertView.findViewById(R.id.right_img);
            listItemView.midImage = (ImageView) convertView.findViewById(R.id.mid_img);
            listItemView.leftImage = (ImageView) convertView.findViewById(R.id.left_img);

            listItemView.leftText = (TextView) convertView.findViewById(R.id.left_text);
            listItemView.midText = (TextView) convertView.findViewById(R.id.mid_text);
            listItemView.rightText = (TextView) convertView.findViewById(R.id.right_text);

            listItemView.rightSetFlag = (ImageView) convertView.findViewById(R.id.right_set_flag);
            listItemView.midSetFlag = (ImageView) convertView.findViewById(R.id.mid_set_flag);
            listItemView.leftSetFlag = (ImageView) convertView.findViewById(R.id.left_set_flag);

            listItemView.rightTop = convertView.findViewById(R.id.right_top);
            listItemView.midTop = convertView.findViewById(R.id.mid_top);
            listItemView.leftTop = convertView.findViewById(R.id.left_top);

            listItemView.leftPv = (TextView) convertView.findViewById(R.id.left_pv);
            listItemView.midPv = (TextView) convertView.findViewById(R.id.mid_pv);
            listItemView.rightPv = (TextView) convertView.findViewById(R.id.right_pv);

            listItemView.leftPremium = (ImageView) convertView.findViewById(R.id.left_premium);
            listItemView.midPremium = (ImageView) convertView.findViewById(R.id.mid_premium);
            listItemView.rightPremium = (ImageView) convertView.findViewById(R.id.right_premium);

            listItemView.leftPrice = (TextView) convertView.findViewById(R.id.left_price);
            listItemView.midPrice = (TextView) convertView.findViewById(R.id.mid_price);
            listItemView.rightPrice = (TextView) convertView.findViewById(R.id.right_price);

            convertView.setTag(listItemView);
        }

        // For example, position 4 reads indices 12, 13 and 14.
        final int rightPosition = position * 3;

        // Each slot is checked against the list size on its own. A failed check, which only the
        // short last row meets, hides the middle or left slot; a null entry leaves its views
        // untouched.
        if (rightPosition < videos.size()) {
            //填充数据,右
            final VideoInfo video = videos.get(rightPosition);
            if (video != null) {
                listItemView.rightText.setText(video.getVideoName());
                listItemView.rightPv.setText(FormatUtils.formatCount(video.getPreviewCount()));
                // The price text comes from the sort index, the same value that decides whether
                // the premium icon shows below.
                listItemView.rightPrice.setText(FormatUtils.formatPrice(video.getSortIndex(), fragment.getContext()));
                // A negative sort index marks a premium video. INVISIBLE keeps the icon's space so
                // the slots stay aligned.
                if (video.getSortIndex() < 0) {
                    listItemView.rightPremium.setVisibility(View.VISIBLE);
                } else {
                    listItemView.rightPremium.setVisibility(View.INVISIBLE);
                }
                ImageLoader.getInstance().displayImage(video.getPicurl(), listItemView.rightImage, LiveApplication.getInstance().getImageOptions());
                // The set flag is hidden on every bind, so a recycled row never shows it.
                listItemView.rightSetFlag.setVisibility(View.GONE);
                // The top marker uses GONE, so it takes no space when the video is not marked top.
                if (video.isTop())
                    listItemView.rightTop.setVisibility(View.VISIBLE);
                else
                    listItemView.rightTop.setVisibility(View.GONE);
                // The listener is replaced on each bind so that the slot opens its current video,
                // not the one a recycled row held before.
                listItemView.rightImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The adapter's own list, the same object getVideos returns, goes to
                        // AppDataManager.moveToFront before the preview opens.
                        AppDataManager.moveToFront(videos, video);
                        Intent intent = new Intent(fragment.getActivity(), PreviewActivity2.class);
                        intent.putExtra("VideoInfo", video);
                        // The fragment's position travels with the video under the menuSelectIndex
                        // extra.
                        intent.putExtra("menuSelectIndex", fragment.getPosition());
                        fragment.getActivity().startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                    }
                });
            }
        }
        final int midPosition = rightPosition + 1;

        // Visibility is set on the image's grandparent, which stands for the whole slot. This
        // depends on the image sitting exactly two levels below the slot container in
        // live_index_list_item, and changing that nesting changes which view is shown or hidden.
        if (midPosition < videos.size()) {
            //填充数据,中
            final VideoInfo video = videos.get(midPosition);
            ((View) listItemView.midImage.getParent().getParent()).setVisibility(View.VISIBLE);
            // Setting the slot to VISIBLE before filling it undoes an earlier hide, since a
            // recycled row may have been a short last row.
            if (video != null) {
                listItemView.midText.setText(video.getVideoName());
                listItemView.midPv.setText(FormatUtils.formatCount(video.getPreviewCount()));
                listItemView.midPrice.setText(FormatUtils.formatPrice(video.getSortIndex(), fragment.getContext()));
                if (video.getSortIndex() < 0) {
                    listItemView.midPremium.setVisibility(View.VISIBLE);
                } else {
                    listItemView.midPremium.setVisibility(View.INVISIBLE);
                }
                // Each slot loads its picture from getPicurl with the application's shared image
                // options.
                ImageLoader.getInstance().displayImage(video.getPicurl(), listItemView.midImage, LiveApplication.getInstance().getImageOptions());
                listItemView.midSetFlag.setVisibility(View.GONE);
                if (video.isTop())
                    listItemView.midTop.setVisibility(View.VISIBLE);
                else
                    listItemView.midTop.setVisibility(View.GONE);
                // The middle slot's listener works like the right one: it passes the list and this
                // video to moveToFront, then opens the preview with the menuSelectIndex extra.
                listItemView.midImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppDataManager.moveToFront(videos, video);
                        Intent intent = new Intent(fragment.getActivity(), PreviewActivity2.class);
                        intent.putExtra("VideoInfo", video);
                        intent.putExtra("menuSelectIndex", fragment.getPosition());
                        fragment.getActivity().startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                    }
                });
            }
        } else {
            // A recycled row would still show the video it held before.
            ((View) listItemView.midImage.getParent().getParent()).setVisibility(View.INVISIBLE);
        }

        final int leftPosition = rightPosition + 2;
        // The left slot follows the same steps as the middle one, including the VISIBLE or
        // INVISIBLE toggle on the image's grandparent container.
        if (leftPosition < videos.size()) {
            //填充数据,左
            final VideoInfo video = videos.get(leftPosition);
            ((View) listItemView.leftImage.getParent().getParent()).setVisibility(View.VISIBLE);
            // The fill steps match the other two slots, so a change to what a slot shows has to be
            // made in all three blocks.
            if (video != null) {
                listItemView.leftText.setText(video.getVideoName());
                listItemView.leftPv.setText(FormatUtils.formatCount(video.getPreviewCount()));
                listItemView.leftPrice.setText(FormatUtils.formatPrice(video.getSortIndex(), fragment.getContext()));
                if (video.getSortIndex() < 0) {
                    listItemView.leftPremium.setVisibility(View.VISIBLE);
                } else {
                    listItemView.leftPremium.setVisibility(View.INVISIBLE);
                }
                ImageLoader.getInstance().displayImage(video.getPicurl(), listItemView.leftImage, LiveApplication.getInstance().getImageOptions());
                listItemView.leftSetFlag.setVisibility(View.GONE);
                if (video.isTop())
                    listItemView.leftTop.setVisibility(View.VISIBLE);
                else
                    listItemView.leftTop.setVisibility(View.GONE);
                // The listener launches the same preview as the other slots, with the video taken
                // from index 3p+2.
                listItemView.leftImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppDataManager.moveToFront(videos, video);
                        Intent intent = new Intent(fragment.getActivity(), PreviewActivity2.class);
                        intent.putExtra("VideoInfo", video);
                        intent.putExtra("menuSelectIndex", fragment.getPosition());
                        fragment.getActivity().startActivity(intent);
                        fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                    }
                });
            }
        } else {
            ((View) listItemView.leftImage.getParent().getParent()).setVisibility(View.INVISIBLE);
        }
        // The returned row always has all three slots resolved, either filled or hidden, apart
        // from a null entry.
        return convertView;
    }

    /**
     * The same list used for display is returned, so changes made through it show on the next
     * bind, once the owner asks the list view to refresh.
     */
    public LinkedList<VideoInfo> getVideos() {
        return videos;
    }
}
