package com.norvinor.zhushou.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.ReplyEntity;

import java.util.List;

/**
 * The replies on a company's page: nickname and content. A tap on the reply area goes to the child
 * click listener, a long press on the name or content to the child long-click listener.
 */
public class CompanyReplyAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {
    public CompanyReplyAdapter() {
        this(null);
    }

    public CompanyReplyAdapter(List<ReplyEntity> data) {
        super(R.layout.item_company_reply, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyEntity item) {
        helper.setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_content, item.getContentSpanned(mContext))
                .addOnClickListener(R.id.ll_reply_container)
                .addOnLongClickListener(R.id.tv_nickname)
                .addOnLongClickListener(R.id.tv_content);
    }
}
