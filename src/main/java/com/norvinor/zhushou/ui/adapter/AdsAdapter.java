/*
 * Pager adapter that turns each AppEntity in a list into a banner image page. Tapping a page opens
 * the app detail screen for type 1 entries; any other type opens a subject detail screen built
 * from the entry's title and app id. The ViewPager calls instantiateItem to add a page and
 * destroyItem to remove it, and it matches pages by the returned view itself.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.SubjectEntity;
import com.norvinor.zhushou.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.zhushou.ui.activity.SubjectDetailActivity;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;

import java.util.List;

public class AdsAdapter extends PagerAdapter {
    /**
     * Held by reference, and getCount follows its size, so changes to the list need
     * notifyDataSetChanged.
     */
    private List<AppEntity>  entities;
    private BaseActivity     activity;
    private LayoutInflater   inflater;

    public AdsAdapter(BaseActivity activity, List<AppEntity> entities) {
        this.activity = activity;
        this.entities = entities;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);  //删除页卡
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {  //这个方法用来实例化页卡
        // Inflated with no parent; the page is attached by addView further down.
        View     view      = inflater.inflate(R.layout.aw_banner_item, null);
        ImageView iconIV    = view.findViewById(2131362390);
        AppEntity appEntity = entities.get(position);
        ImageLoader.loadImage(activity, appEntity.getIcon(), iconIV, 0, 0);
        iconIV.setScaleType(ImageView.ScaleType.FIT_XY);
        iconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again at click time from the position captured when the page
                // was created.
                AppEntity appEntity = entities.get(position);
                if (appEntity.getType() == 1) {
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", appEntity);
                    activity.startActivity(intent);
                }else{
                    Intent intent = new Intent(activity, SubjectDetailActivity.class);
                    SubjectEntity subjectEntity = new SubjectEntity();
                    subjectEntity.setTitle(appEntity.getTitle());
                    // The entry's app id serves as the album id of the subject page.
                    subjectEntity.setAlbumId(appEntity.getAppId());
                    intent.putExtra("extra_subject", subjectEntity);
                    activity.startActivity(intent);
                }

            }
        });

        container.addView(view);
        return view;//返回该view对象，作为key
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
