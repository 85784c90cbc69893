package com.solneto.xbqcore.utils;

/**
 * A video file: its path, name, duration in milliseconds and size in bytes.
 */
public class VideoInfo {
    /**
     * Immutable: every field is final and set once in the constructor.
     */
    public final String path;
    public final String name;
    public final long duration;
    public final long size;

    public VideoInfo(String path, String name, long duration, long size) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.size = size;
    }
}
