package org.normebex.messenger;

/**
 * Holds a cipher key and initialization vector (iv)
 */
public class CipherKeyIv {
    public byte[] key;
    public byte[] iv;

    /**
     * Keeps the caller's arrays by reference, so later changes to them show through.
     */
    public CipherKeyIv(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }
}
