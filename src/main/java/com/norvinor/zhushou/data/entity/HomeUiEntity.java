package com.norvinor.zhushou.data.entity;

import java.util.ArrayList;
import java.util.List;

/** A page of UI modules from the server, {"Code":0,"PageIndex":1,"UI":[...]}, parsed by fastjson. */
public class HomeUiEntity extends BaseJsonEntity {
    private int pageIndex;
    private List<MyViewEntity> UI = new ArrayList<>();

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public List<MyViewEntity> getUI() {
        return UI;
    }

    public void setUI(List<MyViewEntity> UI) {
        this.UI = UI;
    }
}
