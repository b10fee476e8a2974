package com.norvinor.zhushou.data.entity;

/** A game's gift on the gift-detail screen: the game it belongs to (app id, H5 game id), its name and icon. */
public class GiftEntity {
    private long mAppId;
    private long h5GameId;
    private String name;
    private String icon;

    public GiftEntity(long mAppId, long h5GameId, String name, String icon) {
        this.mAppId = mAppId;
        this.h5GameId = h5GameId;
        this.name = name;
        this.icon = icon;
    }

    public long getmAppId() {
        return mAppId;
    }

    public long getH5GameId() {
        return h5GameId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
