// Stand-in for Umeng social's share panel (com.umeng.socialize.ShareAction), written from the
// project's callers (ShareHelper, ShowListAdapter, PreviewActivity2). No panel is shown; open()
// only records that one was asked for, in lastOpened.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    /** The action whose open() was called last, or null. */
    public static ShareAction lastOpened;

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /**
     * Shows no share panel and never calls callback, unlike Umeng's ShareAction; it only sets
     * lastOpened.
     */
    public void open() {
        lastOpened = this;
    }
}
