/*
 * Installs, unpacks and reads mpk packages on behalf of a host. ensureInstalled compares the MD5
 * of a cached download with the expected hash. It then either unpacks the file with unzipMpk or
 * fetches it with downloadMpk through the OSS helper, whose callback checks the hash again before
 * unpacking. unzipMpk checks a four-byte header and extracts the zip body into the directory for
 * the package type. It then records the version in memory and reports the directory through
 * MpkHost.onExtracted. openDecryptedStream and readDecryptedText read an extracted file, recover
 * an SM4 key through the white box, then decrypt and gunzip the data. The versions map and the sys
 * and host version fields are the shared state that lets unzipMpk skip work.
 */
package app.mpk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.galvarix.GalvaRixManager;
import app.weex.http.DialogUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.belvabex.zq.mis.util.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.yiim.yicrypto.YiCrypto;
import net.yiim.yicrypto.YiCryptoKey;
import net.yiim.yicrypto.YiWhiteBox;

import org.apache.weex.common.WXErrorCode;
import org.apache.weex.utils.WXLogUtils;

/**
 * mpk 管理器
 */
public final class MpkManager {

    /**
     * mpk host的接口
     */
    public interface MpkHost {
        /**
         * Used to find the download root and to show the toasts raised by ensureInstalled and the
         * download callbacks.
         */
        Context getContext();
        /**
         * 返回mpid
         */
        String getMPID();
        /**
         * 解压成功了
         */
        void onExtracted(String dir);
    }
    /**
     * 宿主
     */
    public static final int TYPE_HOST       = 0;
    /**
     * mpk
     */
    public static final int TYPE_MPK        = 1;
    /**
     * 系统mpk
     */
    public static final int TYPE_SYS        = 2;


    /**
     * Parent of the per-mpid extraction directories, one subdirectory named after each
     * MpkHost.getMPID().
     */
    public File mpkDir    = null;
    /**
     * Extraction target for TYPE_SYS; the cached version is held in sysVersion.
     */
    public File sysDir    = null;
    /**
     * Extraction target for TYPE_HOST; the cached version is held in hostVersion.
     */
    private File hostDir    = null;

    /// mpid -> version
    private Map<String, String> versions = null;
    /// 系统mpk版本版本号
    private String sysVersion = null;
    /// 宿主版本号
    private String hostVersion = null;

    /**
     * Stays null if the constructor fails to build it; the decrypt methods then fail inside their
     * try blocks and return null.
     */
    private YiWhiteBox whiteBox = null;

    /**
     * Builds the white box from the asset galvarix_org.bmp; a failure there is only logged and
     * does not stop construction.
     */
    public MpkManager(Context context) {
        try {
            // 初始化白盒(普通)
            whiteBox = new YiWhiteBox(context.getAssets(), "galvarix_org.bmp");
        } catch (Exception e) {
            WXLogUtils.e("create ordinary white box failed: " + e.getMessage());
        }

        // The versions start empty and both version fields start null, so the first unzipMpk of
        // every type extracts again even if files are on disk.
        versions = new HashMap<>();

        mpkDir = new File(StorageUtils.getMpkRoot(context), "mpk");
        // Wiping mpkDir here means no TYPE_MPK package survives construction. sysDir and hostDir
        // are kept on disk.
        deleteFileOrDir(mpkDir);

        sysDir = new File(StorageUtils.getMpkRoot(context), "mpk_sys");
        hostDir = new File(StorageUtils.getMpkRoot(context), "mpk_host");
    }

    /**
     * 清理目录
     */
    private void prepareDirs(Context context) {
        // Clears both the mps folder under the download root and the mpk extraction root.
        File rootDir = StorageUtils.getDownloadRoot(context);
        File mpsDir = new File(rootDir, "mps");
        // 删除mps目录
        deleteFileOrDir(mpsDir);

        // 删除mpk目录
        deleteFileOrDir(mpkDir);
    }


