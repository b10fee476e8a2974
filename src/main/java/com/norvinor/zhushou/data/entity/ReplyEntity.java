/*
 * Holds one reply: its author (id, nickname, avatar, level, phone, honour title), the user it
 * answers (nickname and id), post time, reply id and HTML content. Its getContentSpanned turns
 * that content into styled text with Html.fromHtml.
 */
package com.norvinor.zhushou.data.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

/**
 * One reply to a comment.
 */
public class ReplyEntity {
    /**
     * nickname and content have setters and so can be changed after parsing, like replyId and
     * userId.
     */
    private String nickname;
    private String content;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Of the fields from here on, only userId and replyId have setters; the others are read-only
     * in this class.
     */
    private String userId;
    private String avatar;
    private long postDate;
    private int level;
    private String phone;
    private String honorName;
    /**
     * toNickname and toUserId name the user this reply answers.
     */
    private String toNickname;
    private long toUserId;

    private long replyId;

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getPostDate() {
        return postDate;
    }

    public int getLevel() {
        return level;
    }

    public String getPhone() {
        return phone;
    }

    public String getHonorName() {
        return honorName;
    }

    public String getToNickname() {
        return toNickname;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The content with its HTML markup rendered.
     */
    public Spanned getContentSpanned(Context context) {
        // A null content is rendered as an empty string, so the result is never null. For example,
        // "<b>hi</b>" comes back as "hi" in bold.
        return Html.fromHtml(content == null ? "" : content);
    }
}
