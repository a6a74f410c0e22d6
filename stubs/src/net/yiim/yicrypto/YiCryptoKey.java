/*
 * Stand-in for YiCrypto's key holder (net.yiim.yicrypto): keeps the raw SM4 key. ECB takes no
 * IV, so the second argument is unused.
 */
package net.yiim.yicrypto;

public final class YiCryptoKey {

    private byte[] key;

    public void initSymmetricKey(byte[] key, byte[] iv) {
        this.key = key.clone();
    }

    byte[] getKey() {
        return key;
    }
}
