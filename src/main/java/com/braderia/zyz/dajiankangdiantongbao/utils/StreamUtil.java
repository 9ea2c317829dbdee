/*
 * Reads an InputStream to its end and returns the bytes as a string in the platform default
 * charset, closing both streams whether reading succeeds or fails.
 */
package com.braderia.zyz.dajiankangdiantongbao.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * 把输入流解析成字符
     *
     * @param is 输入流
     * @return 输入流解析成的字符串
     */
    public static String stream2String(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int temp = -1;
        try {
            // Only temp bytes are copied, because a read may fill the buffer only partly.
            while ((temp = is.read(buffer)) != -1) {
                bos.write(buffer, 0, temp);
            }
            return bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when reading fails, so null signals an I/O error.
        return null;
    }

}
