/*
 * One row of the hide_video table for ORMLite. It has the same columns as a hidden image, plus
 * duration, resolution and description, and the database generates videoId. Being Serializable
 * lets a whole row travel as an Intent extra. That is how VideoPlayerActivity receives the video,
 * which it then plays from newPathUrl.
 */
package com.app.gallerylock.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A video moved into the vault: where it lies now, where it came from, and its media details.
 */
@DatabaseTable(tableName = "hide_video")
public class HideVideo implements Serializable {
    /**
     * The database assigns this on insert, so it is 0 on a new object until it is saved. It is
     * serialized along with every other field.
     */
    @DatabaseField(generatedId = true)
    public int videoId;
    @DatabaseField
    long id;
    @DatabaseField
    int albumId;
    @DatabaseField
    String title;
    @DatabaseField
    String displayName;
    @DatabaseField
    String mimeType;
    @DatabaseField
    String oldPathUrl;
    @DatabaseField
    String newPathUrl;
    @DatabaseField
    long size;
    @DatabaseField
    long hideDate;
    @DatabaseField
    String parentDir;
    @DatabaseField
    long duration;
    @DatabaseField
    String resolution;
    @DatabaseField
    String description;

    /**
     * ORMLite uses this constructor to build an empty object, then fills it from a table row.
     */
    HideVideo() {
    }

    public HideVideo(long id, int albumId, String title, String displayName, String mimeType, String oldPathUrl,
                     String newPathUrl, long size, long hideDate, String parentDir, long duration,
                     String resolution, String description) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.oldPathUrl = oldPathUrl;
        this.newPathUrl = newPathUrl;
        this.size = size;
        this.hideDate = hideDate;
        this.parentDir = parentDir;
        this.duration = duration;
        this.resolution = resolution;
        this.description = description;
    }

    /**
     * This changes only the id column, not the generated videoId. It is stored only when the row
     * is written back.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getOldPathUrl() {
        return oldPathUrl;
    }

    public String getNewPathUrl() {
        return newPathUrl;
    }

    public String getParentDir() {
        return parentDir;
    }
}
