/*
 * Carries one topic for the topic screen, each field with a plain getter and setter. It covers the
 * topic's id, the session it was posted in (id, name and icon), the author's id and nickname, and
 * the title and content. It also holds an emotion code, the status code, reward total, comment
 * count, whether replies are closed, and the post time. The answer's Code and Message come from
 * BaseJsonEntity.
 */
package com.norvinor.zhushou.data.entity;

import java.io.Serializable;

/**
 * A topic as the topic screen shows it, read from the backend's answer (Code and Message included).
 * status 110: reported, 25: featured; talkClosed: replies are closed.
 */
public class TopicDetailEntity extends BaseJsonEntity implements Serializable {
    /**
     * The id of the topic itself, distinct from the session id below.
     */
    private long topicId;
    /**
     * The session the topic belongs to; sessionName and sessionIcon describe that same session for
     * display.
     */
    private long sessionId;
    private String sessionName;
    private String sessionIcon;
    /**
     * userId is a long here, while ReplyEntity keeps a user id as a String.
     */
    private long userId;
    private String nickname;
    private String title;
    private String content;
    /**
     * An int code, kept as sent; this class gives it no meaning.
     */
    private int emotion;
    /**
     * Kept as sent; codes other than the two the class comment names pass through unchanged.
     */
    private int status;
    /**
     * An int total; the reward records hold their amounts as strings, so nothing here adds them up
     * into this value.
     */
    private int rewardTotal;
    /**
     * A stored count, not derived from any reply list.
     */
    private int commentCount;
    private boolean talkClosed;
    /**
     * The post time as a long, stored as sent.
     */
    private long postDate;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getSessionIcon() {
        return sessionIcon;
    }

    public void setSessionIcon(String sessionIcon) {
        this.sessionIcon = sessionIcon;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEmotion() {
        return emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRewardTotal() {
        return rewardTotal;
    }

    public void setRewardTotal(int rewardTotal) {
        this.rewardTotal = rewardTotal;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isTalkClosed() {
        return talkClosed;
    }

    public void setTalkClosed(boolean talkClosed) {
        this.talkClosed = talkClosed;
    }

    public long getPostDate() {
        return postDate;
    }

    public void setPostDate(long postDate) {
        this.postDate = postDate;
    }


}
