package com.zenrivik.cleanupmaster.socialapp_gird;

import android.content.Context;

import com.zenrivik.cleanupmaster.Util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The files of one media type, for one social app or one storage category, and which of them are
 * selected.
 */
public class MediaList {
    public enum MediaType { IMAGES, VIDEOS, AUDIO, DOCUMENTS, LARGE_FILES }

    /**
     * 10 MiB is 10 × 1024 × 1024 = 10,485,760 bytes; the L suffix keeps the product a long.
     */
    public static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;
    /** File name extensions by MediaType ordinal; large files go by size instead. */
    public static final String[][] EXTENSIONS = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"mp4", "3gp", "mkv", "avi", "mov", "webm"},
            {"mp3", "wav", "ogg", "m4a", "aac", "amr", "opus", "flac"},
            {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "csv"}};

    public MediaType mediaType;
    public ArrayList<File> files = new ArrayList<>();
    /**
     * Selection goes by File equality, meaning by path, so a new File for the same path matches.
     */
    public HashSet<File> selected = new HashSet<>();

    public MediaList(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The type the file name's extension names, or null for any other file.
     */
    public static MediaType typeOf(File file) {
        // Locale.US makes "PHOTO.JPG" match "jpg" whatever the device locale, including ones like
        // Turkish with dotted and dotless I.
        String name = file.getName().toLowerCase(Locale.US);
        // The row index becomes the type, so the rows must stay in MediaType order; LARGE_FILES
        // has no row and is never returned.
        for (int type = 0; type < EXTENSIONS.length; type++) {
            for (String extension : EXTENSIONS[type]) {
                // The dot keeps a name like "xjpg" from matching; the first matching row wins.
                if (name.endsWith("." + extension)) {
                    return MediaType.values()[type];
                }
            }
        }
        return null;
    }

    public void selectAll() {
        selected.addAll(files);
    }

    public void unSelectAll() {
        selected.clear();
    }

    public void toggle(File file) {
        // remove returns false when the file is absent, so one call selects an unselected file and
        // unselects a selected one.
        if (!selected.remove(file)) {
            selected.add(file);
        }
    }

    public long totalSize() {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    public long selectedSize() {
        long size = 0;
        for (File file : selected) {
            size += file.length();
        }
        return size;
    }

    /**
     * Deletes the selected files and returns the bytes freed. Deleted files leave the list; the
     * ones that could not be deleted stay selected.
     */
    public long deleteSelected(Context context) {
        long freed = 0;
        // Iterates over a copy because selected changes inside the loop.
        for (File file : new ArrayList<>(selected)) {
            // The size is read before deleting, since length() of a deleted file is 0.
            long size = file.length();
            if (FileUtil.deleteFile(context, file)) {
                freed += size;
                files.remove(file);
                selected.remove(file);
            }
        }
        return freed;
    }
}
