// Stand-in for Umeng social's share image (com.umeng.socialize.media.UMImage), written from the
// project's caller (ShareHelper).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