    /**
     * 确保已安装 (hash一致则直接解压，否则下载)
     * @param url   下载地址key
     * @param hash  mpk 的hash
     */
    private void ensureInstalled(final MpkHost host,final String url, final String hash, final int type) {
        // An empty url or hash makes this a silent no-op; nothing is downloaded or unpacked.
        if(TextUtils.isEmpty(url)) {
            return;
        }

        if(TextUtils.isEmpty(hash)) {
            return;
        }

        try {
                // The url is used as a path relative to the download root, so the cached file
                // lives at downloadRoot/url.
                File tmWorkDir = StorageUtils.getDownloadRoot(host.getContext());
                File mpsDir = new File(tmWorkDir, "mps");
                if (!mpsDir.exists()) {
                    // 创建mps目录
                    mpsDir.mkdirs();
                }
                // A matching MD5 means the cached file is current. The hash then doubles as the
                // version, so unzipMpk may reuse an already extracted directory.
                File downFile = new File(tmWorkDir, url);
                // 判断是否存在
                if (downFile.exists()) {
                    // 获取这个mpk的hash
                    String newMpkHash = BinaryUtil.calculateMd5Str(downFile.toString());
                    if (newMpkHash.equals(hash)) {
                        // 不需要下载，直接解压
                        unzipMpk(host, downFile, hash, type);
                    } else {
                        // 下载新的 mpk
                        downloadMpk(host, url, hash, downFile, type);
                    }
                } else {
                    // 下载 mpk
                    downloadMpk(host, url, hash, downFile, type);
                }


        } catch (Exception e) {
            // Exceptions thrown synchronously here, such as unzipMpk's RuntimeException or
            // downloadMpk's missing OSS helper, end up only as a short toast. Failures inside the
            // asynchronous download are reported by its callback instead.
            DialogUtils.showToast(host.getContext(), Toast.LENGTH_SHORT, "center", e.getMessage());
        }
    }


    /**
     * 保存版本号
     */
    private void saveVersion(final String mpid, final int type, final String version) {
        // An unknown type records nothing. A null version clears the record: versions keeps the
        // key with a null value, which no version equals.
        switch (type) {
            case TYPE_MPK:
                versions.put(mpid, version);
                break;
            case TYPE_SYS:
                sysVersion = version;
                break;
            case TYPE_HOST:
                hostVersion = version;
                break;
        }
    }



