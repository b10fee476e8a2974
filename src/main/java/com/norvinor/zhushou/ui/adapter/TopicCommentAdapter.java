/*
 * Mixes two item kinds in one flat list of Objects. A CommentEntity gets its nickname with level,
 * its time and its content. Any other item is treated as a ReplyEntity and shows one
 * nickname-and-text line, indented. The author id set from outside is compared with each comment's
 * user id.
 */
package com.norvinor.zhushou.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.CommentEntity;
import com.norvinor.zhushou.data.entity.ReplyEntity;
import com.norvinor.zhushou.util.DateUtils;

/**
 * The comments of a topic, each followed by its replies (indented). The topic's author is marked
 * 楼主. Long-presses on a row's content go to the adapter's child long-click listener.
 */
public class TopicCommentAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    /**
     * Zero until setAuthorId runs, so before that only a comment whose user id is 0 gets the
     * author mark.
     */
    private long authorId;

    public TopicCommentAdapter() {
        super(R.layout.item_topic_comment, null);
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
        // Rebinds every row so the mark moves to the new author's comments.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        boolean isComment = item instanceof CommentEntity;
        // setGone shows the view when the flag is true, so reply rows hide the nickname and time
        // views.
        helper.setGone(R.id.tv_nickname, isComment).setGone(R.id.tv_time, isComment);
        if (isComment) {
            CommentEntity comment = (CommentEntity) item;
            helper.setText(R.id.tv_nickname, comment.getNickname() + "  Lv." + comment.getLevel()
                    + (comment.getUserId() == authorId ? "  楼主" : ""))
                    .setText(R.id.tv_time, DateUtils.formatTime(comment.getPostDate(), "yyyy-MM-dd HH:mm"))
                    .setText(R.id.tv_content, comment.getContentSpanned(mContext));
        } else {
            // Any item that isn't a CommentEntity must be a ReplyEntity, or this cast throws
            // ClassCastException.
            ReplyEntity reply = (ReplyEntity) item;
            helper.setText(R.id.tv_content, reply.getNickname() + "：" + reply.getContent());
        }
        // Padding is set for both kinds because a recycled row view keeps the padding of the last
        // item it showed.
        helper.itemView.setPadding(isComment ? 0 : 48, 0, 0, 0);
        helper.addOnLongClickListener(R.id.tv_content);
    }
}
