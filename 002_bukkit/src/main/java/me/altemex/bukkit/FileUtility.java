package me.altemex.bukkit;

import java.io.File;

public class FileUtility {

    /**
     * Makes the folder along with any missing parents. An existing folder is left as it is.
     */
    public static void createFolder(final String path) {
        new File(path).mkdirs();
    }
}
