/*
 * Holds a named set of media lists, selects or clears all of them together, and builds a lookup
 * from media type to list.
 */
package com.zenrivik.cleanupmaster.socialapp_gird;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialMedia {
    public String TAG = "SocialMedia";
    public String name;
    /**
     * Stays null until updateHashMapFileTypeToMediaList runs, and is not refreshed when
     * arrContents later changes.
     */
    public HashMap<Integer, MediaList> hmFileTypeToMediaList;
    public ArrayList<MediaList> arrContents;
    public SocialMedia(String name){
        this.name = name;
        this.arrContents = new ArrayList<MediaList>();
    }
    public void selectAll(){
        for (int i = 0; i < arrContents.size(); i++) {
            arrContents.get(i).selectAll();
        }
    }
    public void unSelectAll(){
        for (int i = 0; i < arrContents.size(); i++) {
            arrContents.get(i).unSelectAll();
        }
    }
    public void updateHashMapFileTypeToMediaList() {
        // Keyed by the ordinal of each list's media type
        hmFileTypeToMediaList = new HashMap<>(arrContents.size());
        for(MediaList ml: arrContents) {
            // If two lists share a media type, the later one replaces the earlier.
            hmFileTypeToMediaList.put(ml.mediaType.ordinal(), ml);
        }
    }

}
