/*
 * Holds a storage path and removable flag and reports the free space on that path through StatFs.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;

public class StorageInfo {
    private final String path;
    private final boolean removable;

    public StorageInfo(String path, boolean readonly, boolean removable, int blockSize) {
        this.path = path;
        this.removable = removable;
    }

    /**
     * Available blocks times block size, divided by 1024: 1000 blocks of 4096 bytes give 4000 KB.
     * The cast to long keeps older APIs from overflowing int; an invalid path makes StatFs throw
     * IllegalArgumentException, giving 0.
     */
    @SuppressLint("NewApi")
    public long getAvailableKb() {
        long freeSpace = 0l;
        try {
            StatFs stats = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeSpace = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
            } else {
                freeSpace = (long) stats.getAvailableBlocks() * stats.getBlockSize();
            }
            freeSpace /= 1024;
        }
        catch (IllegalArgumentException e) {

        }
        return freeSpace;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isRemovable() {
        return this.removable;
    }
}
