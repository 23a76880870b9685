package com.pa.modelreleaseapp.helpers;

/**
 * A file of a release to back up: its path and its type, {@link #PDF} or {@link #IMAGE}.
 */
public class ReleaseFile {
    public static final int PDF = 0;
    public static final int IMAGE = 1;

    private final String path;
    private final int type;

    public ReleaseFile(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
