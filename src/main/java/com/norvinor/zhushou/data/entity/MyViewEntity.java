package com.norvinor.zhushou.data.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;

/** One UI module of a page, {"Sort":1,"App":{...}}: the modules are shown in the order of their sort value. */
public class MyViewEntity {
    private static final ParserConfig BY_FIELD = new ParserConfig(true);

    private int sort;
    private AppEntity app;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public AppEntity getApp() {
        return app;
    }

    /** The app is read by its fields, as the app lists read theirs. */
    public void setApp(JSONObject app) {
        this.app = JSON.parseObject(app.toJSONString(), AppEntity.class, BY_FIELD, JSON.DEFAULT_PARSER_FEATURE);
    }
}
