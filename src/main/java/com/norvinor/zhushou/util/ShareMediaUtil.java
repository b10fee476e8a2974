/*
 * Maps the share SDK's platform enum to Chinese display names.
 */
package com.norvinor.zhushou.util;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Display names of the share platforms. */
public class ShareMediaUtil {
    public static String getName(SHARE_MEDIA platform) {
        // A null platform throws NullPointerException in the switch.
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case WEIXIN_FAVORITE:
                return "微信收藏";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case SINA:
                return "新浪微博";
            default:
                // Any other platform shows its enum toString text.
                return platform.toString();
        }
    }
}
