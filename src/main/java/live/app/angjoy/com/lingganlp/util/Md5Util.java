/*
 * Hashes the text's UTF-8 bytes with MD5 and renders the digest as hex, turning the checked lookup
 * and encoding exceptions into an unchecked IllegalStateException.
 */
package live.app.angjoy.com.lingganlp.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /** The 32 lower-case hex digits of the UTF-8 text's MD5. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into the range 0..255, so each byte
                // gives exactly two digits: -1 becomes 255, "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
