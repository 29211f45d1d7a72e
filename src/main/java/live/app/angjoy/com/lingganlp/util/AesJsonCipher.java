/*
 * Encrypts a string into a small JSON envelope and decrypts it again. A per-message AES key and IV
 * are cut from an MD5 hex digest of the shared secret joined to a millisecond timestamp. The
 * timestamp travels in the envelope as "t", so the receiver can rebuild the same key and IV from
 * its own copy of the secret. The secret and version are static and shared by every caller, so
 * setKeyAndVersion has to run before encrypt or decrypt.
 */
package live.app.angjoy.com.lingganlp.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AesJsonCipher {
    private static String charset = "utf-8";
    private static String secret;
    private static String version;

    public static void setKeyAndVersion(String key, String ver) {
        secret = key;
        version = ver;
    }

    /**
     * Takes two overlapping 16-character windows of the 32-character digest: characters 3–18
     * become the key and 14–29 the IV. Each is 16 UTF-8 bytes, which means AES-128 with a 16-byte
     * CBC IV. Any other digest result yields two nulls, which both callers treat as failure.
     */
    private static String[] deriveKeyAndIv(String time) {
        String keyHex = Md5Util.md5(secret + time);
        if (keyHex != null && keyHex.length() == 32) {
            return new String[]{keyHex.substring(3, 19), keyHex.substring(14, 30)};
        }
        return new String[]{null, null};
    }

    public static String encrypt(String plainText) {
        // The same timestamp string seeds the key and is written as "t", so decrypt must receive
        // it unchanged.
        String time = System.currentTimeMillis() + "";
        String[] keyAndIv = deriveKeyAndIv(time);
        if (keyAndIv != null && keyAndIv.length == 2 && keyAndIv[0] != null && keyAndIv[1] != null) {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(keyAndIv[0].getBytes(charset), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(keyAndIv[1].getBytes(charset)));
                byte[] encrypted = cipher.doFinal(plainText.getBytes(charset));
                // 构造json数据
                return "{" +
                        "\"v\":\"" + version + "\"," +
                        "\"t\":\"" + time + "\"," +
                        "\"c\":\"" + toHex(encrypted) + "\"" +
                        "}";
            } catch (Exception e) {
                // Any crypto or encoding failure is logged and falls through to return null.
                e.printStackTrace();
            }
        }
        // 出错时返回null
        return null;
    }

    public static String decrypt(String json) {
        if (json == null || json.length() == 0)
            return null;
        try {
            // A missing "t" or "c" field, bad hex or a wrong key throws here and makes decrypt
            // return "". A null is returned only for empty input or when no key could be derived.
            JSONObject jsonObject = new JSONObject(json);
            String time = jsonObject.getString("t");
            String text = jsonObject.getString("c");
            String[] keyAndIv = deriveKeyAndIv(time);
            if (keyAndIv != null && keyAndIv.length == 2 && keyAndIv[0] != null && keyAndIv[1] != null) {
                SecretKeySpec keySpec = new SecretKeySpec(keyAndIv[0].getBytes(charset), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(keyAndIv[1].getBytes(charset)));
                byte[] decrypted = cipher.doFinal(fromHex(text));
                return new String(decrypted, charset);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // 无法生成密钥时返回null
        return null;
    }

    /**
     * Each pair of hex digits becomes one byte. For example, "a3" gives 10*16+3=163, stored as
     * (byte)-93. An odd trailing character is ignored, and a non-hex digit throws
     * NumberFormatException.
     */
    private static byte[] fromHex(String hex) {
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            binary[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 1), 16) * 16 + Integer.parseInt(
                    hex.substring(2 * i + 1, 2 * i + 2), 16));
        }
        return binary;
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder(2 * buf.length);
        // Writes the high nibble and then the low nibble, each masked with 0x0f so sign extension
        // of negative bytes is dropped. For example, -93 >> 4 is -6, and -6 & 0x0f is 10, giving
        // "a3".
        for (int i = 0; i < buf.length; i++)
            result.append(Integer.toString((buf[i] >> 4) & 0x0f, 16)).append(Integer.toString(buf[i] & 0x0f, 16));
        return result.toString();
    }
}
