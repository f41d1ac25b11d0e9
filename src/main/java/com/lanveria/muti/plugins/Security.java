/*
 * Provides lowercase hex digests of a string: sha1 encodes the text with the platform default
 * charset, while md5 encodes it as UTF-8. Both return "" if the digest algorithm is unavailable.
 */
package com.lanveria.muti.plugins;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Security {

    /* 计算 SHA-1 值（十六进制小写）
    */
    public static String sha1(String clearText) {
        String encryptedText = "";
        try {
            // Create SHA-1 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-1");
            // getBytes() uses the platform default charset, so non-ASCII input may hash
            // differently from md5's fixed UTF-8 encoding.
            digest.update(clearText.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();

            int unsignedByte;
            unsignedByte = 0;
            for (byte element : messageDigest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
                // gives "ff" rather than a sign-extended value.
                unsignedByte = element & 0xff;

                // toHexString drops leading zeros, so 0x0a would give "a"; the padding keeps two
                // characters per byte, 40 for the 20-byte SHA-1.
                if(unsignedByte < 0x10){
                    hexString.append(0);
                }
                hexString.append(Integer.toHexString(unsignedByte));

            }
            encryptedText = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return encryptedText;
    }


    /**
     * 计算 MD5 值（十六进制小写）
     * @param s 原文，按 UTF-8 编码
     * @return 摘要字符串，失败时为空串
     */
    public static String md5(String s) {
        String result = "";
        final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes("UTF-8"));

            // Each byte becomes two hex characters, so a 16-byte MD5 needs 32.
            StringBuilder ret = new StringBuilder(bytes.length << 1);
            for (int i = 0; i < bytes.length; i++) {
                // The shift and mask pick the high nibble even for negative bytes: -1 gives (−1 >>
                // 4) & 0x0f = 15, which is 'f'.
                ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
                ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
            }

            result = ret.toString();

        } catch (NoSuchAlgorithmException e) {
            //ignore

        } catch (UnsupportedEncodingException e) {
            //ignore
        }

        return result;
    }
}
