/*
 * Reads one page of replies from a JSON answer: the base class reads its own fields first, then
 * the same text is parsed again for the page number, page size and reply list.
 */
package com.norvinor.zhushou.data.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvinor.zhushou.util.network.http.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/** One page of replies: {"Code", "Message", "PageIndex", "PageSize", "Data": [reply...]}. */
public class RepliesEntity extends BaseEntity {
    private int pageIndex;
    private int pageSize;
    private List<ReplyEntity> replies = new ArrayList<>();

    @Override
    public void parseResult(String json) {
        // Runs first, so the base fields are set even when the page fields below are missing.
        super.parseResult(json);
        JSONObject result = JSON.parseObject(json);
        // fastjson's getIntValue gives 0 for an absent key, so a missing PageIndex or PageSize
        // reads as 0.
        pageIndex = result.getIntValue("PageIndex");
        pageSize = result.getIntValue("PageSize");
        // Without a Data array the list keeps its previous value, which starts empty, so
        // getReplies never returns null.
        if (result.getJSONArray("Data") != null) {
            replies = result.getJSONArray("Data").toJavaList(ReplyEntity.class);
        }
    }

    public List<ReplyEntity> getReplies() {
        return replies;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
