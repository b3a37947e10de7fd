/*
 * Turns a string's UTF-8 bytes or a file's content into the 32-character lower-case hex form of
 * its MD5 digest. Both paths take a fresh digest from digest() and format it through hex().
 */
package com.branetix.extramessage.bili.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Util {

    /** The MD5 of the string's UTF-8 bytes. */
    public static String MD5(String s) {
        try {
            // UnsupportedEncodingException is an IOException, and every Java platform has UTF-8,
            // so this catch does not fire in practice.
            return hex(digest().digest(s.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of the file's content, or null when it cannot be read. */
    public static String getFileMD5(File file) {
        // A new MessageDigest is taken for each call because a digest keeps state between updates.
        MessageDigest md = digest();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // This feeds the digest in blocks of 8 KB until read reports the end of the stream.
            for (int n; (n = is.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            // The digest is only produced once the whole file has been read.
            return hex(md.digest());
        } catch (IOException e) {
            Logger.getInstance().error(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static MessageDigest digest() {
        try {
            // Every Java platform must provide MD5, so the checked exception is rethrown
            // unchecked.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is written first. The & 0xf removes sign extension: byte -1 (0xff)
            // shifted right is -1, masked gives 15, so it prints "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
