package com.norvinor.zhushou.main.model;

import com.norvinor.zhushou.main.data.ModuleViewTypeEnum;

/** One row of a module list: how it is drawn, its order and what it shows. */
public class ModuleItemModel {
    private ModuleViewTypeEnum moduleViewTypeEnum;
    private int sort;
    private Object viewData;

    public ModuleViewTypeEnum getModuleViewTypeEnum() {
        return moduleViewTypeEnum;
    }

    public void setModuleViewTypeEnum(ModuleViewTypeEnum moduleViewTypeEnum) {
        this.moduleViewTypeEnum = moduleViewTypeEnum;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public Object getViewData() {
        return viewData;
    }

    public void setViewData(Object viewData) {
        this.viewData = viewData;
    }
}
