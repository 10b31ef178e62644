package com.brileno.royalpos.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the PINs and settings that M stores. AES-128/CBC/PKCS5 with a fresh random
 * IV per value; the stored text is Base64(IV + ciphertext). The key is derived once from the
 * app's own key phrase with SHA-256.
 */
public class AESHelper {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PHRASE = "com.brileno.royalpos.settings";
    private static final int IV_LENGTH = 16;
    private static SecretKeySpec keySpec;

    private static synchronized SecretKeySpec key() throws Exception {
        if (keySpec == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
            byte[] k = new byte[16];
            System.arraycopy(digest, 0, k, 0, k.length);
            keySpec = new SecretKeySpec(k, "AES");
        }
        return keySpec;
    }

    /** Returns the encrypted form of value, or value itself if encryption is not possible. */
    public static String encrypt(String value) {
        if (value == null)
            return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Returns the plain text of a value made by encrypt. Text that is not such a value (for
     * example a PIN stored before encryption) is returned as it is.
     */
    public static String decrypt(String value) {
        if (value == null)
            return null;
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH || (in.length - IV_LENGTH) % 16 != 0)
                return value;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] dec = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }
}
