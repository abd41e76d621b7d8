/*
 * Builds dynamic launcher shortcuts through ShortcutManager. The class holds only static members
 * and two launcher broadcast action strings, and its constructor throws.
 */
package com.zenrivik.cleanupmaster.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import java.util.Arrays;

/**
 * Provides utility methods for creating shortcuts.
 */
public final class ShortcutUtils {

    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Always throws, so it can't be instantiated.
     *
     * @throws InstantiationException if used, ever
     */
    public ShortcutUtils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }


    /**
     * Add a application shortcut as a dynamic shortcut.
     */
    public static void addShortcut(Context context, Intent targetIntent, String id, boolean longLived, Bitmap icon, String shortLabel, String label) {
        // ShortcutManager exists from API 25 onward, so callers must check the version before
        // calling this method.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id)
                .setShortLabel(shortLabel)
                .setLongLabel(label)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(targetIntent)
                .build();

        // Adding a dynamic shortcut whose id is already present replaces the existing one with the
        // same id.
        shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
    }

}
