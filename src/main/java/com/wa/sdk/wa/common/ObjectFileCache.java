/*
 * Keeps Serializable objects as files in one directory and indexes them by file name to absolute
 * path, in an order that decides which entry counts as oldest. The index is a synchronized,
 * access-ordered LinkedHashMap, and public methods that change it also lock on it. put writes a
 * new file, indexes it, evicts up to four of the oldest entries while the count exceeds maxSize,
 * then notifies the listener if one is set. getOldest and removeOldest let a caller consume
 * entries from the oldest, and reloadFromDirectory rebuilds the index from files already on disk.
 */
package com.wa.sdk.wa.common;

import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: 对象文件缓存
 */

public class ObjectFileCache {

    /**
     * Decides which files in the directory reloadFromDirectory takes in as cache entries.
     */
    private static final FilenameFilter cacheFileFilter = new CacheFileFilter();
    /**
     * Initial capacity 32, load factor 0.75 and accessOrder true: each get, or put of an existing
     * key, moves that key to the end, so the first entry is the least recently accessed.
     */
    private final Map cacheIndex = Collections.synchronizedMap(new LinkedHashMap(32, 0.75F, true));
    private final File cacheDir;
    /**
     * Eviction starts once entryCount passes this value; setMaxSize alone evicts nothing until the
     * next put.
     */
    private int  maxSize    = 20; // 最大的缓存个数，默认20
    /**
     * Kept equal to cacheIndex.size() after every add and remove.
     */
    private int  entryCount = 0;
    private CacheListener listener = null;

    /**
     * Loads files already in the directory into the index at once.
     */
    private ObjectFileCache(File dir) {
        cacheDir = dir;
        reloadFromDirectory();
    }

    /**
     * 创建缓存，仅提供唯一缓存构造方式
     * 调用该方法后，会自动将缓存存储目录下缓存内容加载到缓存数组中
     *
     * @param cacheDir 缓存存储目录
     * @return 目录不可写时返回null
     */
    public static ObjectFileCache create(File cacheDir) {
        // A failed mkdirs is not checked here; the isDirectory and canWrite test below turns it
        // into a null return.
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        return cacheDir.isDirectory() && cacheDir.canWrite() ? new ObjectFileCache(cacheDir) : null;
    }

    /**
     * Re-adding an existing key replaces its path and, because of access order, moves it to the
     * newest position.
     */
    private void addEntry(String key, String filePath) {
        cacheIndex.put(key, filePath);
        entryCount = cacheIndex.size();
    }

    /**
     * Unknown keys are ignored; with alsoDeleteFile false the index entry goes but the file stays
     * on disk, where a later reloadFromDirectory can index it again.
     */
    private void removeEntry(String key, boolean alsoDeleteFile) {
        if (cacheIndex.containsKey(key)) {
            String filePath = (String) cacheIndex.get(key);
            cacheIndex.remove(key);

            if (alsoDeleteFile) {
                File toRemoveFile = new File(filePath);
                if (toRemoveFile.exists())
                    toRemoveFile.delete();
            }

            entryCount = cacheIndex.size();
        }
    }

    /**
     * Objects that are not Serializable are not written and give false, so put skips them without
     * indexing.
     */
    private boolean saveObject(Object object, String absolutePath) throws IOException {
        if (object instanceof Serializable) {
            ObjectOutputStream objectOutputStream = null;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(absolutePath);
                objectOutputStream = new ObjectOutputStream(fos);
                objectOutputStream.writeObject(object);
                return true;
            } finally {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        }

        return false;
    }

