/*
 * A single helper that returns the package cache directory through StorageUtils.getDownloadRoot,
 * so it is always the app's cache directory.
 */
package com.belvabex.zq.mis.util;

import android.content.Context;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtils {

    /**
     * mpk 的缓存目录: the page view and MpkManager keep downloaded packages in one place, so this
     * is the download root.
     */
    public static File getCacheDir(Context context) {
        return StorageUtils.getDownloadRoot(context);
    }
}
