package com.norvinor.zhushou.data.entity;

import java.io.Serializable;

/** A subject (an album of apps): its title and album id. */
public class SubjectEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private long albumId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
