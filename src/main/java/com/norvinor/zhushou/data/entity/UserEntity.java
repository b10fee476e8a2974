package com.norvinor.zhushou.data.entity;

import java.io.Serializable;

/**
 * The signed-in user's record; BaseActivity keeps a field of this type.
 */
public class UserEntity implements Serializable {
}
