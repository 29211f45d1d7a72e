/*
 * Shows comments and ad entries in one list, with every row built from the same layout, which
 * holds both a comment half and an ad half. getView checks the runtime type of each entry. A
 * VideoItem shows the ad half, loads its image, records touch points and, on click, opens a link
 * filled from those points while reporting the click on a worker thread. A VideoMeta shows the
 * comment half with the user name, content and a relative time. setup must run before the list
 * asks for rows, because it supplies the inflater, the owning activity and the list that addAdAt
 * later inserts into.
 */
package live.app.angjoy.com.lingganlp.adapter;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.api.ServerApi;
import live.app.angjoy.com.lingganlp.config.AppDataManager;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoItem;
import live.app.angjoy.com.lingganlp.model.VideoMeta;
import live.app.angjoy.com.lingganlp.ui.PreviewActivity2;
import live.app.angjoy.com.lingganlp.util.HttpClient;
import live.app.angjoy.com.lingganlp.util.SystemUtil;

import org.json.JSONException;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private PreviewActivity2 activity;
    private List<Object> items;

    /**
     * These four fields are shared by every ad row. The touch listener of whichever ad image was
     * touched last writes them, and the click listener reads them to fill the link template.
     */
    private int downX;// 点击时x坐标
    private int downY;// 点击时y坐标
    private int upX;// 抬起时x坐标
    private int upY;// 抬起时y坐标

    /**
     * Both halves are cached because any recycled row may next show either an ad or a comment, and
     * binding only toggles which half is visible.
     */
    class ViewHolder {
        public View commentView;
        public View adView;
        private TextView contentText;
        private TextView nameText;
        private TextView timeText;
        private TextView adTitleText;
        public ImageView adImage;

    }

    @Override
    public int getCount() {
        // Before setup there is no list, so the view shows no rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * The caller's list object is kept by reference, so insertions made through addAdAt and by the
     * caller both change what the rows show.
     */
    public void setup(PreviewActivity2 activity, List<Object> items) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Object getItem(int i) {
        // Every position returns null, so code that needs an entry must read the list passed to
        // setup.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder listItemView = null;
        if (convertView == null) {
            listItemView = new ViewHolder();
        } else {
            // A recycled row carries the holder that was attached with setTag when it was first
            // inflated.
            listItemView = (ViewHolder) convertView.getTag();
        }

        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = inflater.inflate(R.layout.live_comment_item, null);

            // 获取控件对象
            listItemView.contentText = (TextView) convertView.findViewById(R.id.content);
            listItemView.nameText = (TextView) convertView.findViewById(R.id.name);
            listItemView.timeText = (TextView) convertView.findViewById(R.id.time);
            listItemView.commentView = convertView.findViewById(R.id.comment_view);

            listItemView.adView = convertView.findViewById(R.id.adImgView);
            listItemView.adTitleText = (TextView) convertView.findViewById(R.id.adTitle);
            listItemView.adImage = (ImageView) convertView.findViewById(R.id.adImg);

            convertView.setTag(listItemView);
        }
        // An entry that is neither a VideoItem nor a VideoMeta changes nothing, so a recycled row
        // keeps whatever it showed before.
        if (items.get(position) instanceof VideoItem) {
            //广告
            final VideoItem item = (VideoItem) items.get(position);
            listItemView.adView.setVisibility(View.VISIBLE);
            listItemView.commentView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getImgUrl(), listItemView.adImage, LiveApplication.getInstance().getImageOptions());
            listItemView.adTitleText.setText(item.getTitle());

            // The listener returns false, so the touch still reaches the click listener below; it
            // only stores the down and up points.
            listItemView.adImage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = (int) event.getX();
                            upY = (int) event.getY();
                            break;
                    }
                    return false;    //返回false不会屏蔽onClick默认动作。

                }
            });

            // The click-link template is filled with the image size and touch points, then
            // opened with ACTION_VIEW. NEW_TASK lets the target start outside the current task.
            listItemView.adImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The size is read at the click, once the image has been laid out.
                    String filled = SystemUtil.fillTemplateSize(item.getClickLink(), view.getWidth(), view.getHeight(), downX, downY, upX, upY);
                    // Any exception from parsing or launching, for example when no activity
                    // handles the URI, is dropped so the click report below still runs.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(filled));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                    }

                    // The report makes a network call, so it runs on its own thread. A
                    // JSONException is only printed.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                ServerApi.getInstance().countGdt(activity.getPackageName(), AppDataManager.umengChannel, item.getTitle(),
                                        "click", AppDataManager.userId + "", SystemUtil.getDeviceId(activity));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            });
            // This runs on every bind of an ad row, so scrolling the same ad back into view sends
            // another impression.
            trackImpression(item);
        }
        // getTime must hold a millisecond timestamp string, since formatTimeAgo parses it with
        // Long.parseLong.
        if (items.get(position) instanceof VideoMeta) {
            //评论
            listItemView.commentView.setVisibility(View.VISIBLE);
            listItemView.adView.setVisibility(View.GONE);
            // The comment half is made visible and the ad half hidden because the row may have
            // shown an ad last time.
            VideoMeta meta = (VideoMeta) items.get(position);
            listItemView.nameText.setText(meta.getUserName());
            listItemView.contentText.setText(meta.getContent());
            listItemView.timeText.setText(formatTimeAgo(meta.getTime()));
        }
        return convertView;
    }


    /**
     * Null is ignored. Otherwise a worker thread fetches the impression link, then sends an impression report
     * through ServerApi.
     */
    public void trackImpression(final VideoItem item) {
        if (item == null) {
            return;
        }
        // The fetched impression page is only logged; the report to ServerApi is sent whatever the
        // fetch returned.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("devuser", "impression_url==" + item.getImpressionLink());
                String result = HttpClient.fetchText(item.getImpressionLink());
                Log.d("devuser", "result==" + result);
                try {
                    // 展现后，调用接口上报
                    ServerApi.getInstance().countGdt(activity.getPackageName(), AppDataManager.umengChannel, item.getTitle(),
                            "impression", AppDataManager.userId + "", SystemUtil.getDeviceId(activity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This is the message code sent to the activity's uiHandler after an insertion in addAdAt.
     */
    private static final int MSG_ADD_AD = 611;

    /**
     * A negative position or a null object does nothing. Otherwise the object goes into the shared
     * list and the activity's handler is signalled, since this method does not call
     * notifyDataSetChanged itself. A position greater than the list size makes List.add throw
     * IndexOutOfBoundsException.
     */
    public void addAdAt(int position, Object obj) {
        if (position < 0) {
            return;
        }
        if (obj != null) {
            Log.d("devuser", "addADViewToPosition");

            items.add(position, obj);
            activity.uiHandler.sendEmptyMessage(MSG_ADD_AD);
        }
    }

    /**
     * Bounds are inclusive, and a month is counted as 30 days. For example, 90 s gives 1分钟前, 3600
     * s gives 60分钟前, 3601 s gives 1小时前, 86400 s gives 24小时前, and 2592001 s gives 1月前. A timestamp
     * in the future gives a negative difference, which is ≤ 60 and so returns 刚刚. Non-numeric
     * input throws NumberFormatException.
     */
    public static String formatTimeAgo(String timestampString) {
        // 将字符串时间戳解析为 长 long 类型
        long timestamp = Long.parseLong(timestampString);
        // 获取当前时间的毫秒数
        long currentTimeInMillis = System.currentTimeMillis();

        // 计算差异的秒数
        long timeDifferenceInSeconds = (currentTimeInMillis - timestamp) / 1000;
        Log.d("TAG", "" + timeDifferenceInSeconds);
        // 使用条件语句确定时间差是秒、分钟、小时、天还是月
        if (timeDifferenceInSeconds <= 60) {
            return "刚刚";
        } else if (timeDifferenceInSeconds <= 3600) {
            long minutes = timeDifferenceInSeconds / 60;
            return minutes + "分钟前";
        } else if (timeDifferenceInSeconds <= 86400) {
            long hours = timeDifferenceInSeconds / 3600;
            return hours + "小时前";
        } else if (timeDifferenceInSeconds <= 86400 * 30) {
            long days = timeDifferenceInSeconds / 86400;
            return days + "天前";
        } else if (timeDifferenceInSeconds > (86400 * 30)) {
            long months = timeDifferenceInSeconds / (86400 * 30);
            return months + "月前";
        }
        return "刚刚";
    }

}
