/*
 * Plain holder for one listing entry whose setters only assign fields; its order comes from
 * compareTo alone.
 */
package com.zenrivik.cleanupmaster.filemanager;

/**
 * One entry of a directory listing. Sorted with directories first, then by name ignoring case.
 */
public class FileListItem implements Comparable<FileListItem> {
    public String filename;
    public String location;
    public boolean directory;
    public long time;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int compareTo(FileListItem other) {
        // For a directory and a file, the directory sorts first whatever the names, e.g. folder
        // zeta comes before file alpha.txt.
        if (directory != other.directory) {
            return directory ? -1 : 1;
        }
        return filename.compareToIgnoreCase(other.filename);
    }
}
