package com.tellato.android.common.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES encryption of whole files held in memory. Without an IV the cipher runs in AES/ECB with
 * PKCS5 padding; with one, in AES/CBC. Decoding with another key than the one that encoded
 * throws (bad padding) or gives bytes that are no longer the file.
 */
public final class EncryptionTool {

    private EncryptionTool() {
    }

    public static byte[] encodeFile(SecretKey key, byte[] fileData, byte[] iv) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, fileData, iv);
    }

    public static byte[] decodeFile(SecretKey key, byte[] fileData, byte[] iv) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, fileData, iv);
    }

    private static byte[] run(int mode, SecretKey key, byte[] data, byte[] iv) throws Exception {
        Cipher cipher;
        if (iv == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }
}
