package com.norvinor.zhushou.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.toast.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The package files found on storage, one row each (icon, FileName, FileVersion, FileInfo of the scan's maps): a
 * tap on the row installs or unpacks it (the list's item click), the row's delete button deletes the file.
 */
public class AppFileAdapter extends BaseAdapter {
    private final Context context;
    private List<Map<String, Object>> source = new ArrayList<>();
    private List<Map<String, Object>> data = new ArrayList<>();

    public AppFileAdapter(Context context) {
        this.context = context;
    }

    /** Shows a copy of the list, which the scan goes on filling; a deleted file leaves both. */
    public void setData(List<Map<String, Object>> list) {
        source = list;
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.unzip_file_item, parent, false);
        Map<String, Object> item = getItem(position);
        String path = (String) item.get("FilePath");
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable((Drawable) item.get("icon"));
        ((TextView) view.findViewById(R.id.unzip_row_title)).setText((String) item.get("FileName"));
        ((TextView) view.findViewById(R.id.unzip_row_info)).setText((String) item.get("FileVersion"));
        ((TextView) view.findViewById(R.id.unzip_row_status)).setText((String) item.get("FileInfo"));
        ((TextView) view.findViewById(R.id.downloadButton)).setText(path.toLowerCase().endsWith(".apk") ? "安装" : "解压");
        view.findViewById(R.id.ll_close).setOnClickListener(v -> DialogUtils.showDialog(context, "删除安装包",
                "是否删除" + item.get("FileName"), "删除", (dialog, which) -> {
                    ApkFileUtil.deleteFile(path);
                    source.remove(item);
                    data.remove(item);
                    notifyDataSetChanged();
                }, "取消", null));
        return view;
    }
}
