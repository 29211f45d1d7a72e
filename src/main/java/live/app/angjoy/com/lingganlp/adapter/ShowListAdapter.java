/*
 * Shows videos two per row in a recommendation list, each slot with a cover, title, preview count,
 * price and badges for premium, top and passed videos. setData stores the list, the owning
 * fragment and a share action built from the fragment's activity. getView then fills the left slot
 * from index 2 times the position and the right slot from the next index. A cover tap goes through
 * playVideo to PreviewActivity2. A share tap records the video in selectedVideo, loads it into the
 * shared share action and opens it.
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
import com.umeng.socialize.ShareAction;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.ShareHelper;
import live.app.angjoy.com.lingganlp.fragment.RecommendListFragment;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.FormatUtils;

public class ShowListAdapter extends BaseAdapter {
    /**
     * Holds both slots' child views, so a recycled row is bound without looking them up again.
     */
    static class ShowListHolder {
        ImageView leftCover;
        TextView leftTitle;

        ImageView rightCover;
        TextView rightTitle;

        View rightTop;
        View leftTop;

        View leftPassed;
        View leftShare;
        View rightPassed;
        View rightShare;
        TextView leftPreviewNum;
        TextView rightPreviewNum;

        ImageView leftPremium;
        TextView leftPrice;

        ImageView rightPremium;
        TextView rightPrice;

    }

    /**
     * Exposed to callers through getVideos, and passed as a whole to AppDataManager.moveToFront
     * when a video is played.
     */
    private LinkedList<VideoInfo> videos;
    private RecommendListFragment fragment;
    private LayoutInflater inflater;

    /**
     * One share action serves every row. Each share tap loads its own video into it before opening
     * it.
     */
    private ShareAction shareAction;
    /**
     * The video of the most recent share tap. It stays set after the share panel opens.
     */
    protected VideoInfo selectedVideo;


    public LinkedList<VideoInfo> getVideos() {
        return videos;
    }

    /**
     * ShareHelper.initPlatforms runs once per adapter, before setData creates any share action.
     */
    public ShowListAdapter() {
        ShareHelper.initPlatforms();
    }

    /**
     * Does nothing unless the fragment is attached, since the inflater and the share action need
     * its activity. In that case the earlier data stays in place. Observers are not notified here.
     */
    public void setData(RecommendListFragment fragment, LinkedList<VideoInfo> videos) {
        if (fragment != null && fragment.isAdded()) {
            this.videos = videos;
            this.inflater = LayoutInflater.from(fragment.getActivity());
            this.fragment = fragment;
            shareAction = ShareHelper.createShareAction(fragment.getActivity());
        }
    }

    /**
     * The row count rounds up. For example, 5 videos give 3 rows, which cover indices 0 to 4.
     */
    @Override
    public int getCount() {
        if (videos == null) {
            return 0;
        } else {
            // each row holds two videos
            return (videos.size() + 1) / 2;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ShowListHolder holder;
        if (view == null) {
            holder = new ShowListHolder();
            // Inflated with a null parent, so the root layout parameters in the XML are not
            // applied. The InflateParams lint check is suppressed for this.
            view = inflater.inflate(R.layout.live_show_list_item, null);
            holder.leftCover = view.findViewById(R.id.left_img);
            holder.leftTitle = view.findViewById(R.id.left_text);

            holder.rightCover = view.findViewById(R.id.right_img);
            holder.rightTitle = view.findViewById(R.id.right_text);
            holder.rightTop = view.findViewById(R.id.right_top);
            holder.leftTop = view.findViewById(R.id.left_top);
            holder.rightPassed = view.findViewById(R.id.right_passed);
            holder.leftPassed = view.findViewById(R.id.left_passed);
            holder.leftShare = view.findViewById(R.id.left_share);
            holder.rightShare = view.findViewById(R.id.right_share);
            holder.leftPreviewNum = view.findViewById(R.id.left_preview_num);
            holder.rightPreviewNum = view.findViewById(R.id.right_preview_num);
            holder.leftPremium = view.findViewById(R.id.left_premium);
            holder.rightPremium = view.findViewById(R.id.right_premium);
            holder.leftPrice = view.findViewById(R.id.left_price);
            holder.rightPrice = view.findViewById(R.id.right_price);
            view.setTag(holder);
        } else {
            holder = (ShowListHolder) view.getTag();
        }

        // Row 2 covers videos 4 and 5. With 5 videos, it shows video 4 on the left and hides the
        // right slot.
        int index = position * 2;
        // Each slot is checked against the list size on its own. Only the right slot of the short
        // last row can fail it, and it is then hidden.
        if (index < videos.size()) {
            final VideoInfo video = videos.get(index);
            ImageLoader.getInstance().displayImage(AppUtils.getSourceUrl(video,true), holder.leftCover, LiveApplication.getInstance().getImageOptions());
            holder.leftTitle.setText(video.getVideoName());
            holder.leftPreviewNum.setText(FormatUtils.formatCount(video.getPreviewCount()));
            holder.leftPrice.setText(FormatUtils.formatPrice(video.getSortIndex(),fragment.getContext()));
            // Each badge is set in both branches because a recycled row keeps whatever state the
            // video it last showed left behind. Premium uses INVISIBLE and keeps its space, while
            // top, passed and share use GONE and free theirs.
            if (video.getSortIndex() < 0) {
                holder.leftPremium.setVisibility(View.VISIBLE);
            } else {
                holder.leftPremium.setVisibility(View.INVISIBLE);
            }
            if (video.isTop()) {
                holder.leftTop.setVisibility(View.VISIBLE);
            } else {
                holder.leftTop.setVisibility(View.GONE);
            }
            if (video.isPassed()) {
                holder.leftPassed.setVisibility(View.VISIBLE);
                holder.leftShare.setVisibility(View.VISIBLE);
            } else {
                holder.leftPassed.setVisibility(View.GONE);
                holder.leftShare.setVisibility(View.GONE);
            }
            // Listeners are reattached on each bind, so the captured video always matches the
            // slot's current content.
            holder.leftCover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playVideo(video);
                }
            });
            holder.leftShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // selectedVideo is written first, so the share context and any later reader
                    // see the tapped video.
                    selectedVideo = video;
                    ShareHelper.setShareContext(fragment.getActivity(),shareAction,selectedVideo);
                    shareAction.open();
                }
            });

        }

        index++;
        if (index < videos.size()) {
            // The right slot's container, two parents above its cover, is shown again here because
            // an earlier bind of this recycled row may have hidden it. This depends on the
            // layout's nesting.
            final VideoInfo video = videos.get(index);
            ((View) holder.rightCover.getParent().getParent()).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(AppUtils.getSourceUrl(video,true), holder.rightCover, LiveApplication.getInstance().getImageOptions());
            holder.rightTitle.setText(video.getVideoName());
            holder.rightPreviewNum.setText(FormatUtils.formatCount(video.getPreviewCount()));
            holder.rightPrice.setText(FormatUtils.formatPrice(video.getSortIndex(),fragment.getContext()));

            if (video.getSortIndex() < 0) {
                holder.rightPremium.setVisibility(View.VISIBLE);
            } else {
                holder.rightPremium.setVisibility(View.INVISIBLE);
            }
            if (video.isTop()) {
                holder.rightTop.setVisibility(View.VISIBLE);
            } else {
                holder.rightTop.setVisibility(View.GONE);
            }
            if (video.isPassed()) {
                holder.rightPassed.setVisibility(View.VISIBLE);
                holder.rightShare.setVisibility(View.VISIBLE);
            } else {
                holder.rightPassed.setVisibility(View.GONE);
                holder.rightShare.setVisibility(View.GONE);
            }

            holder.rightCover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    playVideo(video);
                }
            });

            holder.rightShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedVideo = video;
                    ShareHelper.setShareContext(fragment.getActivity(),shareAction,selectedVideo);
                    shareAction.open();
                }
            });

        } else {
            // A recycled row would still show the video it held before.
            ((View) holder.rightCover.getParent().getParent()).setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Passes the whole list and the chosen video to AppDataManager.moveToFront, then opens
     * PreviewActivity2 with the video and a from value of 3. The fragment's activity is used for
     * both the start and the slide-in transition.
     */
    protected void playVideo(VideoInfo video) {
        AppDataManager.moveToFront(videos,video);
        Intent intent = new Intent(fragment.getActivity(), PreviewActivity2.class);
        intent.putExtra("VideoInfo", video);
        intent.putExtra("from", 3);
        fragment.getActivity().startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }
}
