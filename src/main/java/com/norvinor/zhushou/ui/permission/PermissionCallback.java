package com.norvinor.zhushou.ui.permission;

/** A screen that asks PermissionHelper for runtime permissions and hears the answer. */
public interface PermissionCallback {
    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess(int requestCode);

    void requestPermissionsFail(int requestCode);
}
