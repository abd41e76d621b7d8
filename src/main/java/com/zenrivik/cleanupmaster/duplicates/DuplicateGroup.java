package com.zenrivik.cleanupmaster.duplicates;

import java.util.ArrayList;

/**
 * Photos that look alike. The first child is the group's leader, which new photos are compared
 * with.
 */
public class DuplicateGroup {
    /**
     * Order matters: index 0 is the leader.
     */
    public ArrayList<ImageDetail> children = new ArrayList<>();
}
