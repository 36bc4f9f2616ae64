/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte, so
 * the 16-byte digest becomes 32 characters.
 */
package hydration.watertracker.waterreminder.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Md5Util {
    public String md5(String pwd) {
        byte[] md5byte = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input may hash differently
            // on devices with another default.
            md.update(pwd.getBytes(), 0, pwd.getBytes().length);
            md5byte = md.digest();
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
        return toHex(md5byte);
    }


    public String toHex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            appendHexByte(sb, b[i]);
        }
        return sb.toString();
    }

    private void appendHexByte(StringBuffer buffer, byte b) {
        // High nibble first, then low. Masking with 0xf after the shift removes sign extension, so
        // byte -1 (0xFF) gives "ff" and not an index error.
        buffer.append("0123456789abcdef".charAt((b >> 4) & 0xf));
        buffer.append("0123456789abcdef".charAt(b & 0xf));
    }
}
