/*
 * Stand-in for YiCrypto's exception (net.yiim.yicrypto).
 */
package net.yiim.yicrypto;

public class YiCryptoException extends Exception {

    public YiCryptoException(String message) {
        super(message);
    }
}
