/*
 * Hashes or encodes the UTF-8 bytes of a string: MD5 as 32 hex digits in lower or upper case, or
 * Base64 on a single line with no breaks.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//MD5 与 Base64 编码
public class MD5Util {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 大写的 MD5 十六进制串 */
    public static String MD5(String s) {
        return md5(s).toUpperCase();
    }

    /** 小写的 MD5 十六进制串 */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps the value in 0..255, so byte -1 becomes 255 and prints as "ff";
                // each byte yields exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String BASE64(String s) {
        return Base64.encodeToString(s.getBytes(UTF_8), Base64.NO_WRAP);
    }
}
