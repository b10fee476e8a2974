package com.norvinor.zhushou.data.entity;

/** One page of a backend answer: its body and the page size. */
public class BaseBodyEntity<T> {
    private final int pageSize;
    private final T body;

    public BaseBodyEntity(int pageSize, T body) {
        this.pageSize = pageSize;
        this.body = body;
    }

    public int getPageSize() {
        return pageSize;
    }

    public T getBody() {
        return body;
    }
}
