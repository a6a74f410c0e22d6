/*
 * Stand-in for the mini-program packaging tool: makes .mpk packages the way the app's MpkManager
 * reads them: "MPK\0", then a zip of a folder. Chosen files can be packed encrypted the way
 * MpkManager decrypts them: gzip, then SM4/ECB/PKCS7Padding with a content key. The app gets that
 * key wrapped for its white box (the page's "cryptokey"): see wrapKey.
 * packAll packs every folder <sourceRoot>/<mpid>/ (stubs/data/mp) into
 * <ossRoot>/galvarix/mps/<mpid>.mpk. A file <sourceRoot>/<mpid>.properties beside a folder gives
 * that package's contentkey (hex) and the files to encrypt (encrypted, comma-separated paths);
 * its cryptokey is the content key wrapped under the master key in assets/galvarix_org.bmp.
 * Entries are sorted and carry a fixed time, so a package's bytes and hash stay the same.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.yiim.yicrypto.YiCrypto;
import net.yiim.yicrypto.YiCryptoException;
import net.yiim.yicrypto.YiCryptoKey;

import org.bouncycastle.util.encoders.Hex;

public final class MpkPacker {

    private static final LocalDateTime ENTRY_TIME = LocalDateTime.of(2000, 1, 1, 0, 0);

    /**
     * Packs the files under folder into mpk; the paths (relative, with '/') in encrypted are
     * gzipped and encrypted with contentKey.
     */
    public static void pack(File folder, File mpk, byte[] contentKey, Collection<String> encrypted) throws IOException {
        List<String> paths = new ArrayList<>();
        listFiles(folder, "", paths);
        Collections.sort(paths);
        mpk.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mpk)) {
            out.write(new byte[] {'M', 'P', 'K', 0});
            ZipOutputStream zip = new ZipOutputStream(out);
            for (String path : paths) {
                byte[] data = Files.readAllBytes(new File(folder, path).toPath());
                if (encrypted.contains(path)) {
                    data = encrypt(contentKey, gzip(data));
                }
                ZipEntry entry = new ZipEntry(path);
                entry.setTimeLocal(ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
            zip.finish();
        }
    }

    /**
     * The content key as the app's white box takes it: hex of SM4/ECB/PKCS7Padding(master key,
     * content key).
     */
    public static String wrapKey(byte[] masterKey, byte[] contentKey) throws IOException {
        return Hex.toHexString(encrypt(masterKey, contentKey));
    }

    public static void packAll(File sourceRoot, File ossRoot) throws IOException {
        File[] folders = sourceRoot.listFiles(File::isDirectory);
        for (File folder : folders) {
            File settings = new File(sourceRoot, folder.getName() + ".properties");
            byte[] contentKey = null;
            List<String> encrypted = Collections.emptyList();
            if (settings.isFile()) {
                Properties properties = new Properties();
                try (InputStream in = new FileInputStream(settings)) {
                    properties.load(in);
                }
                contentKey = Hex.decode(properties.getProperty("contentkey"));
                encrypted = Arrays.asList(properties.getProperty("encrypted").split(","));
            }
            pack(folder, new File(ossRoot, "galvarix/mps/" + folder.getName() + ".mpk"), contentKey, encrypted);
        }
    }

    private static void listFiles(File dir, String prefix, List<String> paths) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                listFiles(file, prefix + file.getName() + "/", paths);
            } else {
                paths.add(prefix + file.getName());
            }
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] encrypt(byte[] key, byte[] data) throws IOException {
        YiCryptoKey cryptoKey = new YiCryptoKey();
        cryptoKey.initSymmetricKey(key, null);
        try {
            return YiCrypto.getInstance("SM4/ECB/PKCS7Padding").initForCipher(true, cryptoKey).doFinal(data);
        } catch (YiCryptoException e) {
            throw new IOException(e);
        }
    }
}
