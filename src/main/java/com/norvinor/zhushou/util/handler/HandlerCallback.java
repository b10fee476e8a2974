package com.norvinor.zhushou.util.handler;

/**
 * A MessageListener under the name that some screens implement.
 */
public interface HandlerCallback extends MessageListener {
}
