/*
 * Holds one emulator game's listing data: id, name, icon, category, language, edition, rating
 * name, console type, file size and download link. Each has only a getter, so values can't be
 * changed through this class; the checked flag is the one field with a setter.
 */
package com.norvinor.zhushou.data.entity;

import java.io.Serializable;

/** A retro-console game of the market, played through an emulator app. */
public class EmuGameEntity implements Serializable {
    /**
     * Pinned so a serialized game still reads back after compatible field changes; without it the
     * JVM derives the id from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String gameName;
    private String icon;
    private String category;
    private String language;
    private String edition;
    private String rateName;
    private int emuType;
    private long fileSize;
    private String fileLink;
    /**
     * transient keeps this flag out of Java serialization, so a game passed on as Serializable
     * always arrives with checked false.
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public String getEdition() {
        return edition;
    }

    public String getRateName() {
        return rateName;
    }

    public int getEmuType() {
        return emuType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileLink() {
        return fileLink;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
