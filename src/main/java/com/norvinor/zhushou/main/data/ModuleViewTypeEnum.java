package com.norvinor.zhushou.main.data;

/** How a module row is drawn. */
public enum ModuleViewTypeEnum {
    /** One game: icon, title, size and download button. */
    MODULE_STANDARD_VIEW_TYPE
}
