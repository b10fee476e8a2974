package com.norvinor.zhushou.util.HTTP;

/**
 * The HTTP request kinds; RequestCache keys its cacheable methods by their names.
 */
public class HttpRequest {
    public enum HttpMethod {
        GET
    }
}
