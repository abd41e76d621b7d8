package com.zenrivik.cleanupmaster.model;

import com.zenrivik.cleanupmaster.duplicates.DuplicateGroup;
import com.zenrivik.cleanupmaster.duplicates.ImageDetail;

import java.util.ArrayList;

/**
 * The state of one similar-photo scan, held in App.duplicatesData: the photos to group, the groups
 * found, the marks and the size totals. In memory only.
 */
public class DuplicatesData {
    public boolean alreadyScanned;
    public boolean isBackAfterDelete;
    public ArrayList<ImageDetail> imageList = new ArrayList<>();
    public ArrayList<DuplicateGroup> grouplist = new ArrayList<>();
    public ArrayList<DuplicateGroup> headerlist = new ArrayList<>();
    public ArrayList<ImageDetail> currentList;
    public int currentGroupIndex;
    public int currentGroupChildIndex;
    /** Photos beyond the first of each group, and their size. */
    public int totalDuplicates;
    public long totalDuplicatesSize;
    public int totalselected;
    public long totalselectedSize;
    public long recoveredSpace;

    /**
     * The photos on display are those of groups with two or more; this recounts them while the
     * scan runs, so Back during a scan knows whether there are results to lose.
     */
    public void fillDisplayedImageList() {
        refresh();
    }

    public void clearAll() {
        grouplist.clear();
        headerlist.clear();
        imageList = null;
        currentList = null;
        alreadyScanned = false;
        reset();
        refresh();
    }

    public ArrayList<ImageDetail> selectedForDelete() {
        ArrayList<ImageDetail> selected = new ArrayList<>();
        for (DuplicateGroup group : grouplist) {
            for (ImageDetail image : group.children) {
                if (image.ischecked) {
                    selected.add(image);
                }
            }
        }
        return selected;
    }

    /**
     * Called for a deleted photo. The caller removes it from its group.
     */
    public void removeNode(ImageDetail image) {
        unselectNode(image);
        recoveredSpace += image.size;
    }

    public void reset() {
        totalselected = 0;
        totalselectedSize = 0;
        recoveredSpace = 0;
    }

    public void filterGroupList() {
        for (int i = grouplist.size() - 1; i >= 0; i--) {
            if (grouplist.get(i).children.size() < 2) {
                grouplist.remove(i);
            }
        }
    }

    public void refresh() {
        totalDuplicates = 0;
        totalDuplicatesSize = 0;
        totalselected = 0;
        totalselectedSize = 0;
        for (DuplicateGroup group : grouplist) {
            for (int i = 0; i < group.children.size(); i++) {
                ImageDetail image = group.children.get(i);
                if (i > 0) {
                    totalDuplicates++;
                    totalDuplicatesSize += image.size;
                }
                if (image.ischecked) {
                    totalselected++;
                    totalselectedSize += image.size;
                }
            }
        }
    }

    /**
     * Marks every photo but the first of each group, so each group keeps one.
     */
    public void markAll() {
        for (DuplicateGroup group : grouplist) {
            for (int i = 0; i < group.children.size(); i++) {
                group.children.get(i).ischecked = i > 0;
            }
        }
        refresh();
    }

    public void unmarkAll() {
        for (DuplicateGroup group : grouplist) {
            for (ImageDetail image : group.children) {
                image.ischecked = false;
            }
        }
        refresh();
    }

    public void fillheaderList() {
        headerlist = new ArrayList<>(grouplist);
        alreadyScanned = true;
    }

    public void selectNode(ImageDetail image) {
        totalselected++;
        totalselectedSize += image.size;
    }

    public void unselectNode(ImageDetail image) {
        totalselected--;
        totalselectedSize -= image.size;
    }
}
