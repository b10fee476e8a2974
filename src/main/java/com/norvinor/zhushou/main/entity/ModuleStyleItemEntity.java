package com.norvinor.zhushou.main.entity;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.Feature;
import com.norvinor.zhushou.data.entity.AppEntity;

/** One game of a module as the server sends it: an app, read field by field as the other app lists are. */
@JSONType(parseFeatures = Feature.SupportNonPublicField)
public class ModuleStyleItemEntity extends AppEntity {
}
