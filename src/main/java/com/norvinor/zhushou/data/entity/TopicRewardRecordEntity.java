/*
 * A getter/setter bean for one reward record: who gave it (avatar, nickname, honour title), the
 * amount and the note.
 */
package com.norvinor.zhushou.data.entity;

/**
 * One reward given to a topic: who gave it (avatar, nickname, honour title), the amount and the note.
 */
public class TopicRewardRecordEntity {
    private String avatar;
    private String nickname;
    private String honorName;
    /**
     * Held as text, not a number; amounts must be parsed before they can be added up or compared.
     */
    private String amount;
    /**
     * The note that came with the reward, shown as sent.
     */
    private String explain;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHonorName() {
        return honorName;
    }

    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
