package com.norvinor.zhushou.data.entity;

import com.norvinor.zhushou.util.network.http.BaseEntity;

/** The answer of a task (mission) call: Code and Message. */
public class MissionEntity extends BaseEntity {
}
