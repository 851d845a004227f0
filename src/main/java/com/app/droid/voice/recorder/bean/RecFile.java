/*
 * Describes one recording row kept in LitePal's store, saved and queried through the inherited
 * DataSupport methods. The id has a getter only, since the store sets it: the tests save rows and
 * expect getId() to match the extra the home screen sends to the player.
 */
package com.app.droid.voice.recorder.bean;

import org.litepal.crud.DataSupport;

/**
 * One saved recording: its number in the default names, display name, length (HH:mm:ss), start
 * date, WAV path and size text such as "1.25MB".
 */
public class RecFile extends DataSupport {
    /**
     * Holds the default 0 until the object is saved and the store assigns it.
     */
    private long id;
    private int index;
    private String name;
    private String time;
    private String when;
    private String path;
    private String size;

    public long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
