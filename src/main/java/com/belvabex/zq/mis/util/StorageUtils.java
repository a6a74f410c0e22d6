/*
 * Maps the two package roots to the app's private directories: unpacked packages go under the
 * files directory and downloads under the cache directory.
 */
package com.belvabex.zq.mis.util;

import android.content.Context;

import java.io.File;

/**
 * 存储目录
 */
public final class StorageUtils {

    /**
     * mpk 解压的根目录 (mpk, mpk_sys, mpk_host 在其下)
     */
    public static File getMpkRoot(Context context) {
        return context.getFilesDir();
    }

    /**
     * mpk 下载的根目录 (下载地址 key 如 mps/xxx.mpk 相对于它)
     */
    public static File getDownloadRoot(Context context) {
        return context.getCacheDir();
    }
}
