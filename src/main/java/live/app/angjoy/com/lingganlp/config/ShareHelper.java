/*
 * Sets up Umeng social sharing and fills share actions for a video. initPlatforms writes platform
 * keys into Umeng's global PlatformConfig; createShareAction makes a panel with five targets;
 * setShareContext or setShareContextWithCode then attaches a web card built from the video.
 */
package live.app.angjoy.com.lingganlp.config;

import android.app.Activity;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import live.app.angjoy.com.lingganlp.R;
import live.app.angjoy.com.lingganlp.global.LiveApplication;
import live.app.angjoy.com.lingganlp.model.VideoInfo;

/** Umeng share setup: the platforms and what a video's share shows. */
public class ShareHelper {

    public static void initPlatforms() {
        LiveApplication app = LiveApplication.getInstance();
        // The WeChat and QQ app ids come from string resources; the other values are literal.
        PlatformConfig.setWeixin(app.getString(R.string.WXAppId), "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone(app.getString(R.string.QQAppId), "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
    }

    public static ShareAction createShareAction(Activity activity) {
        // WeChat chat and WeChat Moments are separate targets, as are QQ and QQ Zone.
        return new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
    }

    /** Shares the video's own address. */
    public static void setShareContext(Activity activity, ShareAction action, VideoInfo video) {
        setShareContextWithCode(activity, action, video, video.getNetUrl());
    }

    /**
     * The card links to shareUrl, while its title, description and thumbnail always come from the
     * video, with the big picture as the thumb.
     */
    public static void setShareContextWithCode(Activity activity, ShareAction action, VideoInfo video, String shareUrl) {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(video.getVideoName());
        web.setDescription(video.getContent());
        web.setThumb(new UMImage(activity, video.getPicurlBig()));
        action.withMedia(web);
    }
}