    /**
     * 解压 gzip 数据
     *
     * @param src gzip 数据
     * @return 解压后的数据
     */
    private static byte[] gunzip(byte[] src) throws IOException {
        // Null or empty input is rejected before any GZIP header parsing.
        if (src == null || src.length == 0) {
            throw new IOException("source is null");
        }
        // The data is copied in 256-byte chunks until read returns -1. The >= 0 test also lets a
        // zero-length read loop on.
        byte[] buffer = new byte[256];
        int n = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(src);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(bis);
            while ((n = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }catch (IOException e) {
            // Any decompression error is passed on to the caller after the stream is closed in
            // finally.
            throw e;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * 删除mpk文件
     */
    private void removeMpk(final String mpid) {
        // Only the directory is removed; versions keeps its entry. unzipMpk still extracts again
        // because its directory check then fails.
        File file = new File(mpkDir, mpid);
        deleteFileOrDir(file);
    }

    /**
     * 删除文件
     */
    private static boolean deleteFile(File file) {
        // Returns false for directories and missing paths, so folders must go through deleteDir.
        boolean isDeleted = false;
        if (file.exists() && file.isFile()) {
            isDeleted = file.delete();
        }
        return isDeleted;
    }

    /**
     * 删除文件夹及其目录下的所有目录和文件
     */
    private boolean deleteDir(File dir) {
        // Deletes depth-first and stops at the first child that fails. It then returns false
        // without trying the remaining children or the directory itself.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            boolean allDeleted = true;
            for (File file : files) {
                if (file.isFile()) {
                    allDeleted = deleteFile(file);
                    if (!allDeleted) {
                        break;
                    }
                } else if (file.isDirectory()) {
                    allDeleted = deleteDir(file);
                    if (!allDeleted) {
                        break;
                    }
                }
            }
            if (!allDeleted) {
                return false;
            }

            // Succeeds only when the directory is empty, which the loop above has brought about.
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * sys目录下是否存在文件
     *
     * @param file 相对路径（可以多层路径)
     * @return true 如果存在 false 如果不存在
     */
    private boolean sysFileExists(String file) {
        // The relative path is appended to sysDir's string as is, so it must begin with a
        // separator: "/index.js" gives sysDir/index.js.
        String filePath = sysDir.toString() + file;
        File rootFile = new File(filePath);
        return rootFile.exists();
    }


    /**
     * Reads the whole file into memory and returns the plaintext as a stream. A missing file gives
     * null, and so does a failure in reading, key recovery, SM4-ECB decryption or gunzip; such
     * failures are also logged.
     */
    public final InputStream openDecryptedStream(String rootFile, String key) {
        if (new File(rootFile).exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(rootFile));
                // 读取原始数据
                byte[] encData = IOUtils.readStreamAsBytesArray(inputStream);
                // 解密出密钥
                byte[] sm4KeyBytes = whiteBox.whiteBoxDecrypt(key);

                // 密钥写入SM4
                YiCryptoKey sm4Key = new YiCryptoKey();
                sm4Key.initSymmetricKey(sm4KeyBytes, null);

                // 解密
                byte[] decData = YiCrypto.getInstance("SM4/ECB/PKCS7Padding").initForCipher(false, sm4Key).doFinal(encData);

                // 解压
                byte[] plain = gunzip(decData);
                // The file stream is still closed in finally after this return, and the returned
                // stream needs no file handle.
                return new ByteArrayInputStream(plain);
            } catch (Exception e) {
                WXLogUtils.e("loadCacheMpInputStream failed: ", e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Same steps as openDecryptedStream, decoded with the platform default charset. Any failure,
     * not only a missing file, is reported through instance.onRenderError with the same code and
     * message before null is returned.
     */
    public final String readDecryptedText(org.apache.weex.WXSDKInstance instance, String rootFile, String key) {
        if (new File(rootFile).exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(rootFile));
                // 读取原始数据
                byte[] encData = IOUtils.readStreamAsBytesArray(inputStream);
                // 解密出密钥
                byte[] sm4KeyBytes = whiteBox.whiteBoxDecrypt(key);

                // 密钥写入SM4
                YiCryptoKey sm4Key = new YiCryptoKey();
                sm4Key.initSymmetricKey(sm4KeyBytes, null);

                // 解密
                byte[] decData = YiCrypto.getInstance("SM4/ECB/PKCS7Padding").initForCipher(false, sm4Key).doFinal(encData);

                // 解压
                byte[] plain = gunzip(decData);
                return new String(plain);
            } catch (Exception e) {
                WXLogUtils.e("loadCachedMpFile failed: ", e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }

            // 再也读取不到了
            instance.onRenderError(WXErrorCode.WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED.getErrorCode(), "file not found.");
            // Reached only through the catch, since a successful decode returns inside the try.
            return null;
        } else {
            // 再也读取不到了
            instance.onRenderError(WXErrorCode.WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED.getErrorCode(), "file not found.");
            return null;
        }
    }


    /**
     * 解压 mpk 文件
     */
    public final void unzipMpk(final MpkHost host, final File mpkFile, final String version, final int type) {
        // 如果已经解压则直接取值，提升性能
        File targetDir;
        // Each branch picks the target directory and reuses it when it is non-empty and its
        // recorded version equals version. In that case onExtracted is called without opening
        // mpkFile. version must not be null.
        File[] subFiles;
        switch (type) {
            case TYPE_HOST:
                targetDir = hostDir;
                subFiles = targetDir.listFiles();
                // 目录存在且不为空才认为有效
                if (hostDir.exists() && subFiles != null && subFiles.length > 0 && version.equals(hostVersion)) {
                    host.onExtracted(targetDir.toString());
                    return;
                }
                break;
            case TYPE_SYS:
                targetDir = sysDir;
                subFiles = targetDir.listFiles();
                // 目录存在且不为空才认为有效
                if (sysDir.exists() && subFiles != null && subFiles.length > 0 && version.equals(sysVersion)) {
                    host.onExtracted(targetDir.toString());
                    return;
                }
                break;
            // Any unknown type also lands here and uses the mpid directory, but saveVersion
            // records nothing for such a type.
            default: // TYPE_MPK
                targetDir = new File(mpkDir, host.getMPID());
                subFiles = targetDir.listFiles();
                // 目录存在且不为空才认为有效
                String oldVersion = versions.get(host.getMPID());
                if (targetDir.exists() && subFiles != null && subFiles.length > 0 && version.equals(oldVersion)) {
                    host.onExtracted(targetDir.toString());
                    return;
                }
                break;
        }

        // 如果到这里表示目录需要重新创建了
        deleteFileOrDir(targetDir);
        // The directory is recreated empty, so no files from an earlier extraction remain mixed
        // with the new ones.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        ZipInputStream zipInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(mpkFile);
            // 读取mpk头部
            int head0 = fileInputStream.read();
            int head1 = fileInputStream.read();
            int head2 = fileInputStream.read();
            int head3 = fileInputStream.read();
            // 是否合法的mpk文件
            if (head0 == 77/* 'M' */ && head1 == 80/* 'P' */ && head2 == 75/* 'K' */ && head3 == 0/* '\0' */) {
                // is mpk file.
            } else {
                throw new RuntimeException("not mpk file.");
            }
            // The four header bytes are already consumed, so the zip stream built on the same
            // FileInputStream starts at the zip data.
            zipInputStream = new ZipInputStream(fileInputStream);
            int count = -1;
            ZipEntry zipEntry = null;
            FileOutputStream fileOutputStream = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    // 创建子目录
                    File file = resolveEntry(targetDir, zipEntry.getName());
                    file.mkdirs();
                    zipInputStream.closeEntry();
                    continue;
                }

                // 如果zip里面的路径不存在则创建路径
                File file = resolveEntry(targetDir, zipEntry.getName());
                if(!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // 创建文件
                file.createNewFile();
                // 写文件
                try {
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    // Copies the current entry in 1 KB chunks; read returns -1 at the end of each
                    // entry, not at the end of the archive.
                    while ((count = zipInputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, count);
                    }
                } catch (Exception e) {
                    // A write failure is wrapped and handled by the outer catch like any other
                    // error.
                    throw new RuntimeException("unzip error", e);
                } finally {
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                zipInputStream.closeEntry();
            }

            // 记录版本号
            saveVersion(host.getMPID(), type, version);
            // 解压成功了
            host.onExtracted(targetDir.toString());
        } catch (Exception e) {
            // Any failure removes the partly written directory and clears the recorded version, so
            // the next call extracts again. This includes an exception thrown by host.onExtracted.
            // The cause is rethrown wrapped in a RuntimeException.
            deleteFileOrDir(targetDir);
            // 删除记录
            saveVersion(host.getMPID(), type, null);
            throw new RuntimeException("unzip error", e);
        } finally {
            try {
                if (zipInputStream != null)
                    zipInputStream.close();
            } catch (IOException e) {
            }
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 解析 zip 条目在目标目录下的路径
     */
    private static File resolveEntry(File baseDir, String name) throws IOException {
        // Both paths are made canonical first, so ".." segments and symlinks are resolved before
        // the comparison. Adding the separator keeps a sibling from passing: with base /r/a, the
        // path /r/ab/x fails while /r/a/x passes.
        File file = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("invalid zip entry: " + name);
        }
        return file;
    }

    /**
     * 下载 mpk
     *
     * @param url  mpk 的下载地址
     * @param file mpk 的文件对象
     */
    public final void downloadMpk(final MpkHost host, final String url, final String hash, final File file, final int type) {
        // The OSS helper comes from the GalvaRixManager singleton; if it is null, the method
        // throws before anything is deleted.
        OssImageLoader ossHelper = GalvaRixManager.getInstance().getOssHelper();
        if (ossHelper == null) {
            throw new RuntimeException("oss is null");
        }
        File targetDir;
        switch (type) {
            case TYPE_HOST: {
                targetDir = hostDir;
                break;
            }
            case TYPE_SYS: {
                targetDir = sysDir;
                break;
            }
            default /*TYPE_MPK*/: {
                targetDir = new File(mpkDir, host.getMPID());
                break;
            }
        }
        // The old extraction is deleted before the request is sent. Until the callback unpacks the
        // new file, the target directory does not exist.
        deleteFileOrDir(targetDir);
        // asyncGetObject returns at once; saving, verifying and unpacking all happen later inside
        // this callback.
        ossHelper.download(url, new OSSCompletedCallback() {
            private void reportDownloadFailed() {
                DialogUtils.showToast(host.getContext(), Toast.LENGTH_SHORT, "center", "download mpk failed.");
            }

            private void saveResponse(GetObjectResult response) {
                FileOutputStream fileOutputStream = null;
                try {
                    // Overwrites the cached file at downloadRoot/url with the response body.
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    while ((count = response.getObjectContent().read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, count);
                    }
                } catch (Exception e) {
                    // An early return here skips the hash check, so a partly written file is never
                    // unpacked.
                    DialogUtils.showToast(host.getContext(), Toast.LENGTH_SHORT, "center", "save mpk failed.");
                    return;
                } finally {
                    try {
                        // The response stream is closed on both paths; errors while closing are
                        // ignored.
                        response.getObjectContent().close();
                    } catch (Exception e) {
                    }
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                // 下载检测，防止被篡改
                try {
                    // The saved file must match the expected MD5. On a match the hash is passed on
                    // as the version recorded by unzipMpk.
                    String checkHash = BinaryUtil.calculateMd5Str(file.toString());
                    // 是否对应的mpk文件
                    if (checkHash.equals(hash)) {
                        // 解压 mpk 包
                        unzipMpk(host, file, checkHash, type);
                    } else {
                        // 无效的 mpk 文件
                        DialogUtils.showToast(host.getContext(), Toast.LENGTH_SHORT, "center", "verify mpk failed.");
                    }
                } catch (Exception e) {
                    // unzipMpk's RuntimeException ends here, so a bad archive surfaces only as a
                    // toast with its message.
                    DialogUtils.showToast(host.getContext(), Toast.LENGTH_SHORT, "center", e.getMessage());
                }
            }

            @Override
            public final void onFailure(OSSRequest request, ClientException clientException,
                          ServiceException serviceException) {
                // A client or service failure gives only a generic toast; the file is not written
                // and nothing is unpacked.
                reportDownloadFailed();
            }

            @Override
            public final void onSuccess(OSSRequest request, OSSResult result) {
                // saveResponse relies on the success result being a GetObjectResult.
                saveResponse((GetObjectResult) result);
            }
        });
    }


    /**
     * 删除整个文件夹及文件夹下面的文件
     * @param file 文件夹路径
     * @return true or false
     */
    public final boolean deleteFileOrDir(File file) {
        // Returns false for a missing path as well as for a failed delete, so false does not mean
        // the path still exists.
        boolean ret;
        if(file.exists()) {
            if(file.isFile()) {
                ret = deleteFile(file);
            } else {
                ret = deleteDir(file);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 是否mpk的缓存文件
     */
    public final boolean isCachePath(String fd) {
        // A plain string prefix test: root/mpk_sys/a.js matches the mpkDir prefix as well as
        // sysDir, and any path under root/mpk... counts.
        boolean is = false;
        if(!TextUtils.isEmpty(fd)) {
            is = fd.startsWith(hostDir.toString()) || fd.startsWith(sysDir.toString()) || fd.startsWith(mpkDir.toString());
        }
        return is;
    }
}
