/*
 * Turns a text into a Base64 string in two steps: encrypt gives AES ciphertext bytes, and encode
 * turns bytes into URL-safe Base64. encrypt returns null on failure, so callers must check for
 * null before passing its result to encode.
 */
package hydration.watertracker.waterreminder.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts an error report for upload: AES with the 16-character key, then Base64 safe for a
 * form field.
 */
public class CryptoUtils {

    /**
     * Null when the key is not a valid AES key.
     */
    public static byte[] encrypt(String key, String text) {
        try {
            // With PKCS5 padding, the output length is the UTF-8 input length rounded up to the
            // next multiple of 16. Example: 20 bytes give 32, and exactly 16 bytes also give 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes become the AES key, so its byte length (not its character
            // count) must be 16, 24 or 32.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(byte[] data) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP leaves out line breaks, so
        // the result is a single line.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
