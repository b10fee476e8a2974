package com.norvinor.zhushou.ui;

/** Told whom the user wants to reply to. */
public interface ReplyClickListener {
    void onReplyClick(String userId, String nickname);
}
