package com.quavodor.ncert.modules.download.utils;

/**
 * Thrown by CryptoUtils when a file cannot be encrypted or decrypted.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
