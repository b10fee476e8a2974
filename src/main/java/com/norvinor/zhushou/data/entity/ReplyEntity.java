package com.norvinor.zhushou.data.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

/**
 * One reply to a comment.
 */
public class ReplyEntity {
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


    private long replyId;
    private String userId;

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Spanned getContentSpanned(Context context) {
        return Html.fromHtml(content == null ? "" : content);
    }
}
