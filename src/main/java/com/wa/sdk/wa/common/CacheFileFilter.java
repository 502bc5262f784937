package com.wa.sdk.wa.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files ObjectFileCache writes: "Cache_" + class name + "@" + hash + ".cache".
 */
class CacheFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("Cache_") && name.endsWith(".cache");
    }
}
