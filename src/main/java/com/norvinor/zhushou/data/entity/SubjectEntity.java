/*
 * A Serializable bean for one subject, an album of apps, with getters and setters for its id,
 * title, cover icon and summary.
 */
package com.norvinor.zhushou.data.entity;

import java.io.Serializable;

/** A subject (an album of apps): its id, title, cover and summary. */
public class SubjectEntity implements Serializable {
    /**
     * Fixed so a serialized subject still reads back after compatible field changes; otherwise the
     * JVM computes the id from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    private long albumId;
    private String title;
    private String icon;
    private String summary;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
