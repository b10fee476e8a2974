package com.norvinor.zhushou;

/**
 * Ids of the binding layouts' variables, as the bindings' setVariable calls take them.
 */
public class BR {
    public static final int _all = 0;
    public static final int noticeViewModel = 3;
    public static final int rankItemViewModel = 4;
    public static final int rankViewModel = 5;
    public static final int taskViewModel = 7;
    public static final int userViewModel = 8;
    public static final int viewModel = 10;
}
