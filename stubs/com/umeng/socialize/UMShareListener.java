// Stand-in for UMeng's share SDK (com.umeng.socialize), which is not served and not rebuilt: the
// result listener that a share hands its outcome to, with the members the app implements.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Told the outcome of one share on one platform. */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
