/*
 * Shows each SubjectEntity as a row and, on a tap, starts SubjectDetailActivity with the tapped
 * entity under extra_subject. mContext is the context field of the library's base adapter.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.SubjectEntity;
import com.norvinor.zhushou.ui.activity.SubjectDetailActivity;
import com.norvinor.zhushou.util.ImageLoader;

/**
 * Lists subjects: cover, title and summary; a tap opens the subject.
 */
public class SubjectAdapter extends BaseQuickAdapter<SubjectEntity, BaseViewHolder> {

    public SubjectAdapter(@Nullable List<SubjectEntity> data) {
        super(R.layout.item_subject, data);
        // The listener is set in the constructor, so every instance opens the detail screen. The
        // position is the one the library reports for the tapped row.
        setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(mContext, SubjectDetailActivity.class);
            // The whole entity travels in the intent, so SubjectEntity must be Serializable or
            // Parcelable for this overload to compile.
            intent.putExtra("extra_subject", getItem(position));
            mContext.startActivity(intent);
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectEntity subject) {
        helper.setText(R.id.tv_subject_title, subject.getTitle());
        helper.setText(R.id.tv_subject_summary, subject.getSummary());
        ImageLoader.loadRoundImage(mContext, subject.getIcon(), helper.getView(R.id.iv_subject_icon),
                R.mipmap.ic_default_game_icon, 5);
    }
}
