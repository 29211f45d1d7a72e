/*
 * Builds the scrolling home list: row 0 is a looping banner ViewPager, and each later row is built
 * from one entry of AppDataManager.configJson's "d" array. In each entry, code "a" picks the
 * layout and object "b" holds the row's data. attach must run first, because it sets the host, the
 * inflater, the row count and the video layout params that getCount and getView rely on. Taps on
 * rows go through openPreview, openSearch and openTopicItem, which start activities from the host
 * fragment's activity. Banner page changes arrive in onPageSelected. At most one focus row
 * autoplays muted video, and it shares videoView, resumePosition and progressRunnable with
 * release.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup.Exercise;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.AppState;
import live.app.angjoy.com.lingganlp.fragment.RecommendFragment;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.ItemGroup;
import live.app.angjoy.com.lingganlp.model.ItemResponse;
import live.app.angjoy.com.lingganlp.model.KeyValue;
import live.app.angjoy.com.lingganlp.model.KeyValueListResponse;
import live.app.angjoy.com.lingganlp.model.Tag;
import live.app.angjoy.com.lingganlp.model.TagListResponse;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.ui.MainActivity;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.SearchResultActivity;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;
import live.app.angjoy.com.lingganlp.util.AppUtils;
import live.app.angjoy.com.lingganlp.util.FormatUtils;
import live.app.angjoy.com.lingganlp.util.HttpClient;
import live.app.angjoy.com.lingganlp.util.NetworkUtils;
import live.app.angjoy.com.lingganlp.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the banner pager's page listener, so the same object that builds the banner
 * row also keeps its dots, its saved page and its impression reports up to date.
 */
