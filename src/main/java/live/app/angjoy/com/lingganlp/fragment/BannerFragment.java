/*
 * Builds one page of a looping banner carousel: onCreateView picks a banner from
 * AppDataManager.bannerData by this fragment's position, shows its image, wires its click, and
 * caches the inflated view so later calls reuse it. A VideoItem banner records the touch points
 * and the view size in fields. It then reports the click from a new thread and posts
 * MSG_OPEN_LINK, and linkCallback reads those fields and clickLink to open the link with a VIEW
 * intent. Every other banner is handled as an Exercise topic, whose type picks the screen to open.
 * setPosition must be called before the view is created, since both the banner choice and the
 * cache key depend on it.
 */
package live.app.angjoy.com.lingganlp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.analytics.StatsReporter;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.api.lesson.Lesson;
import live.app.angjoy.com.lingganlp.api.data.TopicGroup.Exercise;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.config.AppState;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.ui.TopicListActivity;
import live.app.angjoy.com.lingganlp.util.SystemUtil;

import org.json.JSONException;

public class BannerFragment extends Fragment {
    /**
     * Page index in the carousel, set through setPosition; pages 0 and size + 1 are wrap-around
     * copies of the last and first banner.
     */
    private int position;
    /**
     * Views keyed by position; once a view exists for the current position, later onCreateView
     * calls return it instead of inflating and loading the image again.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();
    /**
     * Size of the banner image and the touch points, written by the touch listener and read by
     * linkCallback when it fills the click link; they live in fields so the later message handling
     * sees the values of the last gesture.
     */
    private int viewWidth;
    private int viewHeight;
    private int touchDownX;
    private int touchDownY;
    private int touchUpX;
    private int touchUpY;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Drop saved child fragments so they are not restored
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (viewCache.get(position) == null) {

            final View view = inflater.inflate(R.layout.live_banner_item, container, false);

            // Positions 0 and size + 1 wrap to the last and first banner for looping
            Object data = null;
            // With 3 banners the pages run 0 to 4: page 0 shows banners.get(2), page 4 shows
            // banners.get(0) and page 2 shows banners.get(1). If getBanners() is null, data stays
            // null and the view is cached with no image or listener.
            if (AppDataManager.bannerData.getBanners() != null) {
                if (position == AppDataManager.bannerData.getBanners().size() + 1) {
                    data = AppDataManager.bannerData.getBanners().get(0);
                } else if (position == 0) {
                    data = AppDataManager.bannerData.getBanners().get(AppDataManager.bannerData.getBanners().size() -
                            1);
                } else {
                    data = AppDataManager.bannerData.getBanners().get(position - 1);
                }
            }
            if (data != null) {
                // Any banner that is not a VideoItem is cast to Exercise. Any other type would
                // throw ClassCastException.
                if (data instanceof VideoItem) {
                    final ImageView bannerImage = (ImageView) view.findViewById(R.id.banner_img);
                    final VideoItem item = (VideoItem) data;
                    // For a VideoItem, the ad image (img_url) is loaded as the banner image.
                    ImageLoader.getInstance().displayImage(item.getImgUrl(), bannerImage, LiveApplication.getInstance().getImageOptions());
                    // Touch coordinates are filled into the click link template
                    bannerImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_DOWN and ACTION_UP are recorded; moves and cancels leave
                            // the fields as they were.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    touchDownX = (int) event.getX();
                                    touchDownY = (int) event.getY();
                                    viewWidth = v.getWidth();
                                    viewHeight = v.getHeight();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    touchUpX = (int) event.getX();
                                    touchUpY = (int) event.getY();
                                    break;
                            }

                            // Returning false leaves the event unconsumed, so the click listener
                            // below still fires after ACTION_UP.
                            return false;
                        }
                    });
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The countGdt report runs on a new thread and the click does not wait
                            // for it; a JSONException from it is only printed, and the link opens
                            // whatever the report's outcome.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ServerApi.getInstance().countGdt(LiveApplication.getInstance().getApplicationContext().getPackageName(), AppDataManager.umengChannel, item.getTitle(), "click", AppDataManager.userId + "", SystemUtil.getDeviceId(LiveApplication.getInstance().getApplicationContext()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // The link is kept in a field and its opening is posted to
                            // linkHandler, so the VIEW intent is built in linkCallback after this
                            // click returns.
                            clickLink = item.getClickLink();
                            linkHandler.sendEmptyMessage(MSG_OPEN_LINK);
                        }
                    });
                } else {
                    final ImageView bannerImage = (ImageView) view.findViewById(R.id.banner_img);
                    final Exercise topic = (Exercise) data;
                    ImageLoader.getInstance().displayImage(topic.getImageUrl(), bannerImage, LiveApplication.getInstance().getImageOptions());
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 2 opens the topic list with the whole Exercise as extra
                            // "topic_data" and its lessons in AppState.ringItems; type 1 previews
                            // only the first lesson; any other type does nothing on click.
                            if (topic.getType() == 2) {
                                StatsReporter.logClick("banner", "topic");
                                AppState.ringItems = topic.getLessons();
                                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                                intent.putExtra("topic_data", topic);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in1);
                            } else if (topic.getType() == 1) {
                                StatsReporter.logClick("banner", "video");
                                // With no lessons, the click is only logged and no screen opens.
                                if (!topic.getLessons().isEmpty()) {
                                    Lesson lesson = topic.getLessons().get(0);
                                    VideoInfo info = new VideoInfo(lesson);


                                    // A one-item list holding the new VideoInfo is handed, with
                                    // that same info, to AppDataManager.moveToFront before
                                    // PreviewActivity2 starts with the info as extra "VideoInfo".
                                    LinkedList items = new LinkedList();
                                    items.add(info);


                                    AppDataManager.moveToFront(items, info);

                                    Intent intent = new Intent(getActivity(), PreviewActivity2.class);
                                    intent.putExtra("VideoInfo", info);
                                    getActivity().startActivity(intent);

                                    getActivity().overridePendingTransition(R.anim.live_in1, R.anim.live_in2);
                                }
                            }
                        }
                    });
                }
            }
            viewCache.put(position, view);
        }
        return viewCache.get(position);

    }

    /**
     * Message code posted by the VideoItem click and matched in linkCallback; clickLink holds the
     * link of the last clicked VideoItem until that message is handled.
     */
    private final int MSG_OPEN_LINK = 15;
    private String clickLink = "";
    /**
     * Runs on linkHandler's looper. Any exception while building or starting the VIEW intent is
     * caught, for example when no activity can handle the URI or the fragment has no activity, and
     * the click then ends silently. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    Handler.Callback linkCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_OPEN_LINK: {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(SystemUtil.fillTemplateSize(clickLink,
                                viewWidth,
                                viewHeight, touchDownX, touchDownY, touchUpX, touchUpY));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(content_url);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                break;
            }
            return false;
        }
    };

    /**
     * Created with the callback and no explicit Looper, so it binds to the looper of the thread
     * that creates the fragment.
     */
    public Handler linkHandler = new Handler(linkCallback);


    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Marks the page as visible to the user before the parent's onActivityCreated runs.
        this.setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }
}
