/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters; a
 * missing MD5 provider yields "".
 */
package com.cc.promote.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public String md5(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            byte[] bytes = text.getBytes();
            messageDigest.update(bytes, 0, bytes.length);
            byte[] md5 = messageDigest.digest();
            return this.toHex(md5);
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    public String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        } else {
            StringBuffer result = new StringBuffer(2 * buf.length);

            for(int i = 0; i < buf.length; ++i) {
                this.appendHexByte(result, buf[i]);
            }

            return result.toString();
        }
    }

    private void appendHexByte(StringBuffer buf, byte b) {
        // Masking after the shift drops sign extension: byte -85 (0xAB) gives -6 & 15 = 10 for
        // 'a', then -85 & 15 = 11 for 'b'.
        buf.append("0123456789abcdef".charAt(b >> 4 & 15)).append("0123456789abcdef".charAt(b & 15));
    }
}
