/*
 * Binds banner cards whose size is derived from a container width that the owner supplies, and
 * shows each item's icon and title.
 */
package com.norvinor.zhushou.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class BannerAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    /**
     * Stays 0 until setContainerWidth is called, and cards bound before then get zero width and
     * height.
     */
    private int containerWidth = 0;
    public BannerAdapter(@Nullable List<AppEntity> data) {
        super(R.layout.aw_banner_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        CardView cardView = helper.getView(R.id.card_view);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is 5/7 and height 5/14 of the container, a 2:1 card; a 700 px container gives 500
        // by 250.
        relParams.width = containerWidth * 5 / 7;
        relParams.height = containerWidth * 5 / 14;
        cardView.setLayoutParams(relParams);
        ImageView iconIV = helper.getView(2131362390);
        ImageLoader.loadImage(mContext, item.getIcon(), iconIV, R.drawable.aw_banner_load_shape, 0);
        helper.setText(R.id.tv_title, item.getTitle());
    }

    /**
     * Affects only cards bound afterwards, so call it before the list is shown or call
     * notifyDataSetChanged after it.
     */
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }
}
