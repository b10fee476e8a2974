/*
 * Parses one server page into its code, paging numbers and apps; a screen can also keep one
 * instance and update pageIndex and hasGetAll as it loads more.
 */
package com.norvinor.zhushou.data.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of apps from the server, {"code":0,"pageIndex":1,"pageSize":20,"apps":[...]}; the
 * screens also keep one as the list they have loaded so far.
 */
public class AppListEntity {
    /**
     * Field-based parsing fills AppEntity fields directly, including those with no setter.
     */
    private static final ParserConfig BY_FIELD = new ParserConfig(true);

    private int code;
    private int pageIndex;
    private int pageSize;
    private boolean hasGetAll;
    private List<AppEntity> apps = new ArrayList<>();

    public void parseResult(String json) {
        JSONObject result = JSON.parseObject(json);
        // getIntValue yields 0 for a missing key, so an absent code, pageIndex or pageSize reads
        // as 0.
        code = result.getIntValue("code");
        pageIndex = result.getIntValue("pageIndex");
        pageSize = result.getIntValue("pageSize");
        JSONArray list = result.getJSONArray("apps");
        // Without an "apps" array the list already held is kept, which is empty on a new instance.
        if (list != null) {
            apps = JSON.parseArray(list.toJSONString(), AppEntity.class, BY_FIELD);
        }
    }

    public int getCode() {
        return code;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isHasGetAll() {
        return hasGetAll;
    }

    public void setHasGetAll(boolean hasGetAll) {
        this.hasGetAll = hasGetAll;
    }

    public List<AppEntity> getApps() {
        return apps;
    }
}