public class LiveHomeAdapter extends BaseAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Every type that getItemViewType returns, except the ignore value -1, must lie in
     * 0..getViewTypeCount()-1, which is 0..7. No row gets type 1.
     */
    private static final int TYPE_BANNER  = 0;
    private static final int TYPE_UNKNOWN = -1;
    /**
     * These values equal the "a" codes that select them in getItemViewType. For example, "a":4
     * gives TYPE_ALBUM, which is 4.
     */
    public final         int TYPE_RECOMMEND   = 2;
    public final         int TYPE_FOCUS   = 3;
    public final         int TYPE_ALBUM     = 4;
    public final         int TYPE_LIKE   = 5;
    public final         int TYPE_TOPIC      = 6;
    public final         int TYPE_FREE      = 7;
    /**
     * Cast from host.getActivity() in attach. getView's topic row uses it to call selectTopicTab,
     * and the empty default row and reportImpression use it as their Context.
     */
    private MainActivity       activity;
    private LayoutInflater     inflater;
    /**
     * Set only by a successful attach. Starting activities, reading the Context, restarting the
     * banner timer and building the banner dots all go through it.
     */
    private RecommendFragment  host;

    /**
     * The banner row's dot strip, kept so that onPageSelected can rebuild it after the banner row
     * has been inflated.
     */
    private LinearLayout pointLayout;

    /**
     * Passed in by attach and set on the banner pager only when the banner row is first inflated.
     */
    private FragmentStatePagerAdapter bannerAdapter;

    /**
     * Set when the banner row is first inflated. onPageSelected uses it to jump off the two loop
     * pages.
     */
    private ViewPager bannerPager;

    // 首界面除去BANNER之后的所有元素
    private JSONArray items;
    /**
     * Number of list rows: one banner row plus one row per "d" entry. It stays 1 when "d" can't be
     * read.
     */
    private int       count = 0;

    /**
     * Must be called before the list asks for rows. If the fragment is null or not added, it
     * returns without touching any field. For example, a "d" array with 5 entries gives count 6.
     */
    public void attach(RecommendFragment host, FragmentStatePagerAdapter bannerAdapter) {
        if (host == null || !host.isAdded()) {
            return;
        }
        this.host = host;
        this.activity = (MainActivity) host.getActivity();
        this.bannerAdapter = bannerAdapter;
        inflater = LayoutInflater.from(host.getActivity());
        try {
            // org.json throws when "d" is missing or isn't an array, so that case ends in the
            // catch below with count 1, not in the null branch.
            items = AppDataManager.configJson.getJSONArray("d");
            if (items == null) {
                count = 1;
            } else {
                count = items.length() + 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            count = 1;
        }
        Log.d("LiveHome", "size==" + count);
        // These layout params are shared by every focus row's VideoView in getView. MATCH_PARENT
        // plus all four ALIGN_PARENT rules make the video span its RelativeLayout parent edge to
        // edge.
        vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Writes msg to the debug log in chunks of at most 1000 characters, after trimming the whole
     * message and each chunk. For example, a 2500-character message logs characters 0–999,
     * 1000–1999 and 2000–2499. An empty or all-blank message logs nothing, and a null message
     * throws from trim.
     */
    public void logLong(String msg) {
        msg = msg.trim();
        int    max_str_length = 1000;
        int    begin          = 0;
        String sub;
        while (begin < msg.length()) {
            // The last chunk takes the rest of the string, so substring never runs past the end.
            sub = msg.length() <= begin + max_str_length ? msg.substring(begin) : msg.substring(begin, begin + max_str_length);
            begin += max_str_length;
            sub = sub.trim();
            Log.d("LiveHome", sub);
        }
    }

    /**
     * Rows don't come through getItem; each row reads its own JSON through getItemJson.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The row position doubles as its id, so ids are unique but change when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Must be larger than the biggest type used, which is TYPE_FREE = 7, or the list's recycler
     * would reject rows of that type.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Row 0 is always the banner. Row p reads "d" entry p-1; for example, row 3 reads items[2] and
     * maps its "a" code to a type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        }
        try {
            JSONObject json = items.getJSONObject(position - 1);
            if (json != null) {
                switch (json.getInt("a")) {
                    case 2:
                        return TYPE_RECOMMEND;
                    case 3:
                        return TYPE_FOCUS;
                    case 4:
                        return TYPE_ALBUM;
                    case 5:
                        return TYPE_LIKE;
                    case 6:
                        return TYPE_TOPIC;
                    case 7:
                        return TYPE_FREE;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A code outside 2..7, a missing "a" or a missing entry all end here. -1 equals
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are never recycled, and getView gives
        // them an empty view.
        return TYPE_UNKNOWN;
    }

    /**
     * Last playback position in milliseconds, saved by progressRunnable. preparedListener seeks
     * here when the value isn't 0. It starts at 0, so the first prepare plays from the start.
     */
    private int resumePosition;

    /**
     * Each branch inflates its layout and stores a view holder as the tag on first use, or takes
     * the holder back from a recycled view. It then binds the row from getItemJson(position - 1).
     * The holder casts are sound only because the list recycles views by type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewtype = getItemViewType(position);
        switch (viewtype) {
            // The banner is built once, when no recycled view exists. A recycled banner row comes
            // back unchanged, because its pager and dots update themselves through onPageSelected.
            case TYPE_BANNER:
                if (convertView == null) {
                    BannerViewHolder bannerViewHolder = new BannerViewHolder();
                    convertView = inflater.inflate(R.layout.live_index_banner_item, parent, false);
                    bannerViewHolder.pager = (ViewPager) convertView.findViewById(R.id.banner_pageview);
                    bannerViewHolder.pointLayout = (LinearLayout) convertView.findViewById(R.id.banner_point);
                    bannerViewHolder.pager.setAdapter(bannerAdapter);
                    bannerPager = bannerViewHolder.pager;
                    // The fragment receives the same pager that onPageSelected drives, so the two
                    // share one instance.
                    host.setViewPager(bannerPager);
                    bannerViewHolder.pager.setOnPageChangeListener(this);
                    // Restores the pager page saved by onPageSelected through setBannerPosition.
                    // The value is a pager page, which counts the leading loop page.
                    bannerViewHolder.pager.setCurrentItem(AppDataManager.getBannerPosition());
                    pointLayout = bannerViewHolder.pointLayout;
                    // Pager pages include the loop pages at 0 and size+1, so the dot to highlight
                    // is one less than the page. For example, page 1 lights dot 0.
                    fillPoints(bannerViewHolder.pointLayout, AppDataManager.bannerData.getItems().size(), bannerViewHolder.pager.getCurrentItem() - 1);
                    convertView.setTag(bannerViewHolder);
                }
                break;
            // The focus row shows one item with a title, description, counts and a price. On WiFi
            // it plays the video in place, and otherwise it shows a large picture.
            case TYPE_FOCUS:
                FocusViewHolder focusViewHolder;
                if (convertView == null) {
                    focusViewHolder = new FocusViewHolder();
                    convertView = inflater.inflate(R.layout.live_focus_item, parent, false);
                    focusViewHolder.desc = (TextView) convertView.findViewById(R.id.focus_desc);
                    focusViewHolder.image = (ImageView) convertView.findViewById(R.id.focus_img);
                    focusViewHolder.video = (VideoView) convertView.findViewById(R.id.focus_video);
                    focusViewHolder.video.setLayoutParams(vlp);
                    focusViewHolder.clickView = convertView.findViewById(R.id.focus_click);

                    focusViewHolder.title = (TextView) convertView.findViewById(R.id.focus_title);
                    focusViewHolder.downloadNum = (TextView) convertView.findViewById(R.id.focus_download_num);
                    focusViewHolder.previewNum = (TextView) convertView.findViewById(R.id.focus_preview_num);
                    focusViewHolder.goldNum = (TextView) convertView.findViewById(R.id.focus_gold_num);
                    focusViewHolder.videoName = (TextView) convertView.findViewById(R.id.focus_video_name);
                    focusViewHolder.clickArea = convertView.findViewById(R.id.focus_area);
                    focusViewHolder.premium = (ImageView) convertView.findViewById(R.id.focus_premium);

                    convertView.setTag(focusViewHolder);
                } else {
                    focusViewHolder = (FocusViewHolder) convertView.getTag();
                }
                // Parsed from the entry's "b" object. A JSONException skips the rest of the
                // binding and leaves the holder's earlier content in place.
                ItemResponse itemResponse = new ItemResponse();
                try {
                    itemResponse.parseJson(getItemJson(position - 1));
                    focusViewHolder.title.setText(itemResponse.getTitle());
                    final VideoInfo videoInfo = itemResponse.getItem();
                    if (videoInfo != null) {
                        // The click area is made visible again here because a recycled row may
                        // have hidden it for an entry without an item.
                        focusViewHolder.clickArea.setVisibility(View.VISIBLE);

                        // 仅在WiFi下自动播放，且同时只播放一个视频
                        if (new NetworkUtils().isWifi(host.getContext())) {
                            // videoView is the one playing view for the whole adapter, so only the
                            // first focus row bound while it is null gets a path, listeners and
                            // the 400 ms progress poll. Later binds only swap picture for video.
                            // release sets it back to null so that a later bind can start playback
                            // again.
                            if (videoView == null) {
                                videoView = focusViewHolder.video;
                                focusViewHolder.video.setVideoPath(AppUtils.getPlayUrl(videoInfo));
                                focusViewHolder.video.setOnPreparedListener(preparedListener);
                                focusViewHolder.video.setOnCompletionListener(completionListener);
                                focusViewHolder.video.postDelayed(progressRunnable, 400);
                            }
                            focusViewHolder.image.setVisibility(View.GONE);
                            focusViewHolder.video.setVisibility(View.VISIBLE);
                        } else {
                            focusViewHolder.image.setVisibility(View.VISIBLE);
                            focusViewHolder.video.setVisibility(View.GONE);
                            // Off WiFi, the video is hidden and the big picture URL is loaded
                            // instead, so no stream is opened.
                            ImageLoader.getInstance().displayImage(itemResponse.getItem().getPicurlBig(), focusViewHolder.image,
                                    LiveApplication.getInstance().getImageOptions());
                        }

                        focusViewHolder.videoName.setText(videoInfo.getVideoName());
                        focusViewHolder.desc.setText(videoInfo.getContent());
                        focusViewHolder.downloadNum.setText(FormatUtils.formatCount(videoInfo.getDownloadNum()));
                        focusViewHolder.previewNum.setText(FormatUtils.formatCount(videoInfo.getPreviewCount()));
                        // A negative sort index marks a premium item. The same number also goes to
                        // FormatUtils.formatPrice for the price text.
                        if (videoInfo.getSortIndex() < 0) {
                            focusViewHolder.premium.setVisibility(View.VISIBLE);
                        } else {
                            focusViewHolder.premium.setVisibility(View.GONE);
                        }
                        focusViewHolder.goldNum.setText(FormatUtils.formatPrice(videoInfo.getSortIndex(), host.getContext()));
                        // This click previews a queue that holds only this one video, unlike the
                        // grid rows, which pass their whole group.
                        focusViewHolder.clickView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                LinkedList<VideoInfo> list = new LinkedList<VideoInfo>();
                                list.add(videoInfo);
                                openPreview(list, videoInfo);
                            }
                        });
                    } else {
                        // INVISIBLE, not GONE, keeps the area's space in the layout, so the row's
                        // height doesn't depend on whether an item came back.
                        focusViewHolder.clickArea.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // The recommend row is a grid of up to six videos. Slots past the end of the list turn
            // INVISIBLE, so the grid keeps its shape. For example, 4 videos leave slots 5 and 6
            // blank but sized.
            case TYPE_RECOMMEND:
                RecommendViewHolder recViewHolder;
                if (convertView == null) {
                    recViewHolder = new RecommendViewHolder();
                    convertView = inflater.inflate(R.layout.live_recommand_item, parent, false);
                    recViewHolder.title = (TextView) convertView.findViewById(R.id.recommand_title);
                    recViewHolder.image1 = (ImageView) convertView.findViewById(R.id.rec_img1);
                    recViewHolder.image2 = (ImageView) convertView.findViewById(R.id.rec_img2);
                    recViewHolder.image3 = (ImageView) convertView.findViewById(R.id.rec_img3);
                    recViewHolder.image4 = (ImageView) convertView.findViewById(R.id.rec_img4);
                    recViewHolder.image5 = (ImageView) convertView.findViewById(R.id.rec_img5);
                    recViewHolder.image6 = (ImageView) convertView.findViewById(R.id.rec_img6);
                    recViewHolder.text1 = (TextView) convertView.findViewById(R.id.rec_text1);
                    recViewHolder.text2 = (TextView) convertView.findViewById(R.id.rec_text2);
                    recViewHolder.text3 = (TextView) convertView.findViewById(R.id.rec_text3);
                    recViewHolder.text4 = (TextView) convertView.findViewById(R.id.rec_text4);
                    recViewHolder.text5 = (TextView) convertView.findViewById(R.id.rec_text5);
                    recViewHolder.text6 = (TextView) convertView.findViewById(R.id.rec_text6);
                    recViewHolder.area1 = convertView.findViewById(R.id.rec_area_1);
                    recViewHolder.area2 = convertView.findViewById(R.id.rec_area_2);
                    recViewHolder.area3 = convertView.findViewById(R.id.rec_area_3);
                    recViewHolder.area4 = convertView.findViewById(R.id.rec_area_4);
                    recViewHolder.area5 = convertView.findViewById(R.id.rec_area_5);
                    recViewHolder.area6 = convertView.findViewById(R.id.rec_area_6);
                    recViewHolder.previewNum1 = (TextView) convertView.findViewById(R.id.preview_num_1);
                    recViewHolder.previewNum2 = (TextView) convertView.findViewById(R.id.preview_num_2);
                    recViewHolder.previewNum3 = (TextView) convertView.findViewById(R.id.preview_num_3);
                    recViewHolder.previewNum4 = (TextView) convertView.findViewById(R.id.preview_num_4);
                    recViewHolder.previewNum5 = (TextView) convertView.findViewById(R.id.preview_num_5);
                    recViewHolder.previewNum6 = (TextView) convertView.findViewById(R.id.preview_num_6);
                    recViewHolder.priceNum1 = (TextView) convertView.findViewById(R.id.price_num_1);
                    recViewHolder.priceNum2 = (TextView) convertView.findViewById(R.id.price_num_2);
                    recViewHolder.priceNum3 = (TextView) convertView.findViewById(R.id.price_num_3);
                    recViewHolder.priceNum4 = (TextView) convertView.findViewById(R.id.price_num_4);
                    recViewHolder.priceNum5 = (TextView) convertView.findViewById(R.id.price_num_5);
                    recViewHolder.priceNum6 = (TextView) convertView.findViewById(R.id.price_num_6);
                    recViewHolder.premium1 = (ImageView) convertView.findViewById(R.id.premium_1);
                    recViewHolder.premium2 = (ImageView) convertView.findViewById(R.id.premium_2);
                    recViewHolder.premium3 = (ImageView) convertView.findViewById(R.id.premium_3);
                    recViewHolder.premium4 = (ImageView) convertView.findViewById(R.id.premium_4);
                    recViewHolder.premium5 = (ImageView) convertView.findViewById(R.id.premium_5);
                    recViewHolder.premium6 = (ImageView) convertView.findViewById(R.id.premium_6);
                    convertView.setTag(recViewHolder);
                } else {
                    recViewHolder = (RecommendViewHolder) convertView.getTag();
                }
                ItemGroup catListRsp = new ItemGroup();
                try {
                    // A parse failure is only logged here. The binding below still runs with
                    // whatever the new ItemGroup holds.
                    catListRsp.parseJson(getItemJson(position - 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (catListRsp != null) {
                    recViewHolder.title.setText(catListRsp.getTitle());
                    final List<VideoInfo> videos = catListRsp.getItems();
                    // pickVideo returns null for a null list or an index past the end, and that
                    // null is what hides the matching slot.
                    final VideoInfo video1 = pickVideo(videos, 0);
                    final VideoInfo video2 = pickVideo(videos, 1);
                    final VideoInfo video3 = pickVideo(videos, 2);
                    final VideoInfo video4 = pickVideo(videos, 3);
                    final VideoInfo video5 = pickVideo(videos, 4);
                    final VideoInfo video6 = pickVideo(videos, 5);

                    if (video1 != null) {
                        recViewHolder.area1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video1.getPicurl(), recViewHolder.image1, LiveApplication.getInstance().getImageOptions());
                        recViewHolder.text1.setText(video1.getVideoName());
                        recViewHolder.previewNum1.setText(FormatUtils.formatCount(video1.getPreviewCount()));
                        recViewHolder.priceNum1.setText(FormatUtils.formatPrice(video1.getSortIndex(), host.getContext()));
                        // The badge uses INVISIBLE here, not GONE as in the focus row, so its grid
                        // cell keeps its size either way.
                        if (video1.getSortIndex() < 0) {
                            recViewHolder.premium1.setVisibility(View.VISIBLE);
                        } else {
                            recViewHolder.premium1.setVisibility(View.INVISIBLE);
                        }
                        // The cast needs ItemGroup.getItems to return a LinkedList. The preview
                        // gets the whole group as its queue, with the tapped video as the chosen
                        // one.
                        recViewHolder.image1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video1);
                            }
                        });
                    } else {
                        recViewHolder.area1.setVisibility(View.INVISIBLE);
                    }
                    // Slots 2 to 6 repeat slot 1 exactly, each with its own numbered views and its
                    // own captured video.
                    if (video2 != null) {
                        recViewHolder.area2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video2.getPicurl(), recViewHolder.image2, LiveApplication.getInstance().getImageOptions());
                        recViewHolder.text2.setText(video2.getVideoName());
                        recViewHolder.previewNum2.setText(FormatUtils.formatCount(video2.getPreviewCount()));
                        recViewHolder.priceNum2.setText(FormatUtils.formatPrice(video2.getSortIndex(), host.getContext()));
                        if (video2.getSortIndex() < 0) {
                            recViewHolder.premium2.setVisibility(View.VISIBLE);
                        } else {
                            recViewHolder.premium2.setVisibility(View.INVISIBLE);
                        }
                        recViewHolder.image2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video2);
                            }
                        });
                    } else {
                        recViewHolder.area2.setVisibility(View.INVISIBLE);
                    }
                    if (video3 != null) {
                        recViewHolder.area3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video3.getPicurl(), recViewHolder.image3, LiveApplication.getInstance().getImageOptions());
                        recViewHolder.text3.setText(video3.getVideoName());
                        recViewHolder.previewNum3.setText(FormatUtils.formatCount(video3.getPreviewCount()));
                        recViewHolder.priceNum3.setText(FormatUtils.formatPrice(video3.getSortIndex(), host.getContext()));
                        if (video3.getSortIndex() < 0) {
                            recViewHolder.premium3.setVisibility(View.VISIBLE);
                        } else {
                            recViewHolder.premium3.setVisibility(View.INVISIBLE);
                        }
                        recViewHolder.image3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video3);
                            }
                        });
                    } else {
                        recViewHolder.area3.setVisibility(View.INVISIBLE);
                    }
                    if (video4 != null) {
                        recViewHolder.area4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video4.getPicurl(), recViewHolder.image4, LiveApplication.getInstance().getImageOptions());
                        recViewHolder.text4.setText(video4.getVideoName());
                        recViewHolder.previewNum4.setText(FormatUtils.formatCount(video4.getPreviewCount()));
                        recViewHolder.priceNum4.setText(FormatUtils.formatPrice(video4.getSortIndex(), host.getContext()));
                        if (video4.getSortIndex() < 0) {
                            recViewHolder.premium4.setVisibility(View.VISIBLE);
                        } else {
                            recViewHolder.premium4.setVisibility(View.INVISIBLE);
                        }
                        recViewHolder.image4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video4);
                            }
                        });
                    } else {
                        recViewHolder.area4.setVisibility(View.INVISIBLE);
                    }
                    if (video5 != null) {
                        recViewHolder.area5.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video5.getPicurl(), recViewHolder.image5, LiveApplication.getInstance().getImageOptions());
                        recViewHolder.text5.setText(video5.getVideoName());
                        recViewHolder.previewNum5.setText(FormatUtils.formatCount(video5.getPreviewCount()));
                        recViewHolder.priceNum5.setText(FormatUtils.formatPrice(video5.getSortIndex(), host.getContext()));
                        if (video5.getSortIndex() < 0) {
                            recViewHolder.premium5.setVisibility(View.VISIBLE);
                        } else {
                            recViewHolder.premium5.setVisibility(View.INVISIBLE);
                        }
                        recViewHolder.image5.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video5);
                            }
                        });
                    } else {
                        recViewHolder.area5.setVisibility(View.INVISIBLE);
                    }
                    if (video6 != null) {
                        recViewHolder.area6.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video6.getPicurl(), recViewHolder.image6, LiveApplication.getInstance().getImageOptions());
                        recViewHolder.text6.setText(video6.getVideoName());
                        recViewHolder.previewNum6.setText(FormatUtils.formatCount(video6.getPreviewCount()));
                        recViewHolder.priceNum6.setText(FormatUtils.formatPrice(video6.getSortIndex(), host.getContext()));
                        if (video6.getSortIndex() < 0) {
                            recViewHolder.premium6.setVisibility(View.VISIBLE);
                        } else {
                            recViewHolder.premium6.setVisibility(View.INVISIBLE);
                        }
                        recViewHolder.image6.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video6);
                            }
                        });
                    } else {
                        recViewHolder.area6.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // The album row shows three videos plus a search area. A non-empty subtitle makes that
            // area open a search for the subtitle text.
            case TYPE_ALBUM:
                AlbumViewHolder albCatViewHolder;
                if (convertView == null) {
                    albCatViewHolder = new AlbumViewHolder();
                    convertView = inflater.inflate(R.layout.live_album_item, parent, false);
                    albCatViewHolder.title = (TextView) convertView.findViewById(R.id.album_title);
                    albCatViewHolder.image1 = (ImageView) convertView.findViewById(R.id.album_img1);
                    albCatViewHolder.image2 = (ImageView) convertView.findViewById(R.id.album_img2);
                    albCatViewHolder.image3 = (ImageView) convertView.findViewById(R.id.album_img3);
                    albCatViewHolder.text1 = (TextView) convertView.findViewById(R.id.album_text1);
                    albCatViewHolder.text2 = (TextView) convertView.findViewById(R.id.album_text2);
                    albCatViewHolder.text3 = (TextView) convertView.findViewById(R.id.album_text3);
                    albCatViewHolder.area1 = convertView.findViewById(R.id.album_area_1);
                    albCatViewHolder.area2 = convertView.findViewById(R.id.album_area_2);
                    albCatViewHolder.area3 = convertView.findViewById(R.id.album_area_3);
                    albCatViewHolder.previewNum1 = (TextView) convertView.findViewById(R.id.album_preview_num_1);
                    albCatViewHolder.previewNum2 = (TextView) convertView.findViewById(R.id.album_preview_num_2);
                    albCatViewHolder.previewNum3 = (TextView) convertView.findViewById(R.id.album_preview_num_3);
                    albCatViewHolder.priceNum1 = (TextView) convertView.findViewById(R.id.album_price_num_1);
                    albCatViewHolder.priceNum2 = (TextView) convertView.findViewById(R.id.album_price_num_2);
                    albCatViewHolder.priceNum3 = (TextView) convertView.findViewById(R.id.album_price_num_3);
                    albCatViewHolder.premium1 = (ImageView) convertView.findViewById(R.id.album_premium_1);
                    albCatViewHolder.premium2 = (ImageView) convertView.findViewById(R.id.album_premium_2);
                    albCatViewHolder.premium3 = (ImageView) convertView.findViewById(R.id.album_premium_3);
                    albCatViewHolder.searchArea = convertView.findViewById(R.id.search);
                    convertView.setTag(albCatViewHolder);
                } else {
                    albCatViewHolder = (AlbumViewHolder) convertView.getTag();
                }
                final ItemGroup itemGroup = new ItemGroup();
                try {
                    itemGroup.parseJson(getItemJson(position - 1));
                    // A null subtitle also counts as non-empty here, so the area gets a listener
                    // that searches with null.
                    if (!"".equals(itemGroup.getSubtitle())) {
                        albCatViewHolder.searchArea.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openSearch(itemGroup.getSubtitle());
                            }
                        });
                    } else {
                        // A recycled row drops the link of the album it showed before.
                        albCatViewHolder.searchArea.setOnClickListener(null);
                    }
                    // Unlike the recommend row, a parse failure here jumps to the catch, so none
                    // of the three slots are rebound.
                    if (itemGroup != null) {
                        albCatViewHolder.title.setText(itemGroup.getTitle());
                        final List<VideoInfo> videos = itemGroup.getItems();
                        final VideoInfo video1 = pickVideo(videos, 0);
                        final VideoInfo video2 = pickVideo(videos, 1);
                        final VideoInfo video3 = pickVideo(videos, 2);
                        if (video1 != null) {
                            albCatViewHolder.area1.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(video1.getPicurl(), albCatViewHolder.image1, LiveApplication.getInstance().getImageOptions());
                            albCatViewHolder.text1.setText(video1.getVideoName());
                            albCatViewHolder.previewNum1.setText(FormatUtils.formatCount(video1.getPreviewCount()));
                            albCatViewHolder.priceNum1.setText(FormatUtils.formatPrice(video1.getSortIndex(), host.getContext()));
                            if (video1.getSortIndex() < 0) {
                                albCatViewHolder.premium1.setVisibility(View.VISIBLE);
                            } else {
                                albCatViewHolder.premium1.setVisibility(View.INVISIBLE);
                            }
                            albCatViewHolder.image1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    openPreview((LinkedList<VideoInfo>) videos, video1);
                                }
                            });
                        } else {
                            albCatViewHolder.area1.setVisibility(View.INVISIBLE);
                        }
                        if (video2 != null) {
                            albCatViewHolder.area2.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(video2.getPicurl(), albCatViewHolder.image2, LiveApplication.getInstance().getImageOptions());
                            albCatViewHolder.text2.setText(video2.getVideoName());
                            albCatViewHolder.previewNum2.setText(FormatUtils.formatCount(video2.getPreviewCount()));
                            albCatViewHolder.priceNum2.setText(FormatUtils.formatPrice(video2.getSortIndex(), host.getContext()));
                            if (video2.getSortIndex() < 0) {
                                albCatViewHolder.premium2.setVisibility(View.VISIBLE);
                            } else {
                                albCatViewHolder.premium2.setVisibility(View.INVISIBLE);
                            }
                            albCatViewHolder.image2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    openPreview((LinkedList<VideoInfo>) videos, video2);
                                }
                            });
                        } else {
                            albCatViewHolder.area2.setVisibility(View.INVISIBLE);
                        }
                        if (video3 != null) {
                            albCatViewHolder.area3.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(video3.getPicurl(), albCatViewHolder.image3, LiveApplication.getInstance().getImageOptions());
                            albCatViewHolder.text3.setText(video3.getVideoName());
                            albCatViewHolder.previewNum3.setText(FormatUtils.formatCount(video3.getPreviewCount()));
                            albCatViewHolder.priceNum3.setText(FormatUtils.formatPrice(video3.getSortIndex(), host.getContext()));
                            if (video3.getSortIndex() < 0) {
                                albCatViewHolder.premium3.setVisibility(View.VISIBLE);
                            } else {
                                albCatViewHolder.premium3.setVisibility(View.INVISIBLE);
                            }
                            albCatViewHolder.image3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    openPreview((LinkedList<VideoInfo>) videos, video3);
                                }
                            });
                        } else {
                            albCatViewHolder.area3.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // In the like row, each entry's key is the picture URL and its value is both the label
            // and the search text. Taps go to the whole slot area, not only the image.
            case TYPE_LIKE:
                LikeViewHolder likeViewHolder;
                if (convertView == null) {
                    likeViewHolder = new LikeViewHolder();
                    convertView = inflater.inflate(R.layout.live_like_item, parent, false);
                    likeViewHolder.title = (TextView) convertView.findViewById(R.id.like_title);
                    likeViewHolder.image1 = (ImageView) convertView.findViewById(R.id.like_img1);
                    likeViewHolder.image2 = (ImageView) convertView.findViewById(R.id.like_img2);
                    likeViewHolder.image3 = (ImageView) convertView.findViewById(R.id.like_img3);
                    likeViewHolder.text1 = (TextView) convertView.findViewById(R.id.like_text1);
                    likeViewHolder.text2 = (TextView) convertView.findViewById(R.id.like_text2);
                    likeViewHolder.text3 = (TextView) convertView.findViewById(R.id.like_text3);
                    likeViewHolder.area1 = convertView.findViewById(R.id.like_area_1);
                    likeViewHolder.area2 = convertView.findViewById(R.id.like_area_2);
                    likeViewHolder.area3 = convertView.findViewById(R.id.like_area_3);
                    convertView.setTag(likeViewHolder);
                } else {
                    likeViewHolder = (LikeViewHolder) convertView.getTag();
                }
                final KeyValueListResponse likeResponse = new KeyValueListResponse();
                try {
                    likeResponse.parseJson(getItemJson(position - 1));
                    likeViewHolder.title.setText(likeResponse.getTitle());
                    List<KeyValue> list = likeResponse.getEntries();
                    final KeyValue like1 = pickLike(list, 0);
                    final KeyValue like2 = pickLike(list, 1);
                    final KeyValue like3 = pickLike(list, 2);
                    if (like1 != null) {
                        likeViewHolder.area1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(like1.getKey(), likeViewHolder.image1, LiveApplication.getInstance().getImageOptions());
                        likeViewHolder.text1.setText(like1.getValue());
                        // A new listener replaces any set on a recycled row, so a tap always
                        // searches the value shown now.
                        likeViewHolder.area1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openSearch(like1.getValue());
                            }
                        });
                    } else {
                        likeViewHolder.area1.setVisibility(View.INVISIBLE);
                    }
                    if (like2 != null) {
                        likeViewHolder.area2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(like2.getKey(), likeViewHolder.image2, LiveApplication.getInstance().getImageOptions());
                        likeViewHolder.text2.setText(like2.getValue());
                        likeViewHolder.area2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openSearch(like2.getValue());
                            }
                        });
                    } else {
                        likeViewHolder.area2.setVisibility(View.INVISIBLE);
                    }
                    if (like3 != null) {
                        likeViewHolder.area3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(like3.getKey(), likeViewHolder.image3, LiveApplication.getInstance().getImageOptions());
                        likeViewHolder.text3.setText(like3.getValue());
                        likeViewHolder.area3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openSearch(like3.getValue());
                            }
                        });
                    } else {
                        likeViewHolder.area3.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The topic row shows up to four tags. Each tag's label is a picture URL and its value
            // the caption. Its type is matched against the ids of the topics in
            // AppDataManager.topicData to decide what a tap opens.
            case TYPE_TOPIC:
                TopicViewHolder topicViewHolder;
                if (convertView == null) {
                    topicViewHolder = new TopicViewHolder();
                    convertView = inflater.inflate(R.layout.live_topic_item, parent, false);
                    topicViewHolder.title = (TextView) convertView.findViewById(R.id.topic_title);
                    topicViewHolder.image1 = (ImageView) convertView.findViewById(R.id.topic_img1);
                    topicViewHolder.image2 = (ImageView) convertView.findViewById(R.id.topic_img2);
                    topicViewHolder.image3 = (ImageView) convertView.findViewById(R.id.topic_img3);
                    topicViewHolder.image4 = (ImageView) convertView.findViewById(R.id.topic_img4);
                    topicViewHolder.text1 = (TextView) convertView.findViewById(R.id.topic_text1);
                    topicViewHolder.text2 = (TextView) convertView.findViewById(R.id.topic_text2);
                    topicViewHolder.text3 = (TextView) convertView.findViewById(R.id.topic_text3);
                    topicViewHolder.text4 = (TextView) convertView.findViewById(R.id.topic_text4);
                    topicViewHolder.goTopic = convertView.findViewById(R.id.go_topic);
                    topicViewHolder.area1 = convertView.findViewById(R.id.topic_area_1);
                    topicViewHolder.area2 = convertView.findViewById(R.id.topic_area_2);
                    topicViewHolder.area3 = convertView.findViewById(R.id.topic_area_3);
                    topicViewHolder.area4 = convertView.findViewById(R.id.topic_area_4);
                    convertView.setTag(topicViewHolder);
                } else {
                    topicViewHolder = (TopicViewHolder) convertView.getTag();
                }
                final TagListResponse tagResponse = new TagListResponse();
                try {
                    tagResponse.parseJson(getItemJson(position - 1));
                    topicViewHolder.title.setText(tagResponse.getTitle());
                    List<Tag> tagList = tagResponse.getTags();

                    // The row's header link doesn't open anything itself; it asks MainActivity to
                    // switch to its topic tab.
                    topicViewHolder.goTopic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            activity.selectTopicTab();
                        }
                    });
                    final Tag tag1 = pickTopic(tagList, 0);
                    final Tag tag2 = pickTopic(tagList, 1);
                    final Tag tag3 = pickTopic(tagList, 2);
                    final Tag tag4 = pickTopic(tagList, 3);
                    // Read from the shared topic data on every bind, so a tag's target reflects
                    // the topic list as loaded at that moment.
                    final List<Exercise> topicList = AppDataManager.topicData.getItems();
                    if (tag1 != null) {
                        topicViewHolder.area1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tag1.getLabel(), topicViewHolder.image1, LiveApplication.getInstance().getImageOptions());
                        // Resolved at bind time, not at click time. If no topic matched, the tap
                        // hands null to openTopicItem, which then does nothing.
                        final Exercise topic = findTopic(topicList, tag1.getType());
                        topicViewHolder.text1.setText(tag1.getValue());
                        topicViewHolder.image1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openTopicItem(topic);
                            }
                        });
                    } else {
                        topicViewHolder.area1.setVisibility(View.INVISIBLE);
                    }
                    if (tag2 != null) {
                        topicViewHolder.area2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tag2.getLabel(), topicViewHolder.image2, LiveApplication.getInstance().getImageOptions());
                        final Exercise topic = findTopic(topicList, tag2.getType());
                        topicViewHolder.text2.setText(tag2.getValue());
                        topicViewHolder.image2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openTopicItem(topic);
                            }
                        });
                    } else {
                        topicViewHolder.area2.setVisibility(View.INVISIBLE);
                    }
                    if (tag3 != null) {
                        topicViewHolder.area3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tag3.getLabel(), topicViewHolder.image3, LiveApplication.getInstance().getImageOptions());
                        final Exercise topic = findTopic(topicList, tag3.getType());
                        topicViewHolder.text3.setText(tag3.getValue());
                        topicViewHolder.image3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openTopicItem(topic);
                            }
                        });
                    } else {
                        topicViewHolder.area3.setVisibility(View.INVISIBLE);
                    }
                    if (tag4 != null) {
                        topicViewHolder.area4.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tag4.getLabel(), topicViewHolder.image4, LiveApplication.getInstance().getImageOptions());
                        final Exercise topic = findTopic(topicList, tag4.getType());
                        topicViewHolder.text4.setText(tag4.getValue());
                        topicViewHolder.image4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openTopicItem(topic);
                            }
                        });
                    } else {
                        topicViewHolder.area4.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("LiveHome", "e=" + e);
                }
                break;
            // The free row shows two videos with names and preview counts only. It has no price or
            // premium badge, unlike the other video rows.
            case TYPE_FREE:
                FreeViewHolder freeViewHolder;
                if (convertView == null) {
                    freeViewHolder = new FreeViewHolder();
                    convertView = inflater.inflate(R.layout.live_free_item, parent, false);
                    freeViewHolder.title = (TextView) convertView.findViewById(R.id.free_title);
                    freeViewHolder.image1 = (ImageView) convertView.findViewById(R.id.free_img1);
                    freeViewHolder.image2 = (ImageView) convertView.findViewById(R.id.free_img2);
                    freeViewHolder.text1 = (TextView) convertView.findViewById(R.id.free_text1);
                    freeViewHolder.text2 = (TextView) convertView.findViewById(R.id.free_text2);
                    freeViewHolder.area1 = convertView.findViewById(R.id.free_area_1);
                    freeViewHolder.area2 = convertView.findViewById(R.id.free_area_2);
                    freeViewHolder.previewNum1 = (TextView) convertView.findViewById(R.id.free_preview_num_1);
                    freeViewHolder.previewNum2 = (TextView) convertView.findViewById(R.id.free_preview_num_2);
                    convertView.setTag(freeViewHolder);
                } else {
                    freeViewHolder = (FreeViewHolder) convertView.getTag();
                }

                final ItemGroup itemListResp = new ItemGroup();
                try {
                    // A parse failure skips both slots and leaves a recycled row's earlier content
                    // on screen.
                    itemListResp.parseJson(getItemJson(position - 1));
                    freeViewHolder.title.setText(itemListResp.getTitle());
                    final List<VideoInfo> videos = itemListResp.getItems();
                    final VideoInfo video1 = pickVideo(videos, 0);
                    final VideoInfo video2 = pickVideo(videos, 1);
                    if (video1 != null) {
                        freeViewHolder.area1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video1.getPicurl(), freeViewHolder.image1, LiveApplication.getInstance().getImageOptions());
                        freeViewHolder.text1.setText(video1.getVideoName());
                        freeViewHolder.previewNum1.setText(FormatUtils.formatCount(video1.getPreviewCount()));
                        freeViewHolder.image1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video1);
                            }
                        });
                    } else {
                        freeViewHolder.area1.setVisibility(View.INVISIBLE);
                    }
                    if (video2 != null) {
                        freeViewHolder.area2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(video2.getPicurl(), freeViewHolder.image2, LiveApplication.getInstance().getImageOptions());
                        freeViewHolder.previewNum2.setText(FormatUtils.formatCount(video2.getPreviewCount()));
                        freeViewHolder.text2.setText(video2.getVideoName());
                        freeViewHolder.image2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openPreview((LinkedList<VideoInfo>) videos, video2);
                            }
                        });
                    } else {
                        freeViewHolder.area2.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // A row code outside 2..7 gets an empty row, since the list takes no null view.
                convertView = new View(activity);
                break;
        }

        return convertView;
    }

    /**
     * Type 2 opens the topic list screen. Type 1 opens the preview directly, with the first lesson
     * selected and every lesson in the queue. Other types, a type-1 topic with no items, and a tag
     * that matched no topic (null), do nothing.
     */
    private void openTopicItem(Exercise topic) {
        if (topic == null) {
            return;
        }
        if (topic.getType() == 2) {
            // The topic's lessons are also kept in AppState.ringItems before the screen starts,
            // next to the whole topic passed as the "topic_data" extra.
            AppState.ringItems = topic.getItems();
            Intent intent = new Intent(host.getActivity(), TopicListActivity.class);
            intent.putExtra("topic_data", topic);
            host.getActivity().startActivity(intent);
            // Both enter and exit use live_in1 here, while the other open methods use live_in1 and
            // live_in2.
            host.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in1);
        } else if (topic.getType() == 1) {
            // 单体专题，直接打开预览
            if (!topic.getItems().isEmpty()) {
                // The selected VideoInfo is a separate object built from the first lesson, not the
                // first element of the queue built in the loop below.
                Lesson lesson = topic.getItems().get(0);
                VideoInfo videoInfo = new VideoInfo(lesson);
                LinkedList<VideoInfo> list = new LinkedList<VideoInfo>();
                for (Lesson lesson1 : topic.getItems()) {
                    list.add(new VideoInfo(lesson1));
                }
                openPreview(list, videoInfo);
            }
        }
    }

    /**
     * The search text travels in AppState.searchText, not in the Intent, so it must be set before
     * the activity starts.
     */
    protected void openSearch(String title) {
        // Anything that opens the search screen later without setting this field again sees the
        // last title stored here.
        AppState.searchText = title;
        Intent intent = new Intent();
        intent.setClass(host.getActivity(), SearchResultActivity.class);
        host.getActivity().startActivity(intent);
        host.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }

    /**
     * Gives the queue and the chosen video to AppDataManager.moveToFront, then starts
     * PreviewActivity2 with the chosen video as the "VideoInfo" extra. The call order keeps the
     * shared queue updated before the preview screen starts.
     */
    protected void openPreview(LinkedList<VideoInfo> videos, VideoInfo info) {
        AppDataManager.moveToFront(videos, info);
        Intent intent = new Intent(host.getActivity(), PreviewActivity2.class);
        intent.putExtra("VideoInfo", info);
        host.getActivity().startActivity(intent);
        host.getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
    }

    /**
     * A linear scan that returns the first topic whose id equals the tag's type, or null when none
     * does or the list is empty.
     */
    private Exercise findTopic(List<Exercise> list, int type) {
        for (Exercise t : list) {
            if (t.getId() == type) {
                return t;
            }
        }
        return null;
    }

    /**
     * Shows a short toast on the host fragment's activity.
     */
    protected void showToast(String msg) {
        Toast.makeText(host.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scroll states and offsets aren't needed, because all banner work happens when a page is
     * selected.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * The pager holds size+2 pages, with page 0 and page size+1 as copies for looping. For
     * example, with 3 banners page 0 jumps to page 3 and page 4 jumps to page 1, without
     * animation. That jump selects the real page, which calls this method again and does the work
     * below.
     */
    @Override
    public void onPageSelected(int page) {
        if (AppDataManager.bannerData == null || AppDataManager.bannerData.getItems() == null) {
            return;
        }
        // 首尾两页用于循环滚动，跳到对应的真实页
        if (page == 0) {
            bannerPager.setCurrentItem(AppDataManager.bannerData.getItems().size(), false);
            return;
        } else if (page == AppDataManager.bannerData.getItems().size() + 1) {
            bannerPager.setCurrentItem(1, false);
            return;
        }
        // The pager page becomes the 0-based banner index. For example, page 2 is banner 1, which
        // gets its impression reported and its dot lit.
        int position = page - 1;
        reportImpression(position);
        fillPoints(pointLayout, AppDataManager.bannerData.getItems().size(), position);
        // The pager page is saved, not the banner index, so that getView can pass it straight to
        // setCurrentItem.
        AppDataManager.setBannerPosition(page);
        // Each real page selection, whether swiped or automatic, restarts the host's banner timer.
        host.restartTimer();
    }

    /**
     * position is the 0-based banner index. The ping runs only for VideoItem entries that have a
     * non-null impression link.
     */
    public void reportImpression(int position) {
        if (AppDataManager.bannerData == null) {
            return;
        }
        // Only VideoItem entries carry an impression link. Other banner types are skipped.
        if (AppDataManager.bannerData.getItems().get(position) instanceof VideoItem) {
            final VideoItem item = (VideoItem) AppDataManager.bannerData.getItems().get(position);
            final String url = item.getImpressionLink();
            final String title = item.getTitle();
            if (url != null) {
                // Each report runs on a new thread, so both network calls stay off the UI thread.
                // One thread starts for every qualifying page selection.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("LiveBanner", "impression_url==" + url);
                        // The fetched text is only logged. Whatever it contains, the count call
                        // below runs next.
                        String result = HttpClient.fetchText(url);
                        Log.d("LiveBanner", "result==" + result);
                        try {
                            // Records an "impression" event for the banner title, with the app
                            // package, channel, user id and device id. A JSONException from it is
                            // only logged.
                            ServerApi.getInstance().countGdt(activity.getPackageName(), AppDataManager.umengChannel, title, "impression",
                                    AppDataManager.userId + "", SystemUtil.getDeviceId(activity));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Rebuilds the dot strip from scratch: one dot per banner, with the dot at position lit. For
     * example, length 4 and position 2 light the third dot, and a position out of range lights
     * none.
     */
    private void fillPoints(LinearLayout pointLayout, int length, int position) {
        if (pointLayout == null) {
            return;
        }
        // Building dots needs the activity as a Context, so a detached fragment skips the rebuild.
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        pointLayout.removeAllViews();
        // The int constructor takes pixels, so each dot is 30×15 px whatever the screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 15);
        for (int i = 0; i < length; i++) {
            ImageView circle = new ImageView(host.getActivity());
            if (i == position) {
                circle.setImageResource(R.drawable.live_banner_p1);
            } else {
                circle.setImageResource(R.drawable.live_banner_p0);
            }
            pointLayout.addView(circle, i, params);
        }
    }

    /**
     * Holds the recommend row's views, looked up once per inflation and kept as the row's tag. The
     * numbered fields 1 to 6 map to the layout's numbered ids and to videos 0 to 5 of the group.
     */
    static class RecommendViewHolder {
        public View area1;
        public View area2;
        public View area3;
        public View area4;
        public View area5;
        public View area6;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
        public ImageView image6;
        public ImageView premium1;
        public ImageView premium2;
        public ImageView premium3;
        public ImageView premium4;
        public ImageView premium5;
        public ImageView premium6;
        public TextView       text1;
        public TextView       text2;
        public TextView       text3;
        public TextView       text4;
        public TextView       text5;
        public TextView       text6;
        public TextView       title;
        public TextView       previewNum1;
        public TextView       previewNum2;
        public TextView       previewNum3;
        public TextView       previewNum4;
        public TextView       previewNum5;
        public TextView       previewNum6;
        public TextView       priceNum1;
        public TextView       priceNum2;
        public TextView       priceNum3;
        public TextView       priceNum4;
        public TextView       priceNum5;
        public TextView       priceNum6;
    }

    /**
     * Album row views. searchArea is the tappable region bound to the group's subtitle search.
     */
    static class AlbumViewHolder {
        public View area1;
        public View area2;
        public View area3;
        public View searchArea;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView premium1;
        public ImageView premium2;
        public ImageView premium3;
        public TextView  text1;
        public TextView  text2;
        public TextView  text3;
        public TextView  title;
        public TextView  previewNum1;
        public TextView  previewNum2;
        public TextView  previewNum3;
        public TextView  priceNum1;
        public TextView  priceNum2;
        public TextView  priceNum3;
    }

    /**
     * Free row views for two videos, with preview counts but no price or badge views.
     */
    static class FreeViewHolder {
        public View area1;
        public View area2;
        public ImageView image1;
        public ImageView image2;
        public TextView  text1;
        public TextView  text2;
        public TextView  title;
        public TextView  previewNum1;
        public TextView  previewNum2;
    }

    /**
     * Topic row views for four tags, plus goTopic, which switches MainActivity to its topic tab.
     */
    static class TopicViewHolder {
        public View area1;
        public View area2;
        public View area3;
        public View area4;
        public View goTopic;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public TextView  text1;
        public TextView  text2;
        public TextView  text3;
        public TextView  text4;
        public TextView  title;
    }

    /**
     * Like row views for three key/value entries. The area views take the clicks.
     */
    static class LikeViewHolder {
        public View area1;
        public View area2;
        public View area3;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView  text1;
        public TextView  text2;
        public TextView  text3;
        public TextView  title;
    }

    /**
     * Banner row views: the pager that getView wires to bannerAdapter and this adapter, and the
     * dot strip.
     */
    static class BannerViewHolder {
        public LinearLayout pointLayout;
        public ViewPager    pager;
        public View         container;
    }

    /**
     * Focus row views. clickArea is hidden when the entry has no item, and clickView takes the tap
     * that opens the preview.
     */
    static class FocusViewHolder {
        public View clickArea;
        public View clickView;
        public ImageView  image;
        public VideoView  video;
        public TextView   desc;
        public TextView   title;
        public TextView   downloadNum;
        public TextView   previewNum;
        public TextView   goldNum;
        public TextView   videoName;
        public ImageView  premium;
    }

    /**
     * Returns entry i, or null when the list is null or has no index i. The null is what turns a
     * slot INVISIBLE. The next two helpers apply the same rule to likes and videos.
     */
    private Tag pickTopic(List<Tag> tagList, int i) {
        return tagList != null && tagList.size() > i ? tagList.get(i) : null;
    }

    private KeyValue pickLike(List<KeyValue> list, int i) {
        return list != null && list.size() > i ? list.get(i) : null;
    }

    private VideoInfo pickVideo(List<VideoInfo> videos, int i) {
        return videos != null && videos.size() > i ? videos.get(i) : null;
    }

    /**
     * i is the "d" index, which is the row position minus 1. A missing entry or a missing "b"
     * object throws JSONException, which each getView branch catches. A null items array gives
     * null.
     */
    private JSONObject getItemJson(int i) throws JSONException {
        if (items == null) {
            return null;
        }
        return items.getJSONObject(i).getJSONObject("b");
    }

    /**
     * Mutes the player, then either starts at 0 or seeks to resumePosition. In the seek case,
     * playback starts in the seek-complete listener, so the video resumes where progressRunnable
     * last saw it.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setVolume(0, 0);
            if (resumePosition == 0) {
                mediaPlayer.start();
            } else {
                mediaPlayer.seekTo(resumePosition);
            }
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        }
    };

    /**
     * Starts the same player again when it finishes, so the focus video loops.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.start();
        }
    };

    /**
     * The single autoplaying focus video, or null when none is set up. It gates setup in getView
     * and keeps progressRunnable polling.
     */
    private VideoView              videoView;
    /**
     * Built once in attach and shared by every focus row's VideoView.
     */
    private RelativeLayout.LayoutParams vlp;

    // 定时记录播放进度，重新准备后从该位置继续
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 400 ms while a video is set up. Only positive positions are kept, so a
            // reading of 0 during re-preparation doesn't erase the saved point. For example, a
            // reading of 12400 stores 12400 ms.
            if (videoView != null) {
                int currentPosition = videoView.getCurrentPosition();
                if (currentPosition > 0) {
                    resumePosition = currentPosition;
                }
                // Each run posts the next one. The chain ends when videoView becomes null or
                // release removes the pending run.
                videoView.postDelayed(progressRunnable, 400);
            }
        }
    };

    /**
     * Stops playback, cancels the pending progress poll and clears videoView, so a later focus
     * bind on WiFi sets playback up again. resumePosition is kept, so the new player seeks back to
     * the saved time.
     */
    public void release() {
        Log.d("LiveBanner", "callBack");
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.removeCallbacks(progressRunnable);
            videoView = null;
        }
    }
}
