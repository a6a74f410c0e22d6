/*
 * Stand-in for YiCrypto's white box (net.yiim.yicrypto). The white-box key file in the app's
 * assets ships in its plainest working form: the 16-byte SM4 master key as 32 hex digits (text,
 * surrounding whitespace ignored). whiteBoxDecrypt takes a wrapped content key, the hex of
 * SM4/ECB/PKCS7Padding(master key, content key), and returns the content key.
 */
package net.yiim.yicrypto;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

public final class YiWhiteBox {

    private final YiCryptoKey masterKey = new YiCryptoKey();

    public YiWhiteBox(AssetManager assets, String assetName) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = assets.open(assetName)) {
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) != -1) {
                text.write(buf, 0, n);
            }
        }
        masterKey.initSymmetricKey(Hex.decode(text.toString("US-ASCII").trim()), null);
    }

    public byte[] whiteBoxDecrypt(String key) throws YiCryptoException {
        try {
            return YiCrypto.getInstance("SM4/ECB/PKCS7Padding").initForCipher(false, masterKey).doFinal(Hex.decode(key));
        } catch (DecoderException e) {
            throw new YiCryptoException(e.getMessage());
        }
    }
}
