package com.quavodor.ncert.modules.download.utils;

import com.quavodor.ncert.modules.download.model.manager.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * At-rest format of the downloaded chapter files: AES/CBC/PKCS5Padding with the 16-character key
 * as an AES-128 key. A random IV is written as the first 16 bytes of the encrypted file, so
 * decrypting an encrypted file gives the original bytes back.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static void encrypt(String key, File inputFile, File outputFile) throws CryptoException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        try {
            InputStream inputStream = new FileInputStream(inputFile);
            OutputStream outputStream = new FileOutputStream(outputFile);
            try {
                outputStream.write(iv);
                // Closing the cipher stream writes the final padded block.
                OutputStream cipherStream = new CipherOutputStream(outputStream,
                        cipher(Cipher.ENCRYPT_MODE, key, iv));
                copy(inputStream, cipherStream);
                cipherStream.close();
            } finally {
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new CryptoException("Error encrypting file", e);
        }
    }

    public static void decrypt(String key, File inputFile, File outputFile) throws CryptoException {
        try {
            InputStream inputStream = new FileInputStream(inputFile);
            OutputStream outputStream = new FileOutputStream(outputFile);
            try {
                byte[] iv = new byte[IV_LENGTH];
                if (inputStream.read(iv) != IV_LENGTH) {
                    throw new IOException("No IV in " + inputFile);
                }
                copy(new CipherInputStream(inputStream, cipher(Cipher.DECRYPT_MODE, key, iv)),
                        outputStream);
            } finally {
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new CryptoException("Error decrypting file", e);
        }
    }

    /**
     * Called for every file extracted from a chapter ZIP. Only the chapter JSON is kept encrypted
     * (FileManager.getJson reads "*.json.encrypted"); images stay plain because
     * FileManager.getImagePath hands them to the WebView as files.
     */
    public static void encryptFile(String filePath) {
        if (filePath.endsWith(FileManager.FileType.JSON)) {
            new FileManager().encryptFile(filePath);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv)
            throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }
}
