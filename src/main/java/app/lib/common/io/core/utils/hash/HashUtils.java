/*
 * Computes a file's hash from its path through the OSS SDK's BinaryUtil; read errors surface as
 * IOException.
 */
package app.lib.common.io.core.utils.hash;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;

import java.io.IOException;

/**
 * 文件 hash
 */
public final class HashUtils {

    /**
     * The MD5 of the file as lowercase hex, the same value MpkManager checks after a download.
     */
    public static String getFileHash(String path) throws IOException {
        return BinaryUtil.calculateMd5Str(path);
    }
}
