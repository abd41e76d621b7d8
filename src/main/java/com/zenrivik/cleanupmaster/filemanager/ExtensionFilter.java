package com.zenrivik.cleanupmaster.filemanager;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets through readable directories and the files whose name ends with one of the extensions; with
 * no extensions, every file.
 */
public class ExtensionFilter implements FileFilter {
    public final String[] extensions;

    public ExtensionFilter(String... extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        // Directories pass whatever the extensions are, so a walk can enter them. Unreadable ones
        // are dropped.
        if (file.isDirectory()) {
            return file.canRead();
        }
        if (extensions.length == 0) {
            return true;
        }
        // Both sides are lower-cased with Locale.US, so "IMG.JPG" matches "jpg" whatever the
        // device language.
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            // The dot is added here, so extensions are given without it.
            if (name.endsWith("." + extension.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
