/*
 * Parses a page of a company's games: the base class reads its shared fields first, then this
 * class reads PageIndex, PageSize and the Data array of apps with field-based parsing.
 */
package com.norvinor.zhushou.data.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.util.network.http.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/** One page of a company's games: {"Code", "Message", "PageIndex", "PageSize", "CpInfo", "Data": [app...]}. */
public class CpInfoEntity extends BaseEntity {
    private static final ParserConfig BY_FIELD = new ParserConfig(true);

    private int pageIndex;
    private int pageSize;
    private List<AppEntity> appEntityList = new ArrayList<>();

    @Override
    public void parseResult(String json) {
        super.parseResult(json);
        JSONObject result = JSON.parseObject(json);
        // Keys are capitalised here, unlike the lowercase keys of AppListEntity; a missing key
        // reads as 0.
        pageIndex = result.getIntValue("PageIndex");
        pageSize = result.getIntValue("PageSize");
        // Without a Data array, the earlier list is kept, which is empty on a new instance.
        if (result.getJSONArray("Data") != null) {
            appEntityList = JSON.parseArray(result.getJSONArray("Data").toJSONString(), AppEntity.class, BY_FIELD);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<AppEntity> getAppEntityList() {
        return appEntityList;
    }
}
