package com.norvinor.zhushou.data.entity;

import com.norvinor.zhushou.util.network.http.BaseEntity;

/** The answer to a daily-task report (MyTask.aspx): read for its Code. */
public class MissionEntity extends BaseEntity {
}
