package com.norvinor.zhushou.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.main.entity.ModuleStyleItemEntity;

/** The game of a standard module row, as the app that its download button works on. */
public class ModuleItemGameModel {
    private static final ParserConfig BY_FIELD = new ParserConfig(true);

    private AppEntity app;

    public void convertFromStyleItemEntity(ModuleStyleItemEntity entity) {
        app = JSON.parseObject(JSON.toJSONString(entity), AppEntity.class, BY_FIELD);
    }

    public AppEntity getApp() {
        return app;
    }
}
