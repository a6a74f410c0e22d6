/* Stand-in for YiCrypto's exception (YiCrypto is not served by a registry). */
package net.yiim.yicrypto;

public class YiCryptoException extends Exception {
    public YiCryptoException(String message) {
        super(message);
    }
}
