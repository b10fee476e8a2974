package com.norvinor.zhushou.main.model;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.main.entity.ModuleStyleItemEntity;

/** The game of a standard module row, as the app that its download button works on. */
public class ModuleItemGameModel {
    private AppEntity app;

    public void convertFromStyleItemEntity(ModuleStyleItemEntity entity) {
        app = entity;
    }

    public AppEntity getApp() {
        return app;
    }
}
