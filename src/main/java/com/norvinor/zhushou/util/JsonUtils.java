/*
 * Converts between JSON text and Java objects with fastjson, sharing one output configuration.
 * Every method catches any exception, prints it and returns null, so callers must handle null for
 * bad input or failed conversion.
 */
package com.norvinor.zhushou.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.util.Date;
import java.util.List;

/**
 * @Description: json 字符串与对象之间的转换
 */
public class JsonUtils {
    /**
     * Shared by every toJsonString call and filled once in the static block below.
     */
    private static SerializeConfig serializeConfig = new SerializeConfig();
    private static final SerializerFeature[] serializerFeatures;
    static {
        // Dates are written as text in this pattern instead of fastjson's default.
        serializeConfig.put(Date.class, new SimpleDateFormatSerializer("yyyy-MM-dd HH:mm:ss"));
        serializerFeatures  =  new SerializerFeature[]{
                // 输出空置字段
                SerializerFeature.WriteMapNullValue,
                // list字段如果为null，输出为[]，而不是null
                SerializerFeature.WriteNullListAsEmpty,
                // 数值字段如果为null，输出为0，而不是null
                SerializerFeature.WriteNullNumberAsZero,
                // Boolean字段如果为null，输出为false，而不是null
                SerializerFeature.WriteNullBooleanAsFalse,
                // 字符类型字段如果为null，输出为""，而不是null
                SerializerFeature.WriteNullStringAsEmpty
        };
    }
    /**
     * @Description 将对象转换字符串
     */
    public static String toJsonString(Object obj) {
        try {
            // Returns null instead of throwing on failure.
            return JSON.toJSONString(obj,serializeConfig,serializerFeatures);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * @Description 将json字符串转换成List集合
     */

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        try {
            // Returns null for malformed JSON or elements that cannot be converted to clazz.
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * @Description 将json字符串转换成对象
     */

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




}
