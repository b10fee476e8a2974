package com.norvinor.zhushou.data.entity;

/** A company (game maker) as the games page describes it: its comment count. */
public class CompanyEntity {
    private int replyCount;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
