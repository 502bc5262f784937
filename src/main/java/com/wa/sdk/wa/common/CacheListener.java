package com.wa.sdk.wa.common;

/**
 * Told by ObjectFileCache after an object was added.
 */
public interface CacheListener {

    void onCacheChanged(int entryCount, int maxSize);
}
