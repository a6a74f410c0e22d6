/*
 * Stand-in for YiCrypto (net.yiim.yicrypto), a white-box SM4 library that no registry serves.
 * Only "SM4/ECB/PKCS7Padding" is offered, done by BouncyCastle's SM4 engine.
 */
package net.yiim.yicrypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public final class YiCrypto {

    private final PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());

    private YiCrypto() {
    }

    public static YiCrypto getInstance(String transformation) throws YiCryptoException {
        if (!"SM4/ECB/PKCS7Padding".equals(transformation)) {
            throw new YiCryptoException("unsupported transformation: " + transformation);
        }
        return new YiCrypto();
    }

    public YiCrypto initForCipher(boolean encrypt, YiCryptoKey key) throws YiCryptoException {
        try {
            cipher.init(encrypt, new KeyParameter(key.getKey()));
        } catch (IllegalArgumentException e) {
            throw new YiCryptoException(e.getMessage());
        }
        return this;
    }

    public byte[] doFinal(byte[] data) throws YiCryptoException {
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new YiCryptoException(e.getMessage());
        }
    }
}
