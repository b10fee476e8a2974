/*
 * Describes one image download: the URL is the tag, the cache key prefix and the only basis of
 * equals, and the saved file name comes from the URL's hash. Further fields choose where
 * ImageLoader may look (memory, file or internet), which cached variant it builds (plain, rounded
 * by an angle, or scaled to a width) and the thumbnail size. copy carries these settings into a
 * new task.
 */
package com.norvinor.zhushou.util.network.downloads.image;

import android.content.Context;

import com.norvinor.zhushou.util.network.downloads.FileTask;

import java.io.Serializable;

public class ImageTask extends FileTask implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ImageType {
        NORMAL, ROUND, FIXWIDTH
    }

    public enum GetType {
        RAM, FILE, INTERNET
    }

    /**
     * INTERNET by default, which lets ImageLoader download; ImageLoader may lower it to FILE when
     * Wi-Fi is off.
     */
    private GetType mGetType = GetType.INTERNET;
    private ImageType mImageType = ImageType.NORMAL;
    private boolean mReload = false;



    public void setGetType(GetType getType) {
        this.mGetType = getType;
    }


    private boolean mLocal = false;

    /**
     * A local task's tag is the path of the image file itself.
     */
    public void setLocal(boolean local) {
        this.mLocal = local;
    }

    public void setFixWidth(int fixWidth) {
        this.mFixWidth = fixWidth;
    }


    public void setRotate(boolean rotate) {
        this.mRotate = rotate;
    }

    /**
     * Tasks are equal when their tags match, whatever their image type, so a ROUND and a NORMAL
     * task for the same URL compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof ImageTask) {
            ImageTask t = (ImageTask) o;
            return t.getTag().equals(mTag);
        }
        else {
            return false;
        }
    }

    /**
     * Used by copy, which fills the new task through setters.
     */
    private ImageTask() {
    }

    /**
     * An image from the given URL, saved under a name made from the URL.
     */
    public ImageTask(String url) {
        mTag = url;
        // The name is the URL's hash in hex, for example a hashCode of 255 gives "ff" and -1 gives
        // "ffffffff".
        mFileName = Integer.toHexString(url.hashCode());
    }

    public ImageTask copy() {
        ImageTask task = new ImageTask();
        task.setTag(getTag());
        task.setAngle(getAngle());
        task.setFileTaskStatus(getFileTaskStatus());
        task.setFileType(getFileType());
        task.setGetType(getGetType());
        task.setProgress(getProgress());
        task.setReload(isReload());
        task.setThumbnailHeight(getThumbnailHeight());
        task.setThumbnailWidth(getThumbnailWidth());
        task.setImageType(getImageType());
        task.setNeedToken(isNeedToken());
        task.setShowType(getShowType());
        task.setFixWidth(getFixWidth());
        task.setRotate(isRotate());
        return task;
    }

    /**
     * Passed to BitmapUtils.makeRounded when a ROUND variant is built from the cached NORMAL
     * bitmap.
     */
    private float mAngle = 0.04f;

    public float getAngle() {
        return mAngle;
    }

    public int getFixWidth() {
        return mFixWidth;
    }

    public GetType getGetType() {
        return mGetType;
    }

    public ImageType getImageType() {
        return mImageType;
    }

    public float getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public float getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public boolean isReload() {
        return mReload;
    }

    public boolean isRotate() {
        return mRotate;
    }

    public void setImageType(ImageType imageType) {
        this.mImageType = imageType;
    }

    public void setReload(boolean reload) {
        this.mReload = reload;
    }

    public void setThumbnailWidth(float thumbnailWidth) {
        this.mThumbnailWidth = thumbnailWidth;
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
    }

    /**
     * Thumbnail width and height both default to 150.
     */
    private float mThumbnailWidth = 150.0f;

    private float mThumbnailHeight = 150.0f;

    public void setThumbnailHeight(float thumbnailHeight) {
        this.mThumbnailHeight = thumbnailHeight;
    }

    /**
     * Local tasks skip the storage folder scheme and return the tag as the path.
     */
    @Override
    public String getFilePath(Context context) {
        if (mLocal) {
            return mTag;
        }
        return super.getFilePath(context);
    }

    private int mFixWidth;
    private boolean mRotate;
}
