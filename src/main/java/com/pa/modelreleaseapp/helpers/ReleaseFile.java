package com.pa.modelreleaseapp.helpers;

/**
 * A file of a release to back up: its path and its type, 0 for a PDF or 1 for an image.
 */
public class ReleaseFile {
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
