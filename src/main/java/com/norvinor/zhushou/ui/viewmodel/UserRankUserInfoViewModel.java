package com.norvinor.zhushou.ui.viewmodel;

/**
 * The user block: avatar URL, name and a line of info.
 */
public class UserRankUserInfoViewModel {
    private final String avatar;
    private final String name;
    private final String info;

    public UserRankUserInfoViewModel(String avatar, String name, String info) {
        this.avatar = avatar;
        this.name = name;
        this.info = info;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
