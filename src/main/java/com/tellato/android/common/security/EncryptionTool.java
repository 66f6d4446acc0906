package com.tellato.android.common.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * AES encryption of whole files held in memory, in AES/ECB with PKCS5 padding; the IV is not
 * used, and callers pass null. Decoding with another key than the one that encoded
 * throws (bad padding) or gives bytes that are no longer the file.
 */
public final class EncryptionTool {

    private EncryptionTool() {
    }

    public static byte[] encodeFile(SecretKey key, byte[] fileData, byte[] iv) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, fileData);
    }

    public static byte[] decodeFile(SecretKey key, byte[] fileData, byte[] iv) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, fileData);
    }

    private static byte[] run(int mode, SecretKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
