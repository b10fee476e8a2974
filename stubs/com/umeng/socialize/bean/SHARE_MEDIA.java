// Stand-in for UMeng's share SDK (com.umeng.socialize), which is not served and not rebuilt: the
// share platforms, the ones the app names and the common share targets.
package com.umeng.socialize.bean;

/** A share platform. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA, SMS, EMAIL, MORE,
    FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE, EVERNOTE
}
