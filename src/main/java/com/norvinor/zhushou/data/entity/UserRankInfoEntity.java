/*
 * A getter/setter bean for a user rank: its name, its explanation, and the URLs of its icon and
 * background picture.
 */
package com.norvinor.zhushou.data.entity;

/**
 * A user rank as the server sends it: name, explanation, icon and background picture URLs.
 */
public class UserRankInfoEntity {
    private String rankName;
    private String rankExplain;
    /**
     * The icon and background are plain strings holding URLs; this class doesn't check them.
     */
    private String rankIcon;
    private String rankBackground;

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRankExplain() {
        return rankExplain;
    }

    public void setRankExplain(String rankExplain) {
        this.rankExplain = rankExplain;
    }

    public String getRankIcon() {
        return rankIcon;
    }

    public void setRankIcon(String rankIcon) {
        this.rankIcon = rankIcon;
    }

    public String getRankBackground() {
        return rankBackground;
    }

    public void setRankBackground(String rankBackground) {
        this.rankBackground = rankBackground;
    }
}
