/*
 * Converts between plain text and the bytes kept on disk by passing UTF-8 bytes through the native
 * manager's decryptOREncry in both directions. Writing encodes the string and hands the
 * transformed bytes to FileUtil. Reading drains the stream completely before transforming and
 * decoding it. Read failures are reported and come back as an empty string rather than as an
 * exception.
 */
package com.branetix.extramessage.bili.base;

import com.branetix.exnative.ExtraMessageNativeManager;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class EncryptedFileIO {
    private static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Store encrypted text to file with given path
     */
    public static void writeEncryptedFile(String filePath, String str)
    {
        // The text is encoded as UTF-8 so that readEncryptedText, which decodes with the same
        // charset, gets back the same string.
        byte[] strBytes = str.getBytes(UTF8);
        FileUtil.writeToFile(filePath, ExtraMessageNativeManager.INSTANCE.decryptOREncry(strBytes));
    }

    /**
     * Read and decrypt a file content and return a String
     */
    public static String readEncryptedText(InputStream is)
    {
        String str = "";
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length;
            // The whole stream is collected into memory first, because decryptOREncry takes the
            // complete byte array in one call.
            while ((length = is.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }

            byte[] bytes = result.toByteArray();
            result.close();
            is.close();

            str = new String(ExtraMessageNativeManager.INSTANCE.decryptOREncry(bytes), UTF8);
        }
        catch (Exception e) {
            // A read error and a transform error are handled alike, so a caller gets "" and cannot
            // tell a failed read from an empty file.
            ToolUtil.umengErrorStatistics(EXmsgApp.getContext(), e);
            e.printStackTrace();
            str = "";
        }

        return str;
    }
}
