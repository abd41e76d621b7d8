package com.zenrivik.cleanupmaster.socialapp_gird;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * The media found by a scan: one SocialMedia per social app for the social cleaner
 * (App.socialModule), or a single one holding the storage categories for the space manager
 * (App.spaceManagerModule).
 */
public class SocialmediaModule {
    public ArrayList<SocialMedia> arrSocialMedia = new ArrayList<>();

    /**
     * A SocialMedia with an empty list for each given type, its type map ready for scan.
     */
    public static SocialMedia newSocialMedia(String name, MediaList.MediaType... types) {
        SocialMedia media = new SocialMedia(name);
        for (MediaList.MediaType type : types) {
            media.arrContents.add(new MediaList(type));
        }
        // Runs only after all lists are added, because scan finds lists only through this map.
        media.updateHashMapFileTypeToMediaList();
        return media;
    }

    /**
     * Adds each file under dir, hidden ones aside, to media's list of its type, and to its
     * LARGE_FILES list when it is that big; types media has no list for are skipped.
     */
    public static void scan(SocialMedia media, File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for unreadable or non-directory paths; those are skipped.
        if (children == null) {
            return;
        }
        for (File file : children) {
            // Hidden folders are skipped too, so dot-folders are never entered.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Subfolders go depth-first into the same media.
                scan(media, file);
                continue;
            }
            MediaList.MediaType type = MediaList.typeOf(file);
            MediaList list = type == null ? null : media.hmFileTypeToMediaList.get(type.ordinal());
            if (list != null) {
                list.files.add(file);
            }
            // This check is independent of the type lookup. A 20 MB .mp4 goes into both VIDEOS and
            // LARGE_FILES, and a large file of unknown type goes only into LARGE_FILES.
            MediaList large = media.hmFileTypeToMediaList.get(MediaList.MediaType.LARGE_FILES.ordinal());
            // A file of exactly 10 MiB counts as large.
            if (large != null && file.length() >= MediaList.LARGE_FILE_SIZE) {
                large.files.add(file);
            }
        }
    }

    public long totalSize() {
        long size = 0;
        for (SocialMedia media : arrSocialMedia) {
            // A file listed under both its type and LARGE_FILES is counted twice.
            size += totalSize(media);
        }
        return size;
    }

    public static long totalSize(SocialMedia media) {
        long size = 0;
        for (MediaList list : media.arrContents) {
            size += list.totalSize();
        }
        return size;
    }

    public long selectedSize() {
        long size = 0;
        for (SocialMedia media : arrSocialMedia) {
            for (MediaList list : media.arrContents) {
                // A file selected in two lists is counted once per list.
                size += list.selectedSize();
            }
        }
        return size;
    }

    public long deleteSelected(Context context) {
        long freed = 0;
        for (SocialMedia media : arrSocialMedia) {
            for (MediaList list : media.arrContents) {
                freed += list.deleteSelected(context);
            }
        }
        return freed;
    }
}
