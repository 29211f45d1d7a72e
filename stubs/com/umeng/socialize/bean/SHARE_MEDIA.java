// Stand-in for Umeng social's platform enum (com.umeng.socialize.bean.SHARE_MEDIA), written from
// the project's callers (LoginActivity, SetActivity, ShareHelper).
package com.umeng.socialize.bean;

/**
 * Holds only five of the platforms in Umeng's SHARE_MEDIA.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
