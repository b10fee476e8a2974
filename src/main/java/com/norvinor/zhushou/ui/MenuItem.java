package com.norvinor.zhushou.ui;

/** One entry of a text menu list (TextListAdapter shows its name). */
public class MenuItem {
    private final String name;

    public MenuItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
