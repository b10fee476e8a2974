/*
 * Holds a topic comment as its JSON fields: author details, the HTML content, the post time and
 * the replies sent with it, with a getter and setter per field. getContentSpanned turns the stored
 * HTML into styled text for display.
 */
package com.norvinor.zhushou.data.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.util.List;

/**
 * One comment of a topic, with its first replies; postDate in milliseconds.
 */
public class CommentEntity {
    private long commentId;
    private long userId;
    private String nickname;
    private String avatar;
    private String userGroup;
    private int level;
    private String honorName;
    /**
     * Kept as HTML markup; getContent returns the raw markup, while getContentSpanned renders it.
     */
    private String content;
    private long postDate;
    /**
     * Stored as sent; nothing here ties it to the size of replies.
     */
    private int replyCount;
    /**
     * Has no initial value, so it stays null until set, and getReplies returns it unchanged.
     */
    private List<ReplyEntity> replies;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getHonorName() {
        return honorName;
    }

    public void setHonorName(String honorName) {
        this.honorName = honorName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPostDate() {
        return postDate;
    }

    public void setPostDate(long postDate) {
        this.postDate = postDate;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public List<ReplyEntity> getReplies() {
        return replies;
    }

    public void setReplies(List<ReplyEntity> replies) {
        this.replies = replies;
    }

    /**
     * The content with its HTML markup rendered.
     */
    public Spanned getContentSpanned(Context context) {
        // Html.fromHtml turns tags such as <b> or <br> into spans; null content is passed as "",
        // so a comment without content renders as empty text.
        return Html.fromHtml(content == null ? "" : content);
    }
}
