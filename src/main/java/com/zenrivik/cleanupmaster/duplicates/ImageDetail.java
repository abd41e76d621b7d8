package com.zenrivik.cleanupmaster.duplicates;

/**
 * One photo of a similar-photo scan: file facts, its perceptual hash (DuplicacyUtil.imageHash)
 * and whether it is marked for deletion.
 */
public class ImageDetail {
    public String path;
    public String name;
    public long size;
    public int width;
    public int height;
    /** Last-modified time in milliseconds. */
    public long time;
    /**
     * A 64-bit dHash, comparable only with other hashes from DuplicacyUtil.imageHash.
     */
    public long hash;
    public boolean ischecked;
}