    private Object readObject(String absolutePath)
            throws IOException, ClassNotFoundException {
        ObjectInputStream objectInputStream = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(absolutePath));
            objectInputStream = new ObjectInputStream(fis);
            return objectInputStream.readObject();
        } finally {
            if (objectInputStream != null) {
                objectInputStream.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    private static String createFileName(Object item)
    {
        String objectBeanName = item.getClass().getSimpleName();
        return "Cache_" + objectBeanName + "@" + item.hashCode() + ".cache";
    }

    private void evictOldest() {
        // 清理不超过4个文件
        for (int i = 0; i < 4 && entryCount > maxSize; i++) {
            // The first entry in access order is the least recently used one. Example: with
            // maxSize 20, 22 entries lose two files; with 30 entries only four go and 26 remain
            // until later puts.
            Map.Entry mapEntry = (Map.Entry) cacheIndex.entrySet().iterator().next();
            File oldestFile = new File((String) mapEntry.getValue());
            cacheIndex.remove(mapEntry.getKey());

            oldestFile.delete();
            entryCount = cacheIndex.size();
            LogUtil.d("_INTERFACE_3.5.2", "flushCache - Removed cache file, " + oldestFile);
        }
    }

    /**
     * 从文件中读取对象
     *
     * @param cacheFile 对象存储的文件
     * @return 读取失败时返回null
     */
    public Object loadObject(String cacheFile) {
        // IOException and ClassNotFoundException are logged and both turn into null, so callers
        // see null for any failed read.
        Object result = null;
        try {
            result = readObject(cacheFile);
        } catch (IOException e) {
            LogUtil.e("_INTERFACE_3.5.2", "Read object from file error: " + cacheFile + "\n" + LogUtil.getStackTrace(e));
            result = null;
        } catch (ClassNotFoundException e) {
            LogUtil.e("_INTERFACE_3.5.2", "Read object from file error: " + cacheFile + "\n" + LogUtil.getStackTrace(e));
            result = null;
        }

        return result;
    }

    /**
     * 从目标存储目录加载
     */
    public void reloadFromDirectory() {
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory())
            return;

        // Files are indexed in the order listFiles returns them, which is not defined, so after a
        // reload the "oldest" entry need not be the oldest file; a reload also never evicts, even
        // above maxSize.
        synchronized (cacheIndex) {
            File[] cacheFiles = cacheDir.listFiles(cacheFileFilter);
            if (cacheFiles != null) {
                for (File mfile : cacheFiles) {
                    addEntry(mfile.getName(), mfile.getAbsolutePath());
                }
            }
        }
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void put(Object object) {
        synchronized (cacheIndex) {
            String fileName = createFileName(object);

            // A name already in the index is skipped entirely, and this get also marks it as
            // recently used.
            if (cacheIndex.get(fileName) == null) {
                try {
                    File toPutFile = new File(cacheDir, fileName);
                    String absolutePath = toPutFile.getAbsolutePath();
                    // Only a successful write is indexed; an IOException is logged and the object
                    // is not added.
                    if (saveObject(object, absolutePath)) {
                        addEntry(fileName, absolutePath);
                        evictOldest();
                        if (listener != null) {
                            listener.onCacheChanged(entryCount, maxSize);
                        }
                        LogUtil.i("_INTERFACE_3.5.2", "Add an object to cache: " + absolutePath);
                    }
                } catch (IOException e) {
                    LogUtil.e("_INTERFACE_3.5.2", "Error in put object to file : " + LogUtil.getStackTrace(e));
                }
            }
        }
    }

    /**
     * 删除最旧的缓存
     */
    public void removeOldest(boolean removeStorageFile) {
        synchronized (cacheIndex) {
            if (!cacheIndex.isEmpty()) {
                // The index entry is removed even if loadObject was never called on it, so a
                // caller wanting the data reads getOldest first.
                Map.Entry mapEntry = (Map.Entry) cacheIndex.entrySet().iterator().next();
                removeEntry((String) mapEntry.getKey(), removeStorageFile);
            }
        }
    }

    /**
     * 获得最旧的缓存数据内容
     */
    public Object getOldest() {
        synchronized (cacheIndex) {
            if (cacheIndex.isEmpty()) {
                return null;
            }

            // Reading through the entry-set iterator does not count as an access, so repeated
            // getOldest calls return the same object until removeOldest runs; the file is read
            // while the index lock is held.
            Map.Entry mapEntry = (Map.Entry) cacheIndex.entrySet().iterator().next();
            return loadObject((String) mapEntry.getValue());
        }
    }
}
