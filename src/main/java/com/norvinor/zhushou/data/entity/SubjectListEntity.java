/*
 * Parses one page of subjects by hand from JSON with lowercase keys: the code, message, page
 * number and page size, then the subjects array as SubjectEntity beans. It has no base class, so
 * parseResult must be called before any getter returns server values.
 */
package com.norvinor.zhushou.data.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One page of subjects from the server, {"code":0,"message":"","pageIndex":1,"pageSize":20,"subjects":[...]}. */
public class SubjectListEntity {
    private int code;
    private String message;
    private int pageIndex;
    private int pageSize;
    private List<SubjectEntity> subjects = new ArrayList<>();

    public void parseResult(String json) {
        JSONObject result = JSON.parseObject(json);
        // getIntValue gives 0 and getString gives null when a key is absent.
        code = result.getIntValue("code");
        message = result.getString("message");
        pageIndex = result.getIntValue("pageIndex");
        pageSize = result.getIntValue("pageSize");
        JSONArray list = result.getJSONArray("subjects");
        // Only a present array replaces the list, so with no "subjects" key getSubjects still
        // returns the empty list. For example, "subjects":[{"albumId":3}] yields a list of one
        // subject with albumId 3.
        if (list != null) {
            subjects = list.toJavaList(SubjectEntity.class);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<SubjectEntity> getSubjects() {
        return subjects;
    }
}
